/*
 * Stand-in for the maker's ad and CMS service, which is not served: it never has an ad to show,
 * so callers go on at once (finish, save, share) as they do when no ad is ready.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.widget.RelativeLayout;

public class CMSMain {

	public static boolean onBackPressed() {
		return false;
	}

	public static boolean showInterstitial(Activity activity, String actionId) {
		return false;
	}

	public static boolean isInterstitialReadyForAction(Activity activity, String actionId) {
		return false;
	}

	public static void addBanner(Activity activity, RelativeLayout layout, String actionId) {
	}
}
