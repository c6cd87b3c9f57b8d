/*
 * Reply to a message pull, carrying push messages, notifications, a timestamp, two polling
 * intervals and a spread value.
 */
package com.brabera.mbss.service;

public class PullMessages {
	public PushMessage[] messages;
	public BSANotification[] notifications;
	public long ts;
	public int intervalSec;
	public int intervalGcmSec;
	public int spread;
	
	public PullMessages(){}
	
	/**
	 * Leaves messages and notifications null.
	 */
	public PullMessages(long ts, int intervalSec, int intervalGcmSec, int spread){
		this.ts = ts;
		this.intervalSec = intervalSec;
		this.intervalGcmSec = intervalGcmSec;
		this.spread = spread;
	}
	
}
