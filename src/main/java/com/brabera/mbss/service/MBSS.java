/*
 * Declares the device-facing service contract: register a device, optionally pulling messages from
 * a cursor, authorize an app, submit reports and pull pending messages.
 */
package com.brabera.mbss.service;

public interface MBSS {

	String handlerName = "mbss";

	/**
	 * SimpleDateFormat pattern with millisecond precision and a numeric zone offset such as +0200.
	 */
	String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	DeviceConf registerDevice(DeviceData deviceData, String regId);

	DeviceConf registerDeviceAndPull(DeviceData deviceData, String regId, long cursor);

	AppInfo authorize(DeviceAuth deviceAuth, AppAuth appAuth);

	ReportResp report(DeviceAuth deviceAuth, BeamReport[] reports);

	PullMessages getMessages(DeviceAuth deviceAuth, long cursor, String regId);
	
}
