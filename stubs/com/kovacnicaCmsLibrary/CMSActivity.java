/*
 * Stand-in for the maker's ad and CMS service, which is not served: no ads and no ad server.
 * It only lets the app's activities run; onCreate reports that the service is not available.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.os.Bundle;

public class CMSActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCMSReady(false);
	}

	public void onCMSReady(boolean isNetworkAvailable) {
	}

	public void onInterstitialClose(String actionId, boolean videoAdClosed) {
	}
}
