/*
 * Restores and saves persistent search state, and gives static access to the application instance
 * and the main screen. On creation it reads the latest-search file and the history file from
 * app-private storage into the ApplicationData singleton, then records the package's version name
 * and package name. The static saveLast and saveOnly go through the instance stored in onCreate,
 * so they work only after the application has been created. getScale sizes pictures against the
 * display width.
 */
package com.welberio.mash.Android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MashApplication extends Application {
  /**
   * File names in app-private storage. The history file holds one serialized SearchHistoryManager;
   * the latest file holds three objects in a fixed order.
   */
  private static final String HISTORY_FILE = "HISTORY.BIN";
  private static final String LATEST_FILE = "LATEST.BIN";
  private static MashApplication context;
  private static MainActivity mainActivity;
  private ApplicationData appData = ApplicationData.getInstance();

  @Override
  public void onCreate() {
    super.onCreate();

    // The static helpers below read this field and cannot be used before this assignment.
    context = this;

    // restore persistent data
    loadLatestSearch();
    loadSearchHistory();

    // get the app version and package name
    String appVer = "";
    String appName = "";
    try {
      appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      appName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
    }
    catch (PackageManager.NameNotFoundException e) {}

    appData.setAppVersion(appVer);
    appData.setAppName(appName);
  }

  private void loadLatestSearch() {
    try (FileInputStream fileIn = openFileInput(LATEST_FILE);
    		ObjectInputStream objIn = new ObjectInputStream(fileIn)) {
    	// Reads must follow the write order in saveLatestSearch: category, location, then search
    	// text. Values are applied only after all three reads succeed, so a missing file or a bad
    	// cast leaves ApplicationData untouched.
    	Integer cat = (Integer) objIn.readObject();
    	Integer loc = (Integer) objIn.readObject();
    	String q = (String) objIn.readObject();
    	appData.setSelectedCategoryIndex(cat);
    	appData.setSelectedLocationIndex(loc);
    	appData.setEnteredSearchKey(q);
    }
    catch (Exception e) {
    	e.printStackTrace();
    }
  }

  public void saveLatestSearch() {
  	try {
  		// MODE_PRIVATE replaces the previous file on each save.
  		ObjectOutputStream objOut = new ObjectOutputStream(openFileOutput(LATEST_FILE, MODE_PRIVATE));
  		// Written in the order loadLatestSearch reads them back.
  		objOut.writeObject(appData.getSelectedCategoryIndex());
  		objOut.writeObject(appData.getSelectedLocationIndex());
  		objOut.writeObject(appData.getEnteredSearchKey());
  		objOut.close();
    }
  	catch (Exception e) {
  		e.printStackTrace();
    }
  }
  
  private void loadSearchHistory() {
  	try (FileInputStream fileIn = openFileInput(HISTORY_FILE);
  			ObjectInputStream objIn = new ObjectInputStream(fileIn)) {
    	// On any failure, such as no file on first launch, the history manager in ApplicationData
    	// is left as it was.
    	SearchHistoryManager shm = (SearchHistoryManager) objIn.readObject();
    	appData.setHistoryManager(shm);
  	}
  	catch (Exception e) {
  		e.printStackTrace();
  	}
  }

  public void saveSearchHistory() {
    try {
      // Rewrites the whole history object on every call.
      ObjectOutputStream objOut = new ObjectOutputStream(openFileOutput(HISTORY_FILE, MODE_PRIVATE));
      objOut.writeObject(appData.getHistoryManager());
      objOut.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ApplicationData getAppData() {
    return appData;
  }
  
  public static void saveLast() {
    context.saveLatestSearch();
  }
  
  public static void saveOnly() {
    context.saveSearchHistory();
  }
  
  /**
   * Returns the display width as a truncated percentage of picWidth. A 480-pixel display and a
   * 320-pixel picture give 1.5 × 100 = 150. A picWidth of 0 gives an infinite double, whose
   * intValue is Integer.MAX_VALUE.
   */
  public static int getScale(int picWidth){
	  Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
      int width = display.getWidth(); 
      Double val = new Double(width)/new Double(picWidth); 
      val = val * 100d; 
      return val.intValue(); 
  }
  
  public static MashApplication getMashApplication() {
    return context;
  }
  
  /**
   * Set by MainActivity.onCreate; null until then.
   */
  public static void setMainActivity(MainActivity mainActivity) {
    MashApplication.mainActivity = mainActivity;
  }
  
  public static MainActivity getMainActivity() {
    return mainActivity;
  }
}
