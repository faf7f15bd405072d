/*
 * Fetches search results from a web API with an HTTP GET and turns the JSON reply into a list of
 * SearchResult objects. The stored base URL gets a query string appended, the request carries a
 * user agent built from ApplicationData's app name and version, and each element of the reply's
 * "result" array becomes one result. Any failure is logged and reported as null.
 */
package com.welberio.mash.Android;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebGateway {
	/**
	 * The query string is appended after a literal "?", so this should not already contain one.
	 */
	private String apiBase;
	
	public WebGateway(String api){
		setApiBase(api);
	}
	
	/**
	 * Returns results in array order, or null on any exception, so callers must check for null.
	 */
	public ArrayList<SearchResult> get_results(String q, String loc, String cat, int s){		
		try{
			String appName = ApplicationData.getInstance().getAppName();
			String appVer = ApplicationData.getInstance().getAppVersion();
			
			// fetch the JSON search results
	        HttpClient hc = new DefaultHttpClient();
	        hc.getParams().setParameter(HttpProtocolParams.USER_AGENT, appName + " " + appVer + " (Android)");
	        // q, loc and cat are percent-encoded as UTF-8.
	        String qry_s = String.format("%s?q=%s&loc=%s&cat=%s&s=%d",apiBase, URLEncoder.encode(q,"UTF-8"),URLEncoder.encode(loc,"UTF-8"),URLEncoder.encode(cat,"UTF-8"),s);
	        HttpGet get = new HttpGet(qry_s);
	        HttpResponse r = hc.execute(get);            
	        // The body is parsed whatever the status code, and a non-JSON body throws and leads to
	        // the null return.
	        String res = EntityUtils.toString(r.getEntity());	        
	        JSONObject obj = new JSONObject(res);
	        JSONArray jres = obj.getJSONArray("result");
	        if(jres!=null)
	        {
	        	ArrayList<SearchResult> results = new ArrayList<SearchResult>();
	       
		        for(int ridx=0; ridx<jres.length(); ridx++)
		        {
		        	JSONObject jo  = jres.getJSONObject(ridx);		       
		        	// getString throws if any of the seven keys is missing, which discards the
		        	// whole list.
		        	SearchResult resultObject = new SearchResult(jo.getString("url"), jo.getString("title"), jo.getString("dt"), jo.getString("price"), jo.getString("loc"), jo.getString("img"), jo.getString("site"));
		        	results.add(resultObject);
		        }
		        return results;
	        }	//end if	
		}catch(Exception e){
			// String.valueOf turns a null message into "null".
			Log.d("welberio", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return null;            		
	}

	public void setApiBase(String apiBase) {
		this.apiBase = apiBase;
	}

	public String getApiBase() {
		return apiBase;
	}

}
