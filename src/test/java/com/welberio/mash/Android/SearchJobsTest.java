/*
 * Drives the Search screen end to end against the local search server. It covers the category and
 * location dialogs, searching by button and by keyboard, date headers, paging through the more
 * row, loading pictures and losing them from the cache, errors, a search that outlives a rotation,
 * the listing screen, and the log lines of the outside services. Results are read through the list
 * adapter, and each search is awaited before any assert.
 */
package com.welberio.mash.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.ObjectInputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
  private SearchActivity search;
  private ListView list;

  @Before
  public void setUp() throws Exception {
    AppHost.prepare();
    AppHost.reset();
    search = AppHost.searchScreen(AppHost.start());
    list = search.getListView();
  }

  /**
   * Rows include date headers and the more row, so index i counts those too.
   */
  private SearchResult row(int i) {
    return (SearchResult) list.getAdapter().getItem(i);
  }

  private String label() {
    return ((TextView) search.findViewById(R.id.lblCatAndLoc)).getText().toString();
  }

  /**
   * Joins every message for the tag, so a test can look for a phrase anywhere in them.
   */
  private static String logged(String tag) {
    StringBuilder all = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      all.append(item.msg).append('\n');
    }
    return all.toString();
  }

  @Test
  public void pickingCategoryAndLocationUpdatesLabelAndClearsResults() throws Exception {
    AppHost.searchFor(search, "cessna");
    // One date header and the single cessna listing.
    assertEquals(2, list.getAdapter().getCount());

    search.findViewById(R.id.btnCategory).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Select Category", shadowOf(dialog).getTitle().toString());
    assertEquals(21, dialog.getListView().getAdapter().getCount());
    // The dialog has 21 categories, and its checked item follows the selected index, which is 0
    // after reset.
    assertEquals(0, dialog.getListView().getCheckedItemPosition());
    shadowOf(dialog).clickOnItem(1);
    // Picking a category clears the shown results before any new search runs.
    assertEquals(0, list.getAdapter().getCount());
    assertEquals("Searching for Bikes in All Locations", label());

    search.findViewById(R.id.btnLocation).performClick();
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Select Location", shadowOf(dialog).getTitle().toString());
    assertEquals(75, dialog.getListView().getAdapter().getCount());
    shadowOf(dialog).clickOnItem(14);
    assertEquals("Searching for Bikes in California", label());
    // Picking an item both applies it and closes the dialog.
    assertFalse(dialog.isShowing());
  }

  @Test
  public void searchButtonAsksTheApiAndShowsRowsUnderDateHeaders() throws Exception {
    // An empty key still searches and lists every Aircraft listing in All Locations.
    AppHost.searchFor(search, "");

    // cpair is the code of category index 0, Aircraft.
    assertEquals("q=&loc=&cat=cpair&s=0", AppHost.server.lastQuery);
    // The User-Agent is built from the app name and version that StartTest checks.
    assertEquals("com.welberio.mash.Android 1.0 (Android)", AppHost.server.lastUserAgent);
    // Three dates, newest first, each opened by a header row; listing URLs begin with http.
    String[] urls = {"header", "http", "http", "header", "http", "header", "http"};
    assertEquals(urls.length, list.getAdapter().getCount());
    for (int i = 0; i < urls.length; i++) {
      assertTrue(row(i).getUrl().startsWith(urls[i]));
    }
    View header = list.getAdapter().getView(3, null, list);
    // The second header carries the date of the listings under it.
    assertEquals("2026-12-12", ((TextView) header.findViewById(R.id.search_text1)).getText().toString());
    assertEquals("Beechcraft Bonanza A36", row(4).getTitle());

    String event = logged("FlurryAgent");
    assertTrue(event.contains("Search {") && event.contains("category=Aircraft") && event.contains("location=All Locations"));
    assertEquals(1, ApplicationData.getInstance().getHistoryManager().getSearches().size());
    // LATEST.BIN holds the category index, the location index and the key, in that order, by the
    // time the search has reported.
    ObjectInputStream latest = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput("LATEST.BIN"));
    assertEquals(0, latest.readObject());
    assertEquals(0, latest.readObject());
    assertEquals("", latest.readObject());
  }

  @Test
  public void keyboardSearchActionSearchesWithTheEncodedKey() throws Exception {
    EditText key = (EditText) search.findViewById(R.id.txtSearchKey);
    key.setText("Cessna 172");
    // The keyboard's search action must behave like the Search button.
    key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    AppHost.awaitSearch();

    // The space in the key is sent form-encoded as a plus sign.
    assertEquals("q=Cessna+172&loc=&cat=cpair&s=0", AppHost.server.lastQuery);
    assertEquals("Cessna 172 Skyhawk, low hours", row(1).getTitle());
    assertEquals("Cessna 172", ApplicationData.getInstance().getHistoryManager().getSearches().get(0).getQ());
  }

  @Test
  public void searchWithNoMatchTellsNothingFound() throws Exception {
    AppHost.searchFor(search, "zeppelin");

    assertEquals(0, list.getAdapter().getCount());
    assertEquals("Nothing found!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }

  @Test
  public void unreachableServerShowsTheSearchTaskMessage() throws Exception {
    // Only the gateway's base changes; the next setUp's prepare points it back at the local
    // server.
    ApplicationData.getInstance().getGateway().setApiBase(AppHost.unreachableApi());
    AppHost.searchFor(search, "cessna");

    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(alert.isShowing());
    assertEquals("Oops!  There was a problem searching. Try again later.", shadowOf(alert).getMessage().toString());
  }

  @Test
  public void moreRowFetchesTheNextPageInPlaceOfItself() throws Exception {
    // Bikes has more than 100 matching listings, so the first page ends with a more row.
    ApplicationData.getInstance().setSelectedCategoryIndex(1);
    AppHost.searchFor(search, "");
    int last = list.getAdapter().getCount() - 1;
    assertEquals("more", row(last).getUrl());

    // Tapping the more row fetches the next page from offset 100.
    list.performItemClick(null, last, last);
    AppHost.awaitSearch();

    assertEquals("q=&loc=&cat=bik&s=100", AppHost.server.lastQuery);
    int listings = 0;
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // The more row is replaced by the new page and is not left in the middle. 110 listings means
      // 100 from the first page plus 10 from the second, with no new more row.
      assertFalse("more".equals(row(i).getUrl()));
      listings += row(i).getUrl().startsWith("http") ? 1 : 0;
    }
    assertEquals(110, listings);
  }

  @Test
  public void rowPictureIsLoadedAndShown() throws Exception {
    AppHost.searchFor(search, "cessna");
    // Picture URLs point at the local server's /img/ path.
    assertTrue(row(1).getImg().startsWith(AppHost.server.getBase()));

    ImageView picture = null;
    // Loading is asynchronous, so the row is rebuilt every 10 ms, up to 500 times, until its
    // picture has a drawable.
    for (int i = 0; i < 500 && (picture == null || picture.getDrawable() == null); i++) {
      picture = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.search_img);
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNotNull(picture.getDrawable());

    // As the garbage collector would: the next draw must load the picture again and redraw.
    Field loader = SearchActivity.class.getDeclaredField("imageLoader");
    loader.setAccessible(true);
    Field cache = ImageThreadLoader.class.getDeclaredField("Cache");
    cache.setAccessible(true);
    for (SoftReference<?> ref : ((Map<?, SoftReference<?>>) cache.get(loader.get(null))).values()) {
      ref.clear();
    }
    final int[] redraws = {0};
    // Counts the adapter's change notifications, which show that a redraw was asked for once the
    // reload finished.
    list.getAdapter().registerDataSetObserver(new DataSetObserver() {
      public void onChanged() {
        redraws[0]++;
      }
    });
    list.getAdapter().getView(1, null, list);
    // Waits up to about five seconds for that notification before taking the row again.
    for (int i = 0; i < 500 && redraws[0] == 0; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    picture = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.search_img);
    assertNotNull(picture.getDrawable());
  }

  @Test
  public void searchEndingAfterRotationShowsNothingOnTheGoneScreen() throws Exception {
    // Built here rather than through AppHost.start so that the controller can apply a
    // configuration change.
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    SearchActivity gone = AppHost.searchScreen(main.get());
    ((EditText) gone.findViewById(R.id.txtSearchKey)).setText("zeppelin");
    gone.findViewById(R.id.btnSearch).performClick();
    Dialog progress = ShadowDialog.getLatestDialog();
    Configuration turned = new Configuration(main.get().getResources().getConfiguration());
    turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // The rotation destroys the old activities, and the progress dialog must close with them.
    main.configurationChange(turned);

    assertTrue(gone.isDestroyed());
    assertFalse(progress.isShowing());
    CountDownLatch searched = new CountDownLatch(1);
    // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after the
    // search task's background work is done.
    AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
    assertTrue(searched.await(10, TimeUnit.SECONDS));
    shadowOf(Looper.getMainLooper()).idle();
    // No new dialog appeared after the task finished, so its result was shown nowhere.
    assertSame(progress, ShadowDialog.getLatestDialog());
  }

  @Test
  public void tappingResultOpensListingThatEmailsAndCloses() throws Exception {
    AppHost.searchFor(search, "cessna");
    // Row 0 is a date header and opens nothing.
    list.performItemClick(null, 0, 0);
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

    list.performItemClick(null, 1, 1);
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // The recorded intent is fed to a new ItemWebActivity by hand, because Robolectric records
    // started activities instead of starting them.
    ItemWebActivity item = Robolectric.buildActivity(ItemWebActivity.class, opened).setup().get();
    assertEquals("Cessna 172 Skyhawk, low hours", item.getTitle().toString());
    String url = row(1).getUrl();
    assertEquals(url, shadowOf((WebView) item.findViewById(R.id.webview)).getLastLoadedUrl());
    assertTrue(logged("FlurryAgent").contains("View Listing"));

    // The email carries the listing title as its subject and the listing URL as its text.
    item.findViewById(R.id.btnEmail).performClick();
    Intent email = shadowOf(item).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, email.getAction());
    assertEquals("text/plain", email.getType());
    assertEquals("Cessna 172 Skyhawk, low hours", email.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals(url, email.getStringExtra(Intent.EXTRA_TEXT));

    item.findViewById(R.id.btnDone).performClick();
    assertTrue(item.isFinishing());
  }

  @Test
  public void outsideServicesStartAndEndWithMainActivity() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    // The banner is the AdView, added as the first child of ad_layout.
    LinearLayout ads = (LinearLayout) AppHost.searchScreen(main.get()).findViewById(R.id.ad_layout);
    assertTrue(ads.getChildAt(0) instanceof AdView);
    assertTrue(logged("Crashlytics").contains("started"));
    assertTrue(logged("FlurryAgent").contains("session start"));
    // Stopping MainActivity ends the analytics session.
    main.stop();
    assertTrue(logged("FlurryAgent").contains("session end"));
  }
}
