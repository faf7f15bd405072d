/*
 * Tests call prepare, then reset, then start. prepare creates the local search server if there is
 * none and points the app's gateway at it on every call. reset clears the shared ApplicationData,
 * and start builds a MainActivity through its whole lifecycle. searchFor types a key, taps Search
 * and waits until the progress dialog closes. unreachableApi gives a loopback port that was free a
 * moment ago.
 */
package com.welberio.mash.Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import searchapi.SearchApiServer;

/**
 * The host's part of running the app under Robolectric, shared by the start and the tests: the
 * search stand-in on loopback with the gateway pointed at it, the one framework flag that
 * Robolectric can't serve turned off, and waiting for a search.
 */
final class AppHost {
  /**
   * Created by the first prepare and reused by later calls while it is non-null.
   */
  static SearchApiServer server;

  private AppHost() {}

  static void prepare() throws Exception {
    if (server == null) {
      server = new SearchApiServer();
    }
    // Repointed on every call because reset leaves the gateway alone, and a test may have moved
    // its base to an unreachable address.
    ApplicationData.getInstance().getGateway().setApiBase(server.getApiUrl());
    // LocalActivityManager.startActivity fails on SDK 35 under Robolectric while this flag is on.
    FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
    flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
    // FEATURE_FLAGS is read with getDeclaredField and made accessible, so it is not public;
    // reflection is how the fake replaces it.
    Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
    field.setAccessible(true);
    field.set(null, flags);
  }

  /** Sets the process-wide singleton, which Robolectric keeps between tests, back to a first start's. */
  static void reset() {
    ApplicationData data = ApplicationData.getInstance();
    data.setSelectedCategoryIndex(0);
    data.setSelectedLocationIndex(0);
    data.setEnteredSearchKey("");
    data.setHistoryManager(new SearchHistoryManager());
    data.setSearchFromHistory(null);
    data.getSearchResultManager().clear();
  }

  static MainActivity start() {
    // setup drives the activity through create, start, postCreate, resume and visible before it is
    // returned.
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  static SearchActivity searchScreen(MainActivity main) {
    // getActivity gives null if no embedded activity with the id "Search" has been started.
    return (SearchActivity) main.getLocalActivityManager().getActivity("Search");
  }

  static void searchFor(SearchActivity search, String key) throws InterruptedException {
    ((EditText) search.findViewById(R.id.txtSearchKey)).setText(key);
    search.findViewById(R.id.btnSearch).performClick();
    awaitSearch();
  }

  /** An address on loopback where nothing listens, for a search that can't reach its server. */
  static String unreachableApi() throws IOException {
    // Port 0 lets the system choose a free port. Closing the socket at once leaves nothing
    // listening there, so a connection to that port is refused unless something else takes it
    // meanwhile.
    ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    socket.close();
    return "http://127.0.0.1:" + socket.getLocalPort() + "/cgi-bin/japi.cgi";
  }

  /** Waits for the running search task, whose progress dialog closes when it has reported. */
  static void awaitSearch() throws InterruptedException {
    // Must be called after the search has shown its progress dialog, because the latest dialog is
    // taken to be that one.
    Dialog progress = ShadowDialog.getLatestDialog();
    // At most 1000 rounds of 10 ms, about ten seconds. After that it returns even if the dialog
    // still shows, and the caller's asserts then see the unfinished state.
    for (int i = 0; i < 1000 && progress.isShowing(); i++) {
      Thread.sleep(10);
      // Runs what the background task has posted to the main thread, so its result can be reported
      // and the dialog closed.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
