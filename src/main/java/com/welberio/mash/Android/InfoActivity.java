/*
 * Shows the app's bundled information page in a WebView and logs a Flurry event each time the
 * screen opens.
 */
package com.welberio.mash.Android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

public class InfoActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_activity);

		WebView w = (WebView) findViewById(R.id.webview);
		w.loadUrl("file:///android_asset/information.html");

		FlurryAgent.logEvent("View Information");
	}

}
