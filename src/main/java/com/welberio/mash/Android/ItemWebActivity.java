/*
 * Shows one listing page in a zoomable WebView. The launching Intent must carry "title" and "url"
 * extras, which supply the window title, the page to load and the content of the email share. Done
 * closes the screen, Email starts an ACTION_SEND with the title as subject and the URL as body,
 * and links tapped in the page open in this same view.
 */
package com.welberio.mash.Android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

public class ItemWebActivity extends Activity implements View.OnClickListener {
	Button btnDone;
	Button btnEmail;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_web_activity);
        
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new DefaultWebViewClient());
        
        // getExtras must not be null here; an Intent without extras would throw a
        // NullPointerException on this line and on the URL load below.
        setTitle(getIntent().getExtras().getString("title"));
        
        webView.getSettings().setSupportZoom(true);        
        webView.getSettings().setUseWideViewPort(true);
        // Enable the built-in zoom mechanisms
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        
        // The initial zoom is set before loadUrl so that the first render uses it.
        webView.setInitialScale(MashApplication.getScale(1024));
        webView.loadUrl(getIntent().getExtras().getString("url"));
        
    	btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setTextColor(Color.parseColor("#ffffff"));
		btnDone.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
		btnDone.setOnClickListener(this);
        
		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnEmail.setTextColor(Color.parseColor("#ffffff"));
		btnEmail.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
		btnEmail.setOnClickListener(this);

		FlurryAgent.logEvent("View Listing");
    }

	public void onClick(View v) {
		if (v == btnDone) {
			finish();
		}
		else if (v == btnEmail) {
			Intent it = new Intent(Intent.ACTION_SEND);

			String[] tos = { "" };
            
            it.putExtra(Intent.EXTRA_EMAIL, tos);
            it.putExtra(Intent.EXTRA_SUBJECT, getIntent().getExtras().getString("title"));	        	
            it.putExtra(Intent.EXTRA_TEXT, getIntent().getExtras().getString("url"));
            // The plain-text type lets Android offer any app that handles ACTION_SEND for text.
            it.setType("text/plain");

			startActivity(it);
		}
	}
	
	private class DefaultWebViewClient extends WebViewClient {        
		@Override        
		public boolean shouldOverrideUrlLoading(WebView view, String url) {      
			// Returning true after loading the URL into the same view keeps navigation inside this
			// activity instead of handing the link to another app.
			view.loadUrl(url);
			return true;
		}
		
	}
}
