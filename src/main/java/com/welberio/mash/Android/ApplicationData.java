/*
 * Holds the app's single shared search state: the location and category lists, the search history,
 * the web gateway, the accumulated results and the user's current selections. Callers get it from
 * getInstance, set the search key and the selected indices (directly or from a history entry
 * through setSearchFromHistory), then call performNewSearch for the first page or
 * performMoreSearch to append the next one. Each search reads the selected codes by index from the
 * two managers, so both indices must stay inside those lists. Results pile up in one
 * SearchResultManager that screens read through getSearchResultsArray or getSearchResultManager.
 */
package com.welberio.mash.Android;

import java.util.ArrayList;

public class ApplicationData {
	/**
	 * Built on the first getInstance call and reused after that, so every screen sees the same
	 * selections and results.
	 */
	private static ApplicationData instance;
	/**
	 * Offset passed to the gateway; it is reset to 0 by a new search and grows by indexIncrement
	 * on each "more" search, giving 0, 100, 200 and so on.
	 */
	private int startIndex = 0;
	private int indexIncrement = 100;
	
	private LocationManager locationManager;
	private CategoryManager categoryManager;
	private SearchHistoryManager historyManager;
	private WebGateway gateway;
	private SearchResultManager srm;
	private SearchQuery searchFromHistory;
	
	/**
	 * Positions in the location and category lists rather than codes; 0 picks the first entry each
	 * load method adds.
	 */
	private int selectedLocationIndex;
	private int selectedCategoryIndex;
	private String enteredSearchKey;

	private String appName;
	private String appVersion;
	
	/**
	 * The lists are filled before the indices are set, so the default index 0 already points at a
	 * real entry.
	 */
	private ApplicationData() {
		gateway = new WebGateway("http://www.search-api.example/cgi-bin/japi.cgi");
		srm = new SearchResultManager();
		
		loadLocations();
		loadCategories();
		loadHistory();
		
		selectedLocationIndex = 0;
		selectedCategoryIndex = 0;
		enteredSearchKey = "";
	}
	
	public static ApplicationData getInstance() {
		if (instance == null) {
			instance = new ApplicationData();
		}
		
		return instance;
	}
	
	private void loadHistory() { 
		historyManager = new SearchHistoryManager();
	}
	
