/*
 * Serializable value bean identifying a package by name, version, version code, hash and a set of
 * signatures. Equality compares all five fields null-safely, and hashCode mixes the same five
 * fields so equal packages hash alike.
 */
package com.brabera.mbss.service;

import java.io.Serializable;

public class Package implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String version;
	public int versionCode;
	public String hash;
	/**
	 * Starts as an empty set, so the four-argument constructor leaves sigs empty rather than null.
	 */
	public StringSet sigs = new StringSet();
	
	public Package(){}
	
	public Package(String name, String hash, String version, int versionCode){
		this.name = name;
		this.hash = hash;
		this.version = version;
		this.versionCode = versionCode;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		// Uses instanceof, so a subclass instance with the same field values also compares equal.
		if(obj == null || !(obj instanceof Package)) return false;
		Package other = (Package) obj;
		return (this.versionCode == other.versionCode) &&
				eq(this.hash, other.hash) &&
				eq(this.name, other.name) &&
				eq(this.sigs, other.sigs) &&
				eq(this.version, other.version);
	}
	private static boolean eq(Object a, Object b){
		// Identity covers two nulls; a null paired with a non-null value is unequal.
		return a == b || (a != null && a.equals(b));
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((hash == null) ? 0 : hash.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// HashSet hashing and equality ignore element order, so the same signatures in any order
		// give the same result.
		result = prime * result + ((sigs == null) ? 0 : sigs.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + versionCode;
		return result;
	}
	
	@Override
	public String toString() {
		return "Package [name=" + name + ", version=" + version
				+ ", versionCode=" + versionCode + ", hash=" + hash + ", sigs=" + sigs
				+ "]";
	}
}
