/*
 * Serializable list of past queries, newest first, with no duplicates under SearchQuery's
 * case-insensitive equals. Each change to the list is saved through MashApplication's static
 * helpers.
 */
package com.welberio.mash.Android;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHistoryManager implements Serializable {
  private static final long serialVersionUID = -514581533207168596L;
  private ArrayList<SearchQuery> searches = new ArrayList<SearchQuery>();
  public SearchHistoryManager() {
    super();
  }

  public void addSearch(String q, String loc, String cat) {
    addSearch(new SearchQuery(q, loc, cat));
  }

  public void addSearch(SearchQuery sq) {
	  // The latest search is saved even when the query is already in history and the list stays
	  // unchanged.
	  MashApplication.saveLast();
    for (SearchQuery q : searches) {
      if (q.equals(sq)) {
        return;
      }
    }
    // Inserted at index 0 to keep the newest query first.
    searches.add(0, sq);
    MashApplication.saveOnly();
  }

  public void clearHistory() {
    searches.clear();
    MashApplication.saveOnly();
  }

  public void removeRow(int row) {
    // row must be a valid index; otherwise remove throws before anything is saved.
    searches.remove(row);
    MashApplication.saveOnly();
  }

  public void setSearches(ArrayList<SearchQuery> searches) {
    this.searches = searches;
  }

  public ArrayList<SearchQuery> getSearches() {
    return searches;
  }

  public SearchQuery[] GetSearchQueryArray() {
    SearchQuery arr[] = new SearchQuery[searches.size()];
    return searches.toArray(arr);
  }
}