	private void loadLocations() {
		locationManager = new LocationManager();
		
		// Insertion order sets the index of each entry; this one is index 0 and so the default
		// selection.
		locationManager.addLocation("", "All Locations");
		locationManager.addLocation("XM", "Midwest");
		locationManager.addLocation("XE", "New England");
		locationManager.addLocation("XNE", "Northeast");
		locationManager.addLocation("XNW", "Northwest");
		locationManager.addLocation("XSE", "Southeast");
		locationManager.addLocation("XSC", "South Central");
		locationManager.addLocation("XSW", "Southwest");
		locationManager.addLocation("XW", "Western");
		locationManager.addLocation("XCA", "Canada");
		locationManager.addLocation("AL", "Alabama");
		locationManager.addLocation("AK", "Alaska");
		locationManager.addLocation("AZ", "Arizona");
		locationManager.addLocation("AR", "Arkansas");
		locationManager.addLocation("CA", "California");
		locationManager.addLocation("CO", "Colorado");
		locationManager.addLocation("CT", "Connecticut");
		locationManager.addLocation("DE", "Delaware");
		locationManager.addLocation("DC", "District of Columbia");
		locationManager.addLocation("FL", "Florida");
		locationManager.addLocation("GA", "Georgia");
		locationManager.addLocation("HI", "Hawaii");
		locationManager.addLocation("ID", "Idaho");
		locationManager.addLocation("IL", "Illinois");
		locationManager.addLocation("IN", "Indiana");
		locationManager.addLocation("IA", "Iowa");
		locationManager.addLocation("KS", "Kansas");
		locationManager.addLocation("KY", "Kentucky");
		locationManager.addLocation("LA", "Louisiana");
		locationManager.addLocation("ME", "Maine");
		locationManager.addLocation("MD", "Maryland");
		locationManager.addLocation("MA", "Massachusetts");
		locationManager.addLocation("MI", "Michigan");
		locationManager.addLocation("MN", "Minnesota");
		locationManager.addLocation("MS", "Mississippi");
		locationManager.addLocation("MO", "Missouri");
		locationManager.addLocation("MT", "Montana");
		locationManager.addLocation("NE", "Nebraska");
		locationManager.addLocation("NV", "Nevada");
		locationManager.addLocation("NH", "New Hampshire");
		locationManager.addLocation("NJ", "New Jersey");
		locationManager.addLocation("NM", "New Mexico");
		locationManager.addLocation("NY", "New York");
		locationManager.addLocation("NC", "North Carolina");
		locationManager.addLocation("ND", "North Dakota");
		locationManager.addLocation("OH", "Ohio");
		locationManager.addLocation("OK", "Oklahoma");
		locationManager.addLocation("OR", "Oregon");
		locationManager.addLocation("PA", "Pennsylvania");
		locationManager.addLocation("RI", "Rhode Island");
		locationManager.addLocation("SC", "South Carolina");
		locationManager.addLocation("SD", "South Dakota");
		locationManager.addLocation("TN", "Tennessee");
		locationManager.addLocation("TX", "Texas");
		locationManager.addLocation("UT", "Utah");
		locationManager.addLocation("VT", "Vermont");
		locationManager.addLocation("VA", "Virginia");
		locationManager.addLocation("VI", "Virgin Islands");
		locationManager.addLocation("WA", "Washington");
		locationManager.addLocation("WV", "West Virginia");
		locationManager.addLocation("WI", "Wisconsin");
		locationManager.addLocation("WY", "Wyoming");
		locationManager.addLocation("AB", "Alberta");
		locationManager.addLocation("BC", "British Columbia");
		locationManager.addLocation("MB", "Manitoba");
		locationManager.addLocation("NB", "New Brunswick");
		locationManager.addLocation("NL", "Newfoundland & Labrador");
		locationManager.addLocation("NT", "Northwest Territories");
		locationManager.addLocation("NS", "Nova Scotia");
		locationManager.addLocation("NU", "Nunavut");
		locationManager.addLocation("ON", "Ontario");
		locationManager.addLocation("PE", "Prince Edward Island");
		locationManager.addLocation("QC", "Quebec");
		locationManager.addLocation("SK", "Saskatchewan");
		locationManager.addLocation("YT", "Yukon");
	}
	
	private void loadCategories() {
		categoryManager = new CategoryManager();
		
		// As with locations, the order here fixes the indices, and the first entry is the default
		// category.
		categoryManager.addCategory("cpair", "Aircraft");
		categoryManager.addCategory("bik", "Bikes");
		categoryManager.addCategory("boa", "Boats");
		categoryManager.addCategory("mcy", "Motorcycles/Powersports");
		categoryManager.addCategory("rvs", "RVs");
		categoryManager.addCategory("cptrac", "Tractor/Farm");
		categoryManager.addCategory("cp", "Vehicles USA");
		categoryManager.addCategory("cp.ca", "Vehicles Canada");
		categoryManager.addCategory("pts", "Vehicle Parts");
		categoryManager.addCategory("atq", "Antiques/Collectibles");
		categoryManager.addCategory("clo", "Apparel");
		categoryManager.addCategory("art", "Art");
		categoryManager.addCategory("cpcam", "Cameras");
		categoryManager.addCategory("ele", "Electronics");
		categoryManager.addCategory("fua", "Furniture");
		categoryManager.addCategory("msg", "Instruments");
		categoryManager.addCategory("spo", "Sporting");
		categoryManager.addCategory("tix", "Tickets");
		categoryManager.addCategory("tls", "Tools");
		categoryManager.addCategory("tag", "Toys/Games");
		categoryManager.addCategory("vgm", "Video Games");
	}
	
