/*
 * Checks that a first start after reset shows Aircraft in All Locations, and that ApplicationData
 * reports the app name and version that make up the User-Agent checked in SearchJobsTest.
 */
package com.welberio.mash.Android;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Before
  public void setUp() throws Exception {
    AppHost.prepare();
    AppHost.reset();
  }

  @Test
  public void startShowsSearchScreenWithLatestSearch() {
    SearchActivity search = AppHost.searchScreen(AppHost.start());

    assertEquals("Searching for Aircraft in All Locations",
        ((TextView) search.findViewById(R.id.lblCatAndLoc)).getText().toString());
    assertEquals("com.welberio.mash.Android", ApplicationData.getInstance().getAppName());
    assertEquals("1.0", ApplicationData.getInstance().getAppVersion());
  }
}
