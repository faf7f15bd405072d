/*
 * Search screen: the user picks a category and a location from dialogs, types a query, and runs it
 * in the background; the results are listed from the ApplicationData singleton. Each new search is
 * stored in history before a RemoteSearchTask fetches results, with a progress dialog covering the
 * fetch. The list adapter reads rows straight from the shared SearchResultManager. It draws date
 * header rows, a "more" row that asks for further results, and ordinary result rows whose images
 * load asynchronously. A banner ad is added below the list.
 */
package com.welberio.mash.Android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends ListActivity implements View.OnClickListener, DialogInterface.OnClickListener,
    AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

  private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
  /**
   * Static, so the first instance creates one image loader with itself as context, and every
   * recreated screen reuses it.
   */
  private static ImageThreadLoader imageLoader;
  private AdView adView;
  private ImageButton btnCategory;
  private ImageButton btnLocation;
  private ImageButton btnSearch;
  private AlertDialog catAD;
  private AlertDialog locAD;
  /**
   * Package-visible adapter; its rows live in ApplicationData, not in the adapter.
   */
  SearchAdapter ds;
  private EditText txtSearchKey;
  /**
   * Shared by the task callbacks and onDestroy; null whenever no search dialog is showing.
   */
  private ProgressDialog waitDlg;
  private TextView lblCatAndLoc;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (imageLoader == null) {
      imageLoader = new ImageThreadLoader(this);
    }

    setContentView(R.layout.search_activity);

    btnCategory = (ImageButton) findViewById(R.id.btnCategory);
    // MULTIPLY with black tints the button background black.
    btnCategory.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
    btnCategory.setOnClickListener(this);
    btnLocation = (ImageButton) findViewById(R.id.btnLocation);
    btnLocation.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
    btnLocation.setOnClickListener(this);
    lblCatAndLoc = (TextView) findViewById(R.id.lblCatAndLoc);
    // Run at creation so the label shows the category and location restored at startup.
    updateCatAndLocText();

    txtSearchKey = (EditText) findViewById(R.id.txtSearchKey);
    btnSearch = (ImageButton) findViewById(R.id.btnSearch);
    btnSearch.setOnClickListener(this);
    txtSearchKey.setOnEditorActionListener(this);
    // Restores the last typed query, which MashApplication loads from storage.
    txtSearchKey.setText(ApplicationData.getInstance().getEnteredSearchKey());

    // Each screen instance gets its own adapter, but all of them read the same shared result list.
    ds = new SearchAdapter(this);
    this.setListAdapter(ds);

    this.getListView().setOnItemClickListener(this);

    adView = new AdView(this);
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdUnitId(AD_UNIT_ID);

    LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
    layout.addView(adView);

    // The emulator and the listed device receive test ads.
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice("YOUR_TEST_DEVICE_ID")
            .build();
    adView.loadAd(adRequest);
  }
  
  /**
   * Compares display width and height: equal sizes give SQUARE, narrower than tall gives PORTRAIT,
   * and anything else gives LANDSCAPE. For example, 480×800 yields PORTRAIT.
   */
  public int getScreenOrientation() 
  {
	    Display getOrient = getWindowManager().getDefaultDisplay();
	    int orientation = Configuration.ORIENTATION_UNDEFINED;
	    if(getOrient.getWidth()==getOrient.getHeight()){
	        orientation = Configuration.ORIENTATION_SQUARE;
	    } else{ 
	        if(getOrient.getWidth() < getOrient.getHeight()){
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        }else { 
	             orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
	    return orientation;
	 }
 /****************************************************************************************
  * Event Handlers
  ****************************************************************************************/
  @Override
  public void onClick(View sender) {
    // One listener serves all three buttons, so an identity check on the sender picks the action.
    if (sender == btnCategory) {
      // prompt category
      AlertDialog.Builder adb = new AlertDialog.Builder(this);
      adb.setTitle("Select Category");
      Category cats[] = ApplicationData.getInstance().getCategoryManager().getCategoryArray();
      ArrayAdapter<Category> ds = new ArrayAdapter<Category>(this, R.layout.list_item_2, cats);
      // The stored index preselects the current choice, and tapping an item calls the
      // DialogInterface onClick below.
      adb.setSingleChoiceItems(ds, ApplicationData.getInstance().getSelectedCategoryIndex(), this);
      // Kept in a field so the dialog callback can tell the category dialog from the location
      // dialog.
      catAD = adb.create();
      catAD.show();
    }
    else if (sender == btnLocation) {
      // prompt location
      AlertDialog.Builder adb = new AlertDialog.Builder(this);
      adb.setTitle("Select Location");
      Location locs[] = ApplicationData.getInstance().getLocationManager().getLocationArray();
      ArrayAdapter<Location> ds = new ArrayAdapter<Location>(this, R.layout.list_item_2, locs);
      adb.setSingleChoiceItems(ds, ApplicationData.getInstance().getSelectedLocationIndex(), this);
      locAD = adb.create();
      locAD.show();
    }
    else if (sender == btnSearch) {
      // search button
      InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
      // The keyboard is hidden before searching; onPreExecute hides it again for searches started
      // from the editor or from history.
      imm.hideSoftInputFromWindow(btnSearch.getApplicationWindowToken(), 0);
    	newSearchAction();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // A query chosen on the history screen is handed over through ApplicationData. It is cleared
    // first so it runs once, not on every resume. The label is refreshed from the shared selection
    // before the search starts.
    SearchQuery query = ApplicationData.getInstance().getSearchFromHistory();
    if (query != null) {
      ApplicationData.getInstance().setSearchFromHistory(null);
      txtSearchKey.setText(query.getQ());
      updateCatAndLocText();
      newSearchAction();
    }

    // The ad follows the activity's resume, pause and destroy.
    if (adView != null) {
      adView.resume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adView != null) {
      adView.pause();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adView != null) {
      adView.destroy();
    }
    // Closed here: a search still running finds this screen destroyed and leaves its dialogs alone.
    if (waitDlg != null) {
      waitDlg.dismiss();
      waitDlg = null;
    }
  }

  private void updateCatAndLocText() {
    String display = String.format("Searching for %s in %s",
    		ApplicationData.getInstance().getSelectedCategoryText(),
    		ApplicationData.getInstance().getSelectedLocationText());
    lblCatAndLoc.setText(display);
  }

  /**
   * An identity check against catAD and locAD tells which dialog sent the choice, and index is the
   * tapped item's position. Results are cleared on either change because they belong to the
   * previous selection.
   */
  @Override
  public void onClick(DialogInterface dialog, int index) {
    // sent here on category and location changes
    if (dialog == catAD) {
      // set selected category
      clearSearchResultsAction();
      // Dropped once used; the next button tap builds a fresh dialog.
      catAD = null;
      ApplicationData.getInstance().setSelectedCategoryIndex(index);
    }
    else if (dialog == locAD) {
      // set selected location
      clearSearchResultsAction();
      locAD = null;
      ApplicationData.getInstance().setSelectedLocationIndex(index);
    }
    // Dismissed here in every case, since a single-choice list does not close its dialog on
    // selection.
    dialog.dismiss();
    updateCatAndLocText();
  }

  /**
   * The typed text goes into the shared state before the history call and the fetch, neither of
   * which takes a query argument. The analytics event carries the category and location labels.
   */
  private void newSearchAction() {
    ApplicationData.getInstance().setEnteredSearchKey(txtSearchKey.getText().toString());
    ApplicationData.getInstance().addCurrentSearchToHistory();
    // true makes the task call performNewSearch; moreSearchAction passes false to call
    // performMoreSearch instead.
    new RemoteSearchTask().execute(true);

    Map<String, String> articleParams = new HashMap<String, String>();
	articleParams.put("category", ApplicationData.getInstance().getSelectedCategoryText());
	articleParams.put("location", ApplicationData.getInstance().getSelectedLocationText());
    FlurryAgent.logEvent("Search", articleParams);
  }

  private void moreSearchAction() {
    // Paging adds no history entry and logs no event; only the fetch runs.
    new RemoteSearchTask().execute(false);
  }

  /**
   * Empties the shared list and notifies the adapter so the rows vanish at once.
   */
  private void clearSearchResultsAction() {
    ApplicationData.getInstance().getSearchResultManager().clear();
    ds.notifyDataSetChanged();
  }

  /**
   * Runs the fetch off the main thread. A null result means success; any other value is the error
   * text to show.
   */
  private class RemoteSearchTask extends AsyncTask<Boolean, Void, String> {
    @Override
    protected String doInBackground(Boolean... isNew) {
      // Only the first argument is read, and both callers pass exactly one.
      if (isNew[0]) {
        if (!ApplicationData.getInstance().performNewSearch()) {
          return "Oops!  There was a problem searching. Try again later.";
        }
      }
      else {
        if (!ApplicationData.getInstance().performMoreSearch()) {
          return "Oops!  There was a problem searching. Try again later.";
        }
      }
      return null;
    }

    @Override
    protected void onPreExecute() {
      // Created on the main thread before the background work starts, and held in the activity
      // field so onDestroy can close it as well.
      waitDlg = new ProgressDialog(SearchActivity.this);
      waitDlg.setMessage("Searching...");
      waitDlg.show();
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(btnSearch.getApplicationWindowToken(), 0);      
    }

    @Override
    protected void onPostExecute(String result) {
      // A rotation or leaving the screen may have destroyed it during the search.
      if (isDestroyed()) {
        return;
      }
	  // An error message takes priority. The empty-result notice appears only when the fetch
	  // succeeded but the shared list has no rows.
	  if (result != null) {
	      new AlertDialog.Builder(SearchActivity.this).setMessage(result).show();
	  }
	  else if (ds.getCount() == 0) {
	      new AlertDialog.Builder(SearchActivity.this)
		      .setTitle("Nothing found!")
		      .setMessage("There was nothing found for your search.  Are you in the correct category?")
		      .show();
	  }
      // Refreshed on failure too, so the list matches whatever the shared manager now holds.
      ds.notifyDataSetChanged();
      if (waitDlg != null) {
        waitDlg.dismiss();
        waitDlg = null;
      }
    }
  }

  /**
   * Positions map straight onto the shared list, header rows included. The "more" row fetches
   * further results. Other rows open ItemWebActivity only when their URL starts with http, so
   * header rows, whose URL is "header", do nothing.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long thisId) {
    SearchResult result = ds.getItem(position);
    if ("more".equalsIgnoreCase(result.getUrl())) {
      moreSearchAction();
    }
    else {
      if (result.getUrl() != null && result.getUrl().startsWith("http")) {
        Intent item_web = new Intent(this, ItemWebActivity.class);
        item_web.putExtra("url", result.getUrl());
        item_web.putExtra("title", result.getTitle());
        startActivity(item_web);
      }
    }
  }

  /**
   * Count and rows come from the ApplicationData result manager on every call rather than from a
   * copy, so notifyDataSetChanged is enough after that list changes.
   */
  private static class SearchAdapter extends BaseAdapter implements ImageThreadLoader.ImageLoadedListener {
    private LayoutInflater mInflater;

    public SearchAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
      // A missing manager counts as zero rows.
      return ApplicationData.getInstance().getSearchResultManager() == null ? 0 : ApplicationData.getInstance().getSearchResultManager().size();
    }

    public SearchResult getItem(int idx) {
      return ApplicationData.getInstance().getSearchResultManager().get(idx);
    }

    public long getItemId(int idx) {
      return idx;
    }

    public View getView(int idx, View convertView, ViewGroup parent) {
      ViewHolder holder;

      // Child views are looked up once per inflated row and cached in its tag, then reused when
      // the list recycles the row.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.search_row, null);

        holder = new ViewHolder();
        holder.search_img = (ImageView) convertView.findViewById(R.id.search_img);
        holder.text1 = (TextView) convertView.findViewById(R.id.search_text1);
        holder.text2 = (TextView) convertView.findViewById(R.id.search_text2);
        holder.text3 = (TextView) convertView.findViewById(R.id.search_text3);
        convertView.setTag(holder);
      }
      else {
        holder = (ViewHolder) convertView.getTag();
      }

      SearchResult result = ApplicationData.getInstance().getSearchResultManager().get(idx);
      // Header rows show only their date, in white on black, with the image and the other lines
      // hidden.
      if ("header".equalsIgnoreCase(result.getUrl())) {
        holder.text1.setTextColor(Color.WHITE);
        holder.text1.setBackgroundColor(Color.BLACK);
        holder.search_img.setVisibility(View.GONE);
        holder.text2.setVisibility(View.GONE);
        holder.text3.setVisibility(View.GONE);
        // %s prints a null date as "null" rather than failing.
        holder.text1.setText(String.format("%s", result.getDt()));
        holder.text2.setText("");
        holder.text3.setText("");
      }
      else if ("more".equalsIgnoreCase(result.getUrl())) {
        holder.text1.setTextColor(Color.RED);
        holder.text1.setBackgroundColor(Color.WHITE);
        holder.search_img.setVisibility(View.VISIBLE);
        holder.text2.setVisibility(View.VISIBLE);
        holder.text3.setVisibility(View.VISIBLE);
        holder.text1.setText(String.format("%s", result.getTitle()));
        holder.text2.setText("");
        holder.text3.setText("");
      }
      else {
        // Every branch sets all colours and visibility, since a recycled row keeps whatever the
        // previous branch set.
        holder.text1.setTextColor(Color.BLACK);
        holder.text1.setBackgroundColor(Color.WHITE);
        holder.search_img.setVisibility(View.VISIBLE);
        holder.text2.setVisibility(View.VISIBLE);
        holder.text3.setVisibility(View.VISIBLE);

        Drawable img = null;
        String imageUrl = result.getImg();
        if (imageUrl != null && imageUrl.startsWith("http")) {
          // This adapter is passed as the listener, and imageLoaded refreshes the whole list, so a
          // row drawn without its image is drawn again.
          img = imageLoader.loadImage(imageUrl, this);
        }
        if (img != null) {
          holder.search_img.setImageDrawable(img);
        }
        else {
          // Cleared explicitly so a recycled row doesn't keep the previous result's image.
          holder.search_img.setImageDrawable(null);
        }

        holder.text1.setText(String.format("%s", result.getTitle()));
        // Location and price are separated by two spaces, for example "Boston  $20".
        holder.text2.setText(String.format("%s  %s", result.getLoc(), result.getPrice()));
        holder.text3.setText(String.format("%s", result.getSite()));
      }

      return convertView;
    }

    public void imageLoaded(Drawable imageDrawable) {
      this.notifyDataSetChanged();
    }

    static class ViewHolder {
      ImageView search_img;
      TextView text1;
      TextView text2;
      TextView text3;
    }

  }

  /**
   * Only the keyboard's search action starts a search. Returning false leaves the event
   * unconsumed, so the editor's default handling still runs.
   */
  public boolean onEditorAction(TextView theTextView, int theActionId, KeyEvent theEvent) {
    if (theActionId == EditorInfo.IME_ACTION_SEARCH) {
    	newSearchAction();
    }
    return false;
  }
}
