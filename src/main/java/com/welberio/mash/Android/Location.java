/*
 * Pairs a location code with its display name; both are set once by the constructor and have no
 * setters, so an instance never changes, and toString gives only the name.
 */
package com.welberio.mash.Android;

/**
 * A search location: the code sent to the search API and the name shown to the user.
 */
public class Location {
	private String code;
	private String name;

	public Location(String c, String n) {
		code = c;
		name = n;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * The dialogs' ArrayAdapter and the history rows print a location through this.
	 */
	@Override
	public String toString() {
		return name;
	}
}
