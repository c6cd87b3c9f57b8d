/*
 * Parses a semicolon-separated hop settings string into a list of platform Hop objects after
 * stripping all whitespace.
 */
package com.brabera.barcodeService.service.impl;

import android.app.Hop;

import java.util.Vector;

public final class HopConfig
{
	private String settings;
	
	public Vector<Hop> hops;
	
	public HopConfig()
	{
		super();
		hops = new Vector<Hop>();
	}
	
	public HopConfig(String settings)
	{
		this();
		load(settings);
	}
	
	private void load(String settings)
	{
		// remove any whitespace
		settings = settings.replaceAll("\\s","");
		
		// remove trailing semicolon
		if( settings.endsWith(";"))
		{
			settings = settings.substring(0, settings.length()-1).trim();
		}
		
		this.settings = settings;
		
		// For example, " a ; b ;" becomes "a;b" and yields two hops, while an empty string yields
		// one hop built from an empty string.
		String[] split = settings.split(";");
		hops.clear();
		
		for(String setting : split)
			hops.add(new Hop(setting));
	}

	@Override
	public final String toString()
	{
		return "HopConfig [hops=" + hops + "]";
	}
}
