/*
 * Pairs a category code with its display name; both are set once by the constructor and have no
 * setters, so an instance never changes, and toString gives only the name.
 */
package com.welberio.mash.Android;

/**
 * A search category: the code sent to the search API and the name shown to the user.
 */
public class Category {
	private String code;
	private String name;

	public Category(String c, String n) {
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
	 * The dialogs' ArrayAdapter and the history rows print a category through this.
	 */
	@Override
	public String toString() {
		return name;
	}
}
