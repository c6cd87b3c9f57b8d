/*
 * Hashtable of arbitrary keys and values, with a copy constructor that accepts any map type.
 */
package com.brabera.mbss.service;

import java.util.Hashtable;
import java.util.Map;

public class Props extends Hashtable<Object, Object> {
	private static final long serialVersionUID = 1L;
	
	public Props(){}
	
	@SuppressWarnings("unchecked")
	public Props(Map<?,?> map){
		// Hashtable rejects null keys and values, so copying a map containing null throws.
		super((Map<Object, Object>) map);
	}
	
}
