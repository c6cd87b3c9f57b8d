/*
 * Report entry tying an app ID and package name to a timestamp, with extra properties held in an
 * initially empty Props table.
 */
package com.brabera.mbss.service;

import java.util.Date;

public class Report {
	public String appID;
	public Date ts;
	public String packName;
	public Props props = new Props();
	
	public Report(){};
	
	public Report(String packName, String appID, Date ts){
		this.packName = packName;
		this.appID = appID;
		this.ts = ts;
	}

	@Override
	public String toString() {
		return "Report [appID=" + appID + ", ts=" + ts + ", packName="
				+ packName + ", props=" + props + "]";
	}
}
