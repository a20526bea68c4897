/*
 * Robolectric tests for Home, each run on a fresh instance: its start-up animation, the camera and
 * gallery flows that start Editor with the extras EditorTest opens it with, the store link, and
 * back. Device conditions are switched inside each test: camera feature, external storage state,
 * content providers and network. Results are delivered through the shadow, either directly or
 * matched to a started intent.
 */
package com.alvilio.photo.corner.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private ActivityController<Home> controller;
	private Home home;

	@Before
	public void setUp() {
		// setup() runs create through resume, so the views and their animations are set when a
		// test starts.
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
	}

	private void click(int id) {
		home.findViewById(id).performClick();
	}

	/** The activity started for a result, leaving no other started activity behind. */
	private IntentForResult startedForResult() {
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// Clearing means a later getNextStartedActivity sees only what starts after this point.
		shadowOf(home).clearNextStartedActivities();
		return started;
	}

	private String string(int id) {
		return home.getString(id);
	}

	@Test
	public void startShowsLogoAndButtonsPoppingIn() {
		for (int id : new int[] { R.id.image_logo, R.id.button_camera, R.id.button_gallery, R.id.button_more_apps }) {
			View view = home.findViewById(id);
			assertEquals(View.VISIBLE, view.getVisibility());
			// Each of the four views has an animation set.
			assertNotNull(view.getAnimation());
		}
	}

	@Test
	public void cameraCapturesToANewFileThenOpensEditor() {
		click(R.id.button_camera);
		// Without the camera feature, the button shows a toast and starts nothing.
		assertEquals(string(R.string.noCamera), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// The host hands the camera a media Uri for the file.
		Robolectric.setupContentProvider(FilesProvider.class, "media");
		click(R.id.button_camera);
		// With the feature, the capture is started for result with code 0 and an output Uri whose
		// path is a new .jpg in the public Pictures folder.
		IntentForResult capture = startedForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(0, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
		assertTrue(photo.getName().endsWith(".jpg"));

		// The system may drop Home while the camera is in front, and make it anew for the result.
		home = controller.recreate().get();
		// A result for code 0 with no data: the new instance still saves, scans and opens that
		// same path, so the path has to outlast the recreate.
		shadowOf(home).callOnActivityResult(0, Activity.RESULT_OK, null);
		assertEquals(string(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
		// The first broadcast is the media scan of the photo file.
		Intent scan = shadowOf(home.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(photo), scan.getData());
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
		assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
		assertEquals(0, editor.getIntExtra("requestCode", -1));
	}

	@Test
	public void galleryPicksAPictureAndOpensEditorButNotForAUrl() {
		click(R.id.button_gallery);
		// Until storage is mounted, gallery shows a dialog ending in the storage state, removed
		// here, and starts nothing.
		assertEquals(string(R.string.external_storage_message) + Environment.MEDIA_REMOVED,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(home).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.button_gallery);
		IntentForResult pick = startedForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1, pick.requestCode);

		Robolectric.setupContentProvider(FilesProvider.class, "gallery");
		Uri picture = Uri.parse("content://gallery/sdcard/photo.jpg");
		// Delivered as the result of that pick; FilesProvider maps the Uri to /sdcard/photo.jpg,
		// which Editor gets along with code 1 and the Uri itself.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
		assertEquals("/sdcard/photo.jpg", editor.getStringExtra("selectedImagePath"));
		assertEquals(1, editor.getIntExtra("requestCode", -1));
		assertEquals(picture, editor.getParcelableExtra("imageUri"));

		click(R.id.button_gallery);
		pick = startedForResult();
		// A picked path such as /http/photo.jpg is refused with a toast and opens no Editor.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/http/photo.jpg")));
		assertEquals(string(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void moreAppsOpensTheStoreOnlineAndToastsOffline() {
		click(R.id.button_more_apps);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store search Uri is built from the moreAppsNalog string.
		assertEquals("market://search?q=pub:" + string(R.string.moreAppsNalog), store.getDataString());

		// With no active network, the button shows a toast and opens no store.
		shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(R.id.button_more_apps);
		assertEquals(string(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void backLeavesHome() {
		home.onBackPressed();
		// Back finishes Home with no prompt.
		assertTrue(home.isFinishing());
	}
}
