/*
 * Robolectric tests that open Editor with the extras Home sends, drive it through clicks,
 * synthetic touches, sensor events and dialog buttons, and then check views, Editor's static
 * sticker list and started intents. Test photos are JPEGs whose halves differ in colour, so size
 * and rotation can be read back from the shown bitmap. Each helper that clicks idles the main
 * looper, so work the app posts runs before the next assertion. Every opened Editor is kept in
 * opened and torn down after the test, which matters because several tests open more than one
 * screen. Sizes such as 470 are what the tests expect on the screen they run with.
 */
package com.alvilio.photo.corner.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvilio.photo.corner.CustomComponents.HorizontalListView;
import com.alvilio.photo.corner.CustomComponents.StickerImage;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Filled by open(); closeEditors walks it after each test so every Editor goes through pause,
	 * stop and destroy, including ones a test has already finished.
	 */
	private List<ActivityController<Editor>> opened = new ArrayList<ActivityController<Editor>>();

	@After
	public void closeEditors() {
		for (ActivityController<Editor> editor : opened)
			editor.pause().stop().destroy();
	}

	/** A JPEG with a red top half and a blue bottom half, and the given EXIF orientation. */
	static File picture(int width, int height, int orientation) throws IOException {
		// Blue everywhere first, then the top height / 2 rows are painted red: for 300 x 600 that
		// is rows 0 to 299.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		for (int y = 0; y < height / 2; y++)
			for (int x = 0; x < width; x++)
				bitmap.setPixel(x, y, Color.RED);
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG is lossy, so tests compare colours through dominant() rather than by exact
			// pixel values.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The orientation tag goes into the file after compressing, since Bitmap.compress writes
		// no EXIF; saveAttributes rewrites the file with it.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	/** Opens Editor with the extras Home puts: a camera file (0) or a gallery Uri (1). */
	Editor open(File picture, int requestCode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Editor.class)
				.putExtra("selectedImagePath", picture.getPath()).putExtra("requestCode", requestCode);
		if (requestCode == 1)
			intent.putExtra("imageUri", Uri.parse("content://gallery" + picture.getPath()));
		// setup() takes the activity through create, start and resume, so the photo and lists are
		// in place when it returns.
		ActivityController<Editor> controller = Robolectric.buildActivity(Editor.class, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	Editor openTall() throws IOException {
		// 300 x 600 with normal orientation: a tall photo, shown in the portrait layout.
		return open(picture(300, 600, ExifInterface.ORIENTATION_NORMAL), 0);
	}

	static Bitmap shown(Editor editor) {
		// Reads the bitmap Editor put in the photo view; the view must hold a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView_photo)).getDrawable()).getBitmap();
	}

	/** The shown photo fills the portrait screen's height, its red half turned to the right. */
	static void assertShownTallAndTurned(Editor editor) {
		assertTrue(editor.findViewById(R.id.listViewEffects) instanceof HorizontalListView);
		Bitmap bitmap = shown(editor);
		// A 600 x 300 picture tagged ROTATE_90 becomes 300 x 600; fitted to 470 high, it is 235
		// wide. Row 235 is its middle, and the samples sit 10 pixels in from each side.
		assertEquals(470, bitmap.getHeight());
		assertEquals(235, bitmap.getWidth());
		assertEquals(Color.RED, dominant(bitmap.getPixel(bitmap.getWidth() - 10, 235)));
		assertEquals(Color.BLUE, dominant(bitmap.getPixel(10, 235)));
	}

	static int dominant(int pixel) {
		// Comparing only red and blue is enough, as the test pictures hold just those two colours
		// plus JPEG noise.
		return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
	}

	static void click(Editor editor, int id) {
		editor.findViewById(id).performClick();
		// Runs what the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch event on the photo and stickers area, at x, y of the photo. */
	static void touch(Editor editor, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sent to the container rather than to a sticker, so it reaches the children the way a
		// real touch does: topmost first, and a StickerImage that declines the touch passes it on
		// to the one below.
		editor.findViewById(R.id.relative_layout_for_stickersAndPhoto)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Two fingers on the photo, spread apart around x, y. */
	static void fingers(Editor editor, int action, float x, float y, float spread) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			properties[i].id = i;
			coords[i].x = x + (i == 0 ? -spread : spread);
			coords[i].y = y;
		}
		// Both pointers are down, with ids 0 and 1 at x - spread and x + spread, so their gap is 2
		// x spread: a spread of 10 gives 20 and a spread of 20 gives 40, a scale of 2.
		editor.findViewById(R.id.relative_layout_for_stickersAndPhoto)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void drag(Editor editor, float fromX, float fromY, float toX, float toY) {
		touch(editor, MotionEvent.ACTION_DOWN, fromX, fromY);
		// A single MOVE, so the whole offset is applied in one step.
		touch(editor, MotionEvent.ACTION_MOVE, toX, toY);
		touch(editor, MotionEvent.ACTION_UP, toX, toY);
	}

	/** Taps the item at position of the shown sticker list, as a user would. */
	static void tapItem(Editor editor, int position) {
		View list = editor.findViewById(R.id.listViewEffects);
		// The wide layout uses a ListView, which takes performItemClick directly; the tall one
		// uses HorizontalListView, which clicks only on a real DOWN and UP at the same x, within
		// touch slop.
		if (list instanceof ListView) {
			((ListView) list).performItemClick(((ListView) list).getChildAt(position), position, position);
		} else {
			View item = ((ViewGroup) list).getChildAt(position);
			long now = SystemClock.uptimeMillis();
			// The centre of the item in list coordinates, which HorizontalListView compares
			// against child bounds; it never checks y.
			float x = item.getLeft() + item.getWidth() / 2;
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds the first txt sticker; it lies at the photo's top left corner, 64 x 64. */
	static StickerImage addSticker(Editor editor) {
		click(editor, R.id.button_txt);
		tapItem(editor, 0);
		ViewGroup stickers = editor.findViewById(R.id.relative_layout_for_stickers);
		// The newest sticker is the last child, the one drawn on top.
		return (StickerImage) stickers.getChildAt(stickers.getChildCount() - 1);
	}

	static String dialogMessage() {
		// Returns whichever dialog was shown last, so a test must trigger the one it checks just
		// before.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void answer(int button) {
		// AlertDialog runs the button's handler through a posted message, so the looper is idled
		// for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cameraPhotoOpensInTheLayoutOfItsShapeScaledAndTurned() throws IOException {
		Editor tall = openTall();
		// A tall photo gets the portrait layout with the sideways sticker list.
		assertTrue(tall.findViewById(R.id.listViewEffects) instanceof HorizontalListView);
		assertEquals(470, shown(tall).getHeight());

		Editor wide = open(picture(600, 300, ExifInterface.ORIENTATION_NORMAL), 0);
		// A wide photo gets the layout with a ListView and asks for landscape; there the 470 limit
		// applies to the width.
		assertTrue(wide.findViewById(R.id.listViewEffects) instanceof ListView);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wide.getRequestedOrientation());
		assertEquals(470, shown(wide).getWidth());

		// The EXIF tag wins over the stored shape: this wide file is shown tall and turned.
		assertShownTallAndTurned(open(picture(600, 300, ExifInterface.ORIENTATION_ROTATE_90), 0));
	}

	@Test
	public void galleryPhotoIsReadThroughItsUri() throws IOException {
		// Registers FilesProvider as gallery so the imageUri that open() adds can be read.
		Robolectric.setupContentProvider(FilesProvider.class, "gallery");
		assertShownTallAndTurned(open(picture(600, 300, ExifInterface.ORIENTATION_ROTATE_90), 1));
	}

	@Test
	public void tutorialShowsOnTheFirstOpeningOnly() throws IOException {
		Editor editor = openTall();
		ViewPager pager = editor.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tutorial_LinearLayout).getVisibility());
		assertEquals(7, pager.getAdapter().getCount());
		Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(pager.getChildCount() - 1)
				.findViewById(R.id.tutorialPage)).getDrawable()).getBitmap();
		// One pixel is enough to tell which drawable the page holds.
		assertEquals(BitmapFactory.decodeResource(editor.getResources(), R.drawable.tutorial_1).getPixel(0, 0), page.getPixel(0, 0));
		// Tapping the tutorial hides it.
		click(editor, R.id.tutorial_LinearLayout);
		assertEquals(View.GONE, editor.findViewById(R.id.tutorial_LinearLayout).getVisibility());

		// Cleared preferences make the next Editor see a first opening again.
		editor.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
		editor = openTall();
		pager = editor.findViewById(R.id.pager);
		// A tap on the first page does not close the tutorial.
		pager.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tutorial_LinearLayout).getVisibility());
		// The pager makes the 7th page beside the 6th, and none when it comes back to the 7th.
		CirclePageIndicator indicator = editor.findViewById(R.id.indicator);
		indicator.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.tutorial_LinearLayout).getVisibility());
		for (int item : new int[] { 6, 5, 6 }) {
			indicator.setCurrentItem(item);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(6, pager.getCurrentItem());
		// Only now, back on the last page, does a tap close it.
		pager.getChildAt(0).performClick();
		assertEquals(View.GONE, editor.findViewById(R.id.tutorial_LinearLayout).getVisibility());

		// The stored flag keeps the tutorial from showing on a third screen.
		assertEquals(View.GONE, openTall().findViewById(R.id.tutorial_LinearLayout).getVisibility());
	}

	@Test
	public void categoryButtonsShowTheirListsAsARadioGroup() throws IOException {
		Editor editor = openTall();
		// One list is shared by all three buttons; each button swaps in an adapter whose size
		// comes from a string resource.
		AdapterView<?> list = editor.findViewById(R.id.listViewEffects);
		int[] buttons = { R.id.button_txt, R.id.button_fx, R.id.button_deco };
		int[] counts = { R.string.categoryOneNumberOfStickers, R.string.categoryTwoNumberOfStickers,
				R.string.categoryThreeNumberOfStickers };
		for (int i = 0; i < 3; i++) {
			click(editor, buttons[i]);
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(Integer.parseInt(editor.getString(counts[i])), list.getAdapter().getCount());
			// Exactly the pressed button ends up selected.
			for (int j = 0; j < 3; j++)
				assertEquals(i == j, editor.findViewById(buttons[j]).isSelected());
		}
		// Pressing the selected button again hides the list and unselects the button.
		click(editor, R.id.button_deco);
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(editor.findViewById(R.id.button_deco).isSelected());
	}

	@Test
	public void stickersAreAddedSelectedMovedAndReleased() throws IOException {
		Editor editor = openTall();
		StickerImage sticker = addSticker(editor);
		// _ViewsArray is static on Editor, so index 0 here means this screen's list started empty.
		assertSame(sticker, Editor._ViewsArray.get(0));
		assertEquals(View.GONE, editor.findViewById(R.id.listViewEffects).getVisibility());

		// The sticker lies at 0..64 on both axes, so 30,30 hits it; moving to 130,80 translates it
		// by 100,50.
		drag(editor, 30, 30, 130, 80);
		assertEquals(0, editor.getmCurrentView());
		float[] values = new float[9];
		sticker.getImageMatrix().getValues(values);
		assertEquals(100, values[Matrix.MTRANS_X], 0.5);
		assertEquals(50, values[Matrix.MTRANS_Y], 0.5);

		// The sticker now covers 100..164 by 50..114, so 30,30 misses it: the sticker unselects
		// and Editor's current view becomes -1.
		touch(editor, MotionEvent.ACTION_DOWN, 30, 30);
		assertEquals(-1, editor.getmCurrentView());

		// 122,82 is inside the moved sticker. The second pointer goes down as pointer index 1,
		// with fingers at 122 and 142, a gap of 20; the move spreads them to 112 and 152, a gap of
		// 40.
		touch(editor, MotionEvent.ACTION_DOWN, 122, 82);
		fingers(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 132, 82, 10);
		fingers(editor, MotionEvent.ACTION_MOVE, 132, 82, 20);
		sticker.getImageMatrix().getValues(values);
		assertEquals(2, values[Matrix.MSCALE_X], 0.01);

		// The landscape layout can add stickers too.
		Editor wide = open(picture(600, 300, ExifInterface.ORIENTATION_NORMAL), 0);
		assertTrue(addSticker(wide) instanceof StickerImage);
	}

	@Test
	public void deleteRemovesTheSelectedStickerAndRenumbersTheRest() throws IOException {
		addSticker(openTall());
		// A new screen holds none of an earlier one's stickers.
		Editor editor = openTall();
		click(editor, R.id.button_deletePicture);
		assertEquals(editor.getString(R.string.no_stickers), dialogMessage());

		addSticker(editor);
		StickerImage second = addSticker(editor);
		// Two stickers, neither touched since being added: the delete button asks for a selection.
		click(editor, R.id.button_deletePicture);
		assertEquals(editor.getString(R.string.sticker_not_selected), dialogMessage());

		// Both stickers start at the top left; the drag reaches the second, which is on top, and
		// moves it to 100..164. The touch at 30,30 then selects the first.
		drag(editor, 30, 30, 130, 30);
		touch(editor, MotionEvent.ACTION_DOWN, 30, 30);
		click(editor, R.id.button_deletePicture);
		// Deleting the first leaves the second at index 0, and touching it reports 0 as the
		// current view.
		assertEquals(1, Editor._ViewsArray.size());
		assertSame(second, Editor._ViewsArray.get(0));
		touch(editor, MotionEvent.ACTION_DOWN, 130, 30);
		assertEquals(0, editor.getmCurrentView());
	}

	@Test
	public void bringToFrontRaisesTheSelectedSticker() throws IOException {
		Editor editor = openTall();
		StickerImage first = addSticker(editor);
		addSticker(editor);
		click(editor, R.id.button_bringToFront);
		assertEquals(editor.getString(R.string.sticker_not_selected_for_bringfront), dialogMessage());

		// Moves the top sticker to 40..104, so 10,30 hits only the first, which is then selected.
		drag(editor, 30, 30, 70, 30);
		touch(editor, MotionEvent.ACTION_DOWN, 10, 30);
		click(editor, R.id.button_bringToFront);
		ViewGroup stickers = editor.findViewById(R.id.relative_layout_for_stickers);
		// Brought to the front, the first is now the last of two children.
		assertSame(first, stickers.getChildAt(1));
	}

	@Test
	public void flipTurnsTheSelectedStickerOverAndBack() throws IOException {
		Editor editor = openTall();
		StickerImage sticker = addSticker(editor);
		click(editor, R.id.button_flip);
		assertEquals(editor.getString(R.string.sticker_not_selected_for_flip), dialogMessage());

		// Touching the sticker selects it before flipping.
		touch(editor, MotionEvent.ACTION_DOWN, 30, 30);
		click(editor, R.id.button_flip);
		assertTrue(sticker.getFlipped());
		click(editor, R.id.button_flip);
		assertFalse(sticker.getFlipped());
	}

	@Test
	public void saveWritesThePictureIntoTheAlbum() throws IOException {
		Editor editor = openTall();
		addSticker(editor);
		click(editor, R.id.button_savePicture);
		// The picture is saved into an album folder named by albumName under the public Pictures
		// folder: one file, the size of the shown photo, 235 x 470.
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				editor.getString(R.string.albumName));
		File[] saved = album.listFiles();
		assertEquals(1, saved.length);
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(235, picture.getWidth());
		assertEquals(470, picture.getHeight());
		assertEquals(editor.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheInsertedPictureThroughAChooser() throws IOException {
		Robolectric.setupContentProvider(FilesProvider.class, "media");
		Editor editor = openTall();
		click(editor, R.id.button_sharePicture);
		IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The chooser is started for result with code 3 and wraps the send intent holding that
		// Uri; decoding its path gives the 470-high photo.
		assertEquals(3, chooser.requestCode);
		Uri picture = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("media", picture.getAuthority());
		assertEquals(470, BitmapFactory.decodeFile(picture.getPath()).getHeight());
	}

	@Test
	public void shakeAsksToClearAllStickers() throws Exception {
		// Added before Editor opens, so the Editor has an accelerometer to listen to.
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Editor editor = openTall();
		addSticker(editor);
		// Three readings a quarter second apart, too slow to count as a shake.
		for (float x : new float[] { 20, 0, 20 }) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build());
			Thread.sleep(250); // the shake detector reads the real clock
		}
		assertNull("too slow for a shake", ShadowAlertDialog.getLatestAlertDialog());
		// Four readings sent back to back count as a shake. Running this twice checks that a
		// second shake asks again after the first dialog has closed and all stickers are gone.
		for (int i = 0; i < 2; i++) {
			for (float x : new float[] { 0, 20, 0, 20 })
				shadowOf(sensors).sendSensorEventToListeners(
						SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build());
			assertEquals(editor.getString(R.string.clearAll), dialogMessage());
			answer(AlertDialog.BUTTON_POSITIVE);
			// Yes removed every sticker view.
			assertEquals(0, ((ViewGroup) editor.findViewById(R.id.relative_layout_for_stickers)).getChildCount());
			addSticker(editor);
		}
	}

	/** Draws the photo view as a frame before the screen's teardown would. */
	static void redrawPhoto(Editor editor) {
		editor.findViewById(R.id.imageView_photo).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void backAsksBeforeLeavingUnsavedChanges() throws IOException {
		Editor editor = openTall();
		addSticker(editor);
		editor.onBackPressed();
		assertEquals(editor.getString(R.string.leave_without_saving), dialogMessage());
		// Yes on the unsaved prompt finishes the screen.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		redrawPhoto(editor);

		Editor saved = openTall();
		addSticker(saved);
		click(saved, R.id.button_savePicture);
		// After a save, back finishes at once with no prompt.
		saved.onBackPressed();
		assertTrue(saved.isFinishing());
		redrawPhoto(saved);
	}

	@Test
	public void shareViaAimsAChooserAtTheMatchingApp() throws IOException {
		Editor editor = openTall();
		// An app resolved for ACTION_SEND of image/jpeg.
		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.packageName = "com.example.chat";
		chat.activityInfo.name = "com.example.chat.Share";
		shadowOf(editor.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/jpeg"), chat);
		// "chat" is matched against the resolved app, so the chooser wraps a send aimed at its
		// package, with the file as stream and the given text.
		editor.shareVia("chat", "/sdcard/photo.jpg", "look");
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.chat", share.getPackage());
		assertEquals(Uri.fromFile(new File("/sdcard/photo.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("look", share.getStringExtra(Intent.EXTRA_TEXT));

		editor.shareVia("mail", "/sdcard/photo.jpg", "look");
		// No resolved app matches "mail", so nothing is started.
		assertNull(shadowOf(editor).getNextStartedActivity());
	}
}
