/*
 * Hosts the app's screens inside one ActivityGroup. Each screen is started as a child activity
 * through the LocalActivityManager, and its decor view is placed into a single LinearLayout that
 * fills the window. onCreate registers this instance with MashApplication and shows the search
 * screen first. The options menu then swaps the shown child among search, history and information.
 */
package com.welberio.mash.Android;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

public class MainActivity extends ActivityGroup {
  private LocalActivityManager activityManager;
  private LinearLayout contentViewLayout;
  private LinearLayout.LayoutParams contentViewLayoutParams;
  private Context context;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Crashlytics.start(this);
    context = this;
    // Children are keyed by the id string passed to startActivity, and the menu handler reuses the
    // same "Search" id as showSearchActivityView.
    activityManager = getLocalActivityManager();
    setContentView(R.layout.main);
    contentViewLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
    // Both dimensions fill the parent, so the embedded child view takes the whole container.
    contentViewLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.FILL_PARENT);

    // Registered before the first screen is shown, so a later MashApplication.getMainActivity()
    // call returns this instance.
    MashApplication.setMainActivity(this);
    showSearchActivityView();
  }

  public void showSearchActivityView() {
    // Emptied first so the new child's view replaces the one shown rather than stacking under it.
    contentViewLayout.removeAllViews();
    Intent i = new Intent(this, SearchActivity.class);
    Window w = activityManager.startActivity("Search", i);
    View wd = w.getDecorView();
    contentViewLayout.addView(wd, contentViewLayoutParams);
  }

  // Opt Menu
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.opt_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem mi) {
    boolean returnVal = true;
    // Cleared before the switch so the chosen child's view is the only one in the container.
    contentViewLayout.removeAllViews();
    Window w = null;
    switch (mi.getItemId()) {
    case R.id.opt_search:
      w = activityManager.startActivity("Search", new Intent(this, SearchActivity.class));
      View searchView = w.getDecorView();
      contentViewLayout.addView(searchView, contentViewLayoutParams);
      break;
    case R.id.opt_history:
      w = activityManager.startActivity("History", new Intent(this, HistoryActivity.class));
      View historyView = w.getDecorView();
      contentViewLayout.addView(historyView, contentViewLayoutParams);
      break;
    case R.id.opt_info:
      w = activityManager.startActivity("Information", new Intent(this, InfoActivity.class));
      View infoView = w.getDecorView();
      contentViewLayout.addView(infoView, contentViewLayoutParams);
      break;
    default:
      // Unknown item ids go to the framework's handling, and its result is returned.
      returnVal = super.onOptionsItemSelected(mi);
      break;
    }
    return returnVal;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The analytics session starts here and ends in onStop, bracketing the time this screen is
    // visible.
    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
