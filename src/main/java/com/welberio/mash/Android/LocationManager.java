/*
 * Keeps locations as an ordered list plus maps keyed by code and by name, so callers can find one
 * by position, by exact code or by exact name.
 */
package com.welberio.mash.Android;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationManager {
	ArrayList<Location> locations;
	HashMap<String, Location> codeMap;
	HashMap<String, Location> nameMap;
	
	public LocationManager() {
		locations = new ArrayList<Location>();
		codeMap = new HashMap<String, Location>();
		nameMap = new HashMap<String, Location>();
	}

	
	/**
	 * A repeated code or name replaces the earlier map entry, while the list keeps both.
	 */
	public void addLocation(String c, String n) {
		Location loc = new Location(c, n);
		
		locations.add(loc);
		codeMap.put(c, loc);
		nameMap.put(n, loc);
	}
	
	public Location getLocationAt(int index) {
		return locations.get(index);
	}
	
	public Location getLocationByCode(String c) {
		return codeMap.get(c);
	}
	
	public Location getLocationByName(String n) {
		return nameMap.get(n);
	}

	/**
	 * Case-insensitive linear scan returning the first match or -1, unlike getLocationByCode,
	 * which needs an exact key.
	 */
	public int getIndexByCode(String c) {
		for (int i = 0; i < locations.size(); i++) {
			if (locations.get(i).getCode().equalsIgnoreCase(c)) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Hands out the manager's own list, so changes made through it affect the manager.
	 */
	public ArrayList<Location> getAllLocations() {
		return locations;
	}
	
	public Location[] getLocationArray() {
		Location[] arr = new Location[locations.size()];

		return locations.toArray(arr);
	}
}
