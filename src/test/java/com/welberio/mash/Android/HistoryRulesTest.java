/*
 * Checks SearchHistoryManager and ApplicationData.setSearchFromHistory directly on the shared
 * singleton, without starting any activity.
 */
package com.welberio.mash.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {
  private final ApplicationData data = ApplicationData.getInstance();

  @Before
  public void setUp() throws Exception {
    AppHost.prepare();
    AppHost.reset();
  }

  @Test
  public void historyKeepsNewestFirstWithoutCaseDuplicatesAndRemovesRows() {
    SearchHistoryManager history = data.getHistoryManager();
    history.addSearch("bike", "", "bik");
    history.addSearch("boat", "CA", "boa");
    // This search differs from the first only in case, so nothing is added. boat stays first, and
    // the row that is kept is still the lower-case bike.
    history.addSearch("BIKE", "", "BIK");
    List<SearchQuery> searches = history.getSearches();
    assertEquals(2, searches.size());
    assertEquals("boat", searches.get(0).getQ());

    history.removeRow(0);
    // searches is the live list, so the removals show through it without calling getSearches
    // again.
    assertEquals("bike", searches.get(0).getQ());
    history.clearHistory();
    assertEquals(0, searches.size());
  }

  @Test
  public void searchFromHistoryMapsCodesBackToIndicesIgnoringCase() {
    // Codes in the wrong case still resolve: ca becomes location 14 and BIK becomes category 1.
    data.setSearchFromHistory(new SearchQuery("red", "ca", "BIK"));
    assertEquals("red", data.getEnteredSearchKey());
    assertEquals(1, data.getSelectedCategoryIndex());
    assertEquals(14, data.getSelectedLocationIndex());

    // Null clears only the stored query; the key and the indices keep what the last query set.
    data.setSearchFromHistory(null);
    assertNull(data.getSearchFromHistory());
    assertEquals("red", data.getEnteredSearchKey());
    assertEquals(14, data.getSelectedLocationIndex());
  }
}
