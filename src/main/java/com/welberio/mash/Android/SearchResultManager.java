/*
 * Ordered result list that inserts a date header row whenever the date changes, so results added
 * in date order come out grouped under their dates.
 */
package com.welberio.mash.Android;

import java.util.ArrayList;

public class SearchResultManager {
  private ArrayList<SearchResult> results;

  public SearchResultManager() {
    super();
    results = new ArrayList<SearchResult>();
  }

  public int size() {
    return results.size();
  }

  public void clear() {
    results.clear();
  }
  
  public void remove(int index) {
    results.remove(index);
  }
  
  public void addAll(ArrayList<SearchResult> list) {
    for (SearchResult r : list) {
      add(r);
    }
  }

  /**
   * For results A and B dated d1 and C dated d2, the list becomes: header d1, A, B, header d2, C.
   * The "more" row never gets a header, and dates are compared ignoring case.
   */
  public void add(SearchResult r) {
    // add header when appending to empty, or when dates changes in a non-empty list
    if (!"more".equalsIgnoreCase(r.getUrl())) {
      if (results.size() == 0 || results.size() > 0 && !results.get(results.size() - 1).getDt().equalsIgnoreCase(r.getDt())) {
        // The header copies the result's date; its other fields are empty.
        SearchResult header = new SearchResult("header", "", r.getDt().toString(), "", "", "", "");
        results.add(header);
      }
    }
    results.add(r);
  }

  public SearchResult get(int idx) {
    return results.get(idx);
  }
  
  public SearchResult[] getSearchResultsArray() {
    SearchResult arr[] = new SearchResult[results.size()];
    return results.toArray(arr);
  }
}
