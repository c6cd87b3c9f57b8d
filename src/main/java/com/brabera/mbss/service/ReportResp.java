/*
 * Response to a report submission, wrapping the returned Flags.
 */
package com.brabera.mbss.service;

public class ReportResp {
	public Flags flags;
	
	public ReportResp(){}
	
	public ReportResp(Flags flags){
		this.flags = flags;
	}

	@Override
	public String toString() {
		return "ReportResp [flags=" + flags + "]";
	}
 
	
}