	// This is the main method that actually performs the search query
	private boolean performSearch() {
		// Run the search and store the SearchResultList
		ArrayList<SearchResult> srl = gateway.get_results(getEnteredSearchKey(), getSelectedLocationCode(), getSelectedCategoryCode(), startIndex);
		// Stays false when the gateway returns null, and in that case srm is left untouched; an
		// empty page still counts as success.
		boolean status = false;
		
		if (srl != null) {
			// If a previous page of results was loaded, drop its last row before appending
			if (srm.size() > 0) {
				// After performNewSearch the manager is empty and this is skipped, so it only
				// applies to "more" searches; with 100 rows loaded, row 99 is dropped and the new
				// page is appended after the remaining 99.
				srm.remove(srm.size() - 1);
			}

			srm.addAll(srl);

			status = true;
		} 
		
		return status;
	}
	
	// "New Search" removes all results in the internal manager, and obviously starts the startIndex over
	public boolean performNewSearch() {
		// Both resets must happen before performSearch, which reads startIndex and appends to srm.
		startIndex = 0;
		srm.clear();
		
		return performSearch();
	}
	
	// "More Search" keeps existing items, updates the startIndex
	public boolean performMoreSearch() {
		// The offset advances before the request and is kept even if performSearch returns false,
		// so a following call asks for the page after it.
		startIndex += indexIncrement;
		return performSearch();
	}

	public void addCurrentSearchToHistory() {
		// Stores codes rather than indices; setSearchFromHistory maps them back to indices later.
		historyManager.addSearch(enteredSearchKey, getSelectedLocationCode(), getSelectedCategoryCode());
	}
	
	public String getSelectedLocationText() {
		// ArrayList.get throws IndexOutOfBoundsException when the index is outside the list, for
		// example the -1 that setSearchFromHistory can store.
		return locationManager.getLocationAt(selectedLocationIndex).getName();
	}
	
	public String getSelectedCategoryText() {
		return categoryManager.getCategoryAt(selectedCategoryIndex).getName();
	}
	
	public String getSelectedLocationCode() {
		return locationManager.getLocationAt(selectedLocationIndex).getCode();
	}
	
	public String getSelectedCategoryCode() {
		return categoryManager.getCategoryAt(selectedCategoryIndex).getCode();
	}
	
	public WebGateway getGateway() {
		return gateway;
	}
	
	/**
	 * The selected index is kept as it is and from now on refers to a position in the new
	 * manager's list.
	 */
	public void setLocationManager(LocationManager lm) {
		locationManager = lm;
	}
	
	public LocationManager getLocationManager() {
		return locationManager;
	}

	public void setCategoryManager(CategoryManager cm) {
		categoryManager = cm;
	}

	public CategoryManager getCategoryManager() {
		return categoryManager;
	}

	public void setSelectedLocationIndex(int i) {
		selectedLocationIndex = i;
	}
	
	public int getSelectedLocationIndex() {
		return selectedLocationIndex;
	}

	public void setSelectedCategoryIndex(int i) {
		selectedCategoryIndex = i;
	}
	
	public int getSelectedCategoryIndex() {
		return selectedCategoryIndex;
	}
	
	public void setHistoryManager(SearchHistoryManager hm) {
		historyManager = hm;
	}
	
	public SearchHistoryManager getHistoryManager() {
		return historyManager;
	}
	
	public void setEnteredSearchKey(String key) {
		enteredSearchKey = key;
	}
	
	public String getEnteredSearchKey() {
		return enteredSearchKey;
	}
	
	public SearchResult[] getSearchResultsArray() {
		return srm.getSearchResultsArray();
	}
	
	public SearchResultManager getSearchResultManager() {
		return srm;
	}

	/**
	 * A null query only clears the stored entry and leaves the key and selections as they were; a
	 * non-null one copies its key and maps its codes to indices, and getIndexByCode gives -1 when
	 * no entry matches.
	 */
	public void setSearchFromHistory(SearchQuery sq) {
		searchFromHistory = sq;

		if (sq != null) {
			enteredSearchKey = sq.getQ();
			selectedCategoryIndex = categoryManager.getIndexByCode(sq.getCat());
			selectedLocationIndex = locationManager.getIndexByCode(sq.getLoc());
		}
	}
	
	public SearchQuery getSearchFromHistory() {
		return searchFromHistory;
	}

	public void setAppVersion(String s) {
		appVersion = s;
	}
	
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppName(String s) {
		appName = s;
	}
	
	public String getAppName() {
		return appName;
	}
	
}
