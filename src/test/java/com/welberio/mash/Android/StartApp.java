/*
 * Runs as a JUnit test only in order to print. It prints the category and location label, then one
 * line per list row made of the row's visible non-empty texts joined by a bar, then a showing
 * alert's title and message.
 */
package com.welberio.mash.Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app under Robolectric against the search stand-in, types the key given as
 * -Dkey and taps Search when there is one, then prints what the Search screen shows.
 * Surefire leaves it out of the test run; README.md gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    AppHost.prepare();
    SearchActivity search = AppHost.searchScreen(AppHost.start());
    // With no -Dkey the key is empty, the search is skipped, and the screen prints as the app
    // starts.
    String key = System.getProperty("key", "");
    if (!key.isEmpty()) {
      AppHost.searchFor(search, key);
    }
    System.out.println(((TextView) search.findViewById(R.id.lblCatAndLoc)).getText());
    ListView list = search.getListView();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Treats the row's second child as the group holding its texts, which every row layout must
      // keep.
      ViewGroup texts = (ViewGroup) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(1);
      StringBuilder row = new StringBuilder();
      for (int t = 0; t < texts.getChildCount(); t++) {
        TextView text = (TextView) texts.getChildAt(t);
        // Hidden or empty texts are left out, so headers and listings print only the fields they
        // fill.
        if (text.getVisibility() == View.VISIBLE && text.length() > 0) {
          row.append(row.length() == 0 ? "" : " | ").append(text.getText());
        }
      }
      System.out.println(row);
    }
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    if (alert != null && alert.isShowing()) {
      System.out.println(shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
    }
    AppHost.server.stop();
  }
}
