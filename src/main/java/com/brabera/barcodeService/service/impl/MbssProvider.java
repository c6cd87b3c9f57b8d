package com.brabera.barcodeService.service.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brabera.mbss.service.MBSS;

import org.json.rpc.client.HttpJsonRpcClientTransport;
import org.json.rpc.client.JsonRpcInvoker;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Lazily builds one shared JSON-RPC proxy for the "mbss" service, at the URL that the system
 * property mbss.url gives (by default the platform's).
 */
public final class MbssProvider
{
	private MBSS mbss;

	/**
	 * Synchronized so that concurrent callers share one proxy.
	 */
	public synchronized final MBSS getMbss()
	{
		if( mbss == null)
		{
			try
			{
				HttpJsonRpcClientTransport transport = new HttpJsonRpcClientTransport(new URL(System.getProperty("mbss.url", "https://platform.beamservice.example/mbss/jsonrpc")));
	
				GsonBuilder builder = new GsonBuilder();

				// Generate and configure Gson instance
				{
					builder.setDateFormat(MBSS.dateFormat);
					final Gson gson = builder.create();
		
					JsonRpcInvoker invoker = new JsonRpcInvoker(gson);
					mbss = invoker.get(transport, MBSS.handlerName, MBSS.class);
				}
			}
			catch (MalformedURLException e)
			{
				// Reached only if the mbss.url setting is malformed.
				throw new RuntimeException(e);
			}
		}
		return mbss;
	}
}
