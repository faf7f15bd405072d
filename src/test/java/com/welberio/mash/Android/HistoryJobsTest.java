/*
 * Reaches the History and Information screens through MainActivity's options menu after real
 * searches against the local search server. It checks the rows, what a tap or long press does,
 * what HISTORY.BIN and LATEST.BIN hold, and the lines FlurryAgent writes to the log. Each test
 * starts with prepare, reset and a fresh MainActivity, so the shared ApplicationData holds no
 * earlier searches.
 */
package com.welberio.mash.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
  private MainActivity main;
  private SearchActivity search;

  @Before
  public void setUp() throws Exception {
    AppHost.prepare();
    AppHost.reset();
    main = AppHost.start();
    search = AppHost.searchScreen(main);
  }

  /**
   * Category index 1 is Bikes and index 0 is Aircraft, as the labels asserted below show. History
   * lists newest first, so after this row 0 is cessna and row 1 is red mountain.
   */
  private void searchBikesThenAircraft() throws Exception {
    ApplicationData.getInstance().setSelectedCategoryIndex(1);
    AppHost.searchFor(search, "red mountain");
    ApplicationData.getInstance().setSelectedCategoryIndex(0);
    AppHost.searchFor(search, "cessna");
  }

  private ListView openHistory() {
    // The menu click starts the History screen as an activity embedded under the id "History".
    shadowOf(main).clickMenuItem(R.id.opt_history);
    return ((HistoryActivity) main.getLocalActivityManager().getActivity("History")).getListView();
  }

  private static int saved() throws Exception {
    // Reads the whole serialized SearchHistoryManager back from the file, so the count is what was
    // saved and not what is in memory.
    ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput("HISTORY.BIN"));
    return ((SearchHistoryManager) in.readObject()).getSearches().size();
  }

  private static int logged(String msg) {
    int count = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
      // Matches by prefix because logEvent with parameters appends them after the event name.
      count += item.msg.startsWith(msg) ? 1 : 0;
    }
    return count;
  }

  private String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  @Test
  public void historyRowTapRunsThatSearchOnceOnTheSearchScreen() throws Exception {
    searchBikesThenAircraft();
    ListView list = openHistory();
    assertEquals(1, logged("View History"));
    View row = list.getAdapter().getView(1, null, list);
    assertEquals("red mountain", text(row, R.id.history_text1));
    // The second text joins the category name with the location name, here the default All
    // Locations.
    assertEquals("Bikes in All Locations", text(row, R.id.history_text2));

    // A null view is accepted; the list's item listener still gets position 1.
    list.performItemClick(null, 1, 1);
    AppHost.awaitSearch();

    LinearLayout content = (LinearLayout) main.findViewById(R.id.contentViewLayout);
    // The Search screen's decor view is put back as the first child of the content layout.
    assertSame(search.getWindow().getDecorView(), content.getChildAt(0));
    assertEquals("red mountain", text(search.getWindow().getDecorView(), R.id.txtSearchKey));
    assertEquals("Searching for Bikes in All Locations", text(search.getWindow().getDecorView(), R.id.lblCatAndLoc));
    // bik is the Bikes code, and an empty loc means All Locations.
    assertEquals("q=red+mountain&loc=&cat=bik&s=0", AppHost.server.lastQuery);
    // Three searches in all: the two typed ones and the one run from history.
    assertEquals(3, logged("Search {"));
  }

  @Test
  public void longPressDeletesRowAndClearDeletesAllEachSaved() throws Exception {
    searchBikesThenAircraft();
    ListView list = openHistory();

    // A long press on row 0 removes the newest search, cessna, and leaves red mountain.
    list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("red mountain", ((SearchQuery) list.getAdapter().getItem(0)).getQ());
    // The removal is already written to HISTORY.BIN when the long press returns.
    assertEquals(1, saved());

    // The Clear button belongs to the History activity's own layout.
    main.getLocalActivityManager().getActivity("History").findViewById(R.id.btnClear).performClick();
    assertEquals(0, list.getAdapter().getCount());
    assertEquals(0, saved());
  }

  @Test
  public void informationShowsTheBundledPage() throws Exception {
    shadowOf(main).clickMenuItem(R.id.opt_info);
    InfoActivity info = (InfoActivity) main.getLocalActivityManager().getActivity("Information");

    assertEquals("file:///android_asset/information.html",
        shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
    // The page is read from the assets directly, because Robolectric's WebView only records the
    // URL it was given and renders nothing.
    String page = new Scanner(info.getAssets().open("information.html"), "UTF-8").useDelimiter("\\A").next();
    assertTrue(page.contains("searches classified listings"));
    assertEquals(1, logged("View Information"));
  }

  @Test
  public void menuSearchBringsTheSearchScreenBack() {
    shadowOf(main).clickMenuItem(R.id.opt_info);
    shadowOf(main).clickMenuItem(R.id.opt_search);

    // Going to Information and back must leave exactly one child, the same decor view of the
    // existing Search screen, not a new one.
    LinearLayout content = (LinearLayout) main.findViewById(R.id.contentViewLayout);
    assertEquals(1, content.getChildCount());
    assertSame(search.getWindow().getDecorView(), content.getChildAt(0));
  }

  @Test
  public void restartRestoresLatestSearchAndHistoryFromFiles() throws Exception {
    // Index 1 is Bikes and index 14 is California, as the label asserted below shows.
    ApplicationData.getInstance().setSelectedCategoryIndex(1);
    ApplicationData.getInstance().setSelectedLocationIndex(14);
    AppHost.searchFor(search, "red mountain");

    // a new process: the singleton as on a first start, and a new application on the same files
    AppHost.reset();
    // The new MashApplication is attached by reflection to the running application's base context,
    // so it reads the same files; attachBaseContext is protected in ContextWrapper.
    MashApplication restarted = new MashApplication();
    Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
    attach.setAccessible(true);
    attach.invoke(restarted, RuntimeEnvironment.getApplication().getBaseContext());
    // Between them, onCreate and the new start must restore the key, the indices and the history
    // that reset cleared.
    restarted.onCreate();
    View screen = AppHost.searchScreen(AppHost.start()).getWindow().getDecorView();

    assertEquals("red mountain", text(screen, R.id.txtSearchKey));
    assertEquals("Searching for Bikes in California", text(screen, R.id.lblCatAndLoc));
    SearchQuery past = ApplicationData.getInstance().getHistoryManager().getSearches().get(0);
    // One comparison covers the key, the category code and the location code; location 14 is saved
    // as CA.
    assertEquals("red mountain bik CA", past.getQ() + " " + past.getCat() + " " + past.getLoc());
  }
}
