package com.brabera.barcodeService.service.impl;

import com.google.gson.DefaultDateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TreeTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.brabera.mbss.service.MBSS;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lazily builds one shared JSON-RPC proxy for the "mbss" service.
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
				a.a.a.a.a_2 transport = new a.a.a.a.a_2(new URL("https://platform.beamservice.example/mbss/jsonrpc"));
	
				GsonBuilder builder = new GsonBuilder();

				// Generate and configure Gson instance
				{
					// The pattern is set directly, so the else branch below always runs.
					builder.datePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
					
					// Builds the factory list in the same order GsonBuilder.create uses: user
					// factories reversed, then hierarchy factories, then date adapters.
					final List hierarchyFactories = new ArrayList();
					hierarchyFactories.addAll(builder.factories);
					Collections.reverse(hierarchyFactories);
					hierarchyFactories.addAll(builder.hierarchyFactories);
					
					DefaultDateTypeAdapter defaultDateTypeAdapter;
					if (builder.datePattern == null || "".equals(builder.datePattern.trim()))
					{
						// A style of 2 counts as unset, so no date adapter is added then.
						if ((builder.dateStyle != 2) && (builder.timeStyle != 2))
						{
							defaultDateTypeAdapter = new DefaultDateTypeAdapter(builder.dateStyle, builder.timeStyle);
							hierarchyFactories.add(TreeTypeAdapter.newFactory(TypeToken.get(Date.class), defaultDateTypeAdapter));
							hierarchyFactories.add(TreeTypeAdapter.newFactory(TypeToken.get(Timestamp.class), defaultDateTypeAdapter));
							hierarchyFactories.add(TreeTypeAdapter.newFactory(TypeToken.get(java.sql.Date.class), defaultDateTypeAdapter));
						}
					}
					else
					{
						defaultDateTypeAdapter = new DefaultDateTypeAdapter(builder.datePattern);
						hierarchyFactories.add(TreeTypeAdapter.newFactory(TypeToken.get(Date.class), defaultDateTypeAdapter));
						hierarchyFactories.add(TreeTypeAdapter.newFactory(TypeToken.get(Timestamp.class), defaultDateTypeAdapter));
						hierarchyFactories.add(TreeTypeAdapter.newFactory(TypeToken.get(java.sql.Date.class), defaultDateTypeAdapter));
					}
	
					// Uses the builder's settings with the custom factory list in place of
					// GsonBuilder.create.
					final Gson gson = new Gson(builder.excluder, builder.fieldNamingPolicy, builder.instanceCreators, builder.serializeNulls,
							builder.complexMapKeySerialization, builder.generateNonExecutableJson, builder.escapeHtmlChars, builder.prettyPrinting,
							builder.serializeSpecialFloatingPointValues, builder.longSerializationPolicy, hierarchyFactories);
		
					a.a.a.a.c cl = new a.a.a.a.c(gson);
					mbss = (MBSS) cl.a(transport, "mbss", MBSS.class);
				}
			}
			catch (MalformedURLException e)
			{
				// The URL is constant, so this is only reached if that literal is malformed.
				throw new RuntimeException(e);
			}
		}
		return mbss;
	}
}
