/*
 * Keeps categories as an ordered list plus maps keyed by code and by name, so callers can find one
 * by position, by exact code or by exact name.
 */
package com.welberio.mash.Android;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryManager {
	ArrayList<Category> categories;
	HashMap<String, Category> codeMap;
	HashMap<String, Category> nameMap;
	
	public CategoryManager() {
		categories = new ArrayList<Category>();
		codeMap = new HashMap<String, Category>();
		nameMap = new HashMap<String, Category>();
	}

	/**
	 * A repeated code or name replaces the earlier map entry, while the list keeps both.
	 */
	public void addCategory(String c, String n) {
		Category cat = new Category(c, n);
		
		categories.add(cat);
		codeMap.put(c, cat);
		nameMap.put(n, cat);
	}
	
	public Category getCategoryAt(int index) {
		return categories.get(index);
	}
	
	public Category getCategoryByCode(String c) {
		return codeMap.get(c);
	}

	/**
	 * Case-insensitive linear scan returning the first match or -1, unlike getCategoryByCode,
	 * which needs an exact key.
	 */
	public int getIndexByCode(String c) {
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getCode().equalsIgnoreCase(c)) {
				return i;
			}
		}
		
		return -1;
	}
	
	public Category getCategoryByName(String n) {
		return nameMap.get(n);
	}
	
	/**
	 * Hands out the manager's own list, so changes made through it affect the manager.
	 */
	public ArrayList<Category> getAllCategories() {
		return categories;
	}

	public Category[] getCategoryArray() {
		Category[] arr = new Category[categories.size()];
		
		return categories.toArray(arr);
	}
	
}
