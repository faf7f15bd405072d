package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Plain stand-in for the analytics SDK, which is not served here: it sends nothing and writes each
 * session start and end and each event to the log under the tag "FlurryAgent".
 */
public final class FlurryAgent {
  private static final String TAG = "FlurryAgent";

  private FlurryAgent() {}

  /**
   * The key goes unused here; the real agent opens its session under it.
   */
  public static void onStartSession(Context context, String apiKey) {
    Log.i(TAG, "session start");
  }

  public static void onEndSession(Context context) {
    Log.i(TAG, "session end");
  }

  public static void logEvent(String event) {
    Log.i(TAG, event);
  }

  public static void logEvent(String event, Map<String, String> params) {
    Log.i(TAG, event + " " + params);
  }
}
