/*
 * Push payload naming an action and an app package, converted to and from JSON through one lazily
 * created, shared Gson instance.
 */
package com.brabera.mbss.service;

import com.google.gson.Gson;

public class PushMessage {
	public enum Action {
		UPDATE_LICENSE,
		INVALIDATE_LICENSE,
		REQ_BEAM_REPORT,
		PULL_MSGS
	}

	@Deprecated
	private Action action;
	public Action action2;
	public String appPackage;
	
	public PushMessage() {};
	
	public void setAction(Action action){
		// Actions ordered after REQ_BEAM_REPORT collapse into it in the deprecated field, while
		// action2 keeps the exact value. For example, PULL_MSGS has ordinal 3, which exceeds 2, so
		// it is stored as REQ_BEAM_REPORT. A null action throws.
		this.action = 
		(action.ordinal() > Action.REQ_BEAM_REPORT.ordinal()) ? Action.REQ_BEAM_REPORT : action;
		this.action2 = action;
	}
	
	@Override
	public String toString() {
		return "PushMessage [action=" + action + ", action2=" + action2
				+ ", appPackage=" + appPackage + "]";
	}

	// All the machinery to Marshall/UnMarshall this bean
	static Gson gson;
	public String marshall(){
		return getGson().toJson(this);
	}
	
	public static PushMessage unmarshall(String msg){
		// Gson fills fields directly, so setAction is bypassed and both action fields come from
		// the JSON.
		return getGson().fromJson(msg, PushMessage.class);
	}
	
	public static Gson getGson() {
		if(gson == null){
			gson = new Gson();
		}
		return gson;
	}
	
}
