/*
 * Lists the saved searches, with the adapter reading the shared history from ApplicationData on
 * every call instead of keeping a copy. Tapping a row loads that query into ApplicationData and
 * asks the main activity to show the search view; a long press deletes that row, and the Clear
 * button empties the history. Because the adapter holds no data, each change is followed by
 * notifyDataSetChanged so the list re-reads the count and rows.
 */
package com.welberio.mash.Android;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class HistoryActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {

	Button btnClear;
	HistoryAdapter ds;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);

		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setTextColor(Color.parseColor("#ffffff"));
		// The black MULTIPLY filter darkens the button's default background while the text is set
		// to white.
		btnClear.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);

		// The adapter is attached before the listeners so that any click already has rows to
		// resolve.
		ds = new HistoryAdapter(this);
		setListAdapter(ds);

		btnClear.setOnClickListener(this);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);

		FlurryAgent.logEvent("View History");
    }

	public void onClick(View sender) {
	    if (sender == btnClear) {
	           ApplicationData.getInstance().getHistoryManager().clearHistory();
               // Without this the list would keep showing the old count and rows.
               ds.notifyDataSetChanged();
	    }
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The adapter returns history entries by list position, so the tapped position picks the
	    // matching saved query.
	    SearchQuery query = ds.getItem(position);
	    MainActivity main = MashApplication.getMainActivity();
	    
	    ApplicationData.getInstance().setSearchFromHistory(query);
	    main.showSearchActivityView();
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    // Returning true consumes the long press, so no item click follows it for the same touch.
	    ApplicationData.getInstance().getHistoryManager().removeRow(position);
	    ds.notifyDataSetChanged();
	    
	    return true;
	}
	
	/**
	 * Static, so it holds no reference to the activity; every method reads the live history list
	 * from the singleton.
	 */
	private static class HistoryAdapter extends BaseAdapter {
		
    	private LayoutInflater mInflater;

    	public HistoryAdapter(Context context) {
    	    mInflater = LayoutInflater.from(context);
        }

    	public int getCount() {
    	    return ApplicationData.getInstance().getHistoryManager().getSearches().size();
    	}

    	public SearchQuery getItem(int position) {
    	    return ApplicationData.getInstance().getHistoryManager().getSearches().get(position);
    	}

    	public long getItemId(int position) {
    	    // The position doubles as the id, since entries carry no id of their own.
    	    return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    	    ViewHolder holder;
   	    	
    	    // A recycled row already has its holder in the tag, which saves repeating the
    	    // findViewById lookups.
    	    if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_row, null);      
                
                holder = new ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.history_text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.history_text2);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
	
    	    SearchQuery query = ApplicationData.getInstance().getHistoryManager().getSearches().get(position);

    	    holder.text1.setText(String.format("%s", query.getQ()));
    	    // %s prints the Category and Location objects through their toString, and prints
    	    // "null" when a code has no matching entry.
    	    holder.text2.setText(String.format("%s in %s", ApplicationData.getInstance().getCategoryManager().getCategoryByCode(query.getCat()), ApplicationData.getInstance().getLocationManager().getLocationByCode(query.getLoc())));
	        
	        return convertView;
	    }

	    
	    /**
	     * Caches the two text views of a row so they are looked up only once.
	     */
	    static class ViewHolder {
	    	TextView text1;
	    	TextView text2;
	    }
	}
}
