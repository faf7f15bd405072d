package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the crash reporting SDK, which is not served here: it reports nothing and
 * writes its start to the log under the tag "Crashlytics".
 */
public final class Crashlytics {
  private Crashlytics() {}

  public static void start(Context context) {
    Log.i("Crashlytics", "started");
  }
}
