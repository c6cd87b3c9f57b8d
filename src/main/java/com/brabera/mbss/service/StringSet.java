/*
 * Serializable HashSet of strings, with a copy constructor that copies another collection.
 */
package com.brabera.mbss.service;

import java.util.Collection;
import java.util.HashSet;

public class StringSet extends HashSet<String>{
	private static final long serialVersionUID = 1L;
	
	public StringSet(){}
	
	public StringSet(Collection<String> set){
		super(set);
	}

}
