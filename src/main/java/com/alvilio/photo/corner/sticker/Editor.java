/*
 * Shows a photo passed in by the caller, scaled to fit the screen, and lets the user lay stickers
 * over it, then flip them, bring them to the front, delete them, and save or share the composed
 * layout. onCreate reads the image path from the intent. It picks a portrait or landscape layout
 * from the image's bounds and EXIF orientation, and stores the screen size with width and height
 * swapped to match that layout. It then decodes a downsampled, rotated and scaled bitmap into
 * scaledPhoto before wiring up the views. Stickers live in the static _ViewsArray and
 * StickersLayout: _ViewsCount tracks how many there are, _CurrentView holds the selected index (or
 * -1 for none), and _DecorationsSaved records unsaved changes, which the back key checks.
 * Accelerometer readings feed a shake counter whose callback offers to clear all stickers.
 */
package com.alvilio.photo.corner.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.alvilio.photo.corner.CustomComponents.CustomDialog;
import com.alvilio.photo.corner.CustomComponents.CustomDialogClearAll;
import com.alvilio.photo.corner.CustomComponents.CustomDialogOk;
import com.alvilio.photo.corner.CustomComponents.HorizontalListView;
import com.alvilio.photo.corner.CustomComponents.ShakeDetector;
import com.alvilio.photo.corner.CustomComponents.StickerImage;
import com.alvilio.photo.corner.CustomComponents.TutorialAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own handler for button clicks, container touches, sticker-list picks, the
 * leave-without-saving dialog and accelerometer events, so most behaviour is dispatched from
 * onClick by view id.
 */
public class Editor extends CMSActivity implements
		SensorEventListener, View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, CustomDialog.CustomDialogInterface {

	// _NONE = 0, the image is not touched; _FRAME = 3, touched on the image or
	// icon in editor view; _SCROLL = 4, image is scrolling; _DRAG = 5, image is
	// dragging;
	static final int NONE = 0;
	static final int FRAME = 3;
	static final int SCROLL = 4;
	static final int DRAG = 5;
	/**
	 * Moves from NONE to FRAME or DRAG on ACTION_DOWN in onTouch, from FRAME to SCROLL on a move,
	 * and back to NONE on ACTION_UP.
	 */
	int mode = NONE;
	private ImageView _Photo;
	private RelativeLayout _ContainerLayout;
	/**
	 * Parent of every sticker view. It is static so that static helpers such as deleteAllStickers
	 * can reach it without an instance.
	 */
	private static RelativeLayout StickersLayout;

	private static HorizontalListView _HorizontalListViewStickers;
	private static ListView _ListViewStickers;

	private static ImageView _EffectsButton;
	private static ImageView _TextButton;
	private static ImageView _DecoButton;

	private ImageView _SaveButton;
	private ImageView _SharePictureButton;

	private static ImageView _DeleteItemButton;
	private static ImageView _BringToFrontButton;
	private static ImageView _FlipSticker;

	private static RelativeLayout TutorialLayout;

	private TutorialAdapter _Adapter;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	Point start = new Point();
	/**
	 * Screen size in the orientation of the chosen layout: width ≤ height in portrait and width ≥
	 * height in landscape. It is the target for both sampling and scaling, so a 1080x1920 display
	 * in landscape is stored as 1920 wide and 1080 high.
	 */
	public static int _Scrheight = 0;
	public static int _Scrwidth = 0;
	/**
	 * Scaling case 1 to 5 picked from the rotated bitmap's size. It keeps its previous value (0 on
	 * a new instance) when no case matches, which sends calculateFactor to its default branch.
	 */
	private int _Case;
	public int _IsLandscape;
	/**
	 * Set false by every sticker change and true after a save or in onCreate. onBackPressed shows
	 * the leave dialog only while it is false.
	 */
	public static boolean _DecorationsSaved = true;

	private Bitmap scaledPhoto;

	private String _SelectedImagePath;

	private static Editor _Editor;
	private static LinearLayout _CategoriesLayout;
	/**
	 * Set to 3 before a share chooser starts, so onActivityResult can recognise the return. The
	 * local variable of the same name in onCreate shadows it.
	 */
	public static int requestCode = 0;

	/**
	 * Must stay equal to _ViewsArray.size(), because onItemClick gives each new sticker this
	 * number as its index.
	 */
	private static int _ViewsCount = 0;
	/**
	 * Index into _ViewsArray of the selected sticker, or -1 when none is selected. Delete,
	 * bring-to-front and flip act on it.
	 */
	private static int _CurrentView = 0;
	private static int _Orientation = 0;
	public static ArrayList<View> _ViewsArray = new ArrayList<View>();
	public static int _IdOfSelectedView = 0;
	/**
	 * onShake shows the clear-all dialog only while this is true, and sets it false after showing
	 * the dialog.
	 */
	public static boolean _Shaked = true;
	/**
	 * True while the categories panel should reappear on back. onBackPressed and
	 * setStickersListGone read it to restore the deco button and panel.
	 */
	public static boolean _CategoriesLayoutOn = false;

	/**
	 * Shake thresholds: the change in the summed axes must exceed 10 m/s², at least 3 such changes
	 * must occur, gaps between changes must be under 200 ms, and the whole run must be under 400
	 * ms.
	 */
	private static final int MIN_FORCE = 10;
	private static final int MIN_DIRECTION_CHANGE = 3;
	private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * A separate Editor instance that onResume registers with the sensor manager. Its own
	 * onSensorChanged and shake fields do the detection, and the anonymous listener set in
	 * onCreate becomes its mShakeListener.
	 */
	private Editor mSensorListener;
	private OnShakeListener mShakeListener;
	private ShakeDetector mShakeDetector;
	/**
	 * Start of the current run of counted changes; 0 means no run is in progress.
	 */
	private long mFirstDirectionChangeTime = 0;
	private long mLastDirectionChangeTime;
	private int mDirectionChangeCount = 0;
	/**
	 * Axis values from the last counted change, compared against each new reading; reset to 0
	 * between runs.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	public boolean _ShareOn = false;

	ViewPager pager;

	/**
	 * Pixel size of scaledPhoto, set each time a photo is decoded.
	 */
	public int canvasWidth, canvasHeight;
	public boolean _StateShown;

	private Animation _AnimationPop1, _AnimationPop2, _AnimationPop3;
	private Animation _AnimationPopDown1, _AnimationPopDown2, _AnimationPopDown3;

	CirclePageIndicator indicator;

	/**
	 * Resource string of the open category. onItemClick joins it with the 1-based position, so the
	 * third item becomes "<id>_3".
	 */
	String _SelectedCategoryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		Intent intent = getIntent();
		// A missing extra counts as 1. Value 1 decodes from the "imageUri" extra through
		// readImageFromGalleryOrCamera, and 0 decodes from the path through displayPhoto.
		int requestCode = intent.getIntExtra("requestCode", 1);

		if (requestCode == 1) {
			_SelectedImagePath = intent.getStringExtra("selectedImagePath");
			Uri uri = intent.getParcelableExtra("imageUri");

			// Must run before setContentView, because _IsLandscape chooses which layout file is
			// inflated.
			IsLandscape(Uri.fromFile(new File(_SelectedImagePath)));

			if (_IsLandscape == 0) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.activity_editor_layout);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(
						displaymetrics);
				set_Scrheight(displaymetrics.heightPixels);
				set_Scrwidth(displaymetrics.widthPixels);

				// If the display still reports the other orientation, width and height are swapped
				// so the stored width is the shorter side in portrait. For example, 1920x1080 is
				// stored as 1080 wide and 1920 high.
				if (get_Scrwidth() > get_Scrheight()) {
					int p = get_Scrwidth();
					set_Scrwidth(get_Scrheight());
					set_Scrheight(p);
				}

			} else if (_IsLandscape == 1) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(R.layout.activity_editor_layout_landscape);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(
						displaymetrics);
				set_Scrheight(displaymetrics.heightPixels);
				set_Scrwidth(displaymetrics.widthPixels);

				if (get_Scrwidth() < get_Scrheight()) {
					int p = get_Scrwidth();
					set_Scrwidth(get_Scrheight());
					set_Scrheight(p);
				}

			}
			// Decoding reads the stored screen size, so it must come after the metrics are
			// recorded.
			readImageFromGalleryOrCamera(uri);
		} else if (requestCode == 0) {
			_SelectedImagePath = intent.getStringExtra("selectedImagePath");

			IsLandscape(Uri.fromFile(new File(_SelectedImagePath)));

			if (_IsLandscape == 0) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.activity_editor_layout);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(
						displaymetrics);
				set_Scrheight(displaymetrics.heightPixels);
				set_Scrwidth(displaymetrics.widthPixels);

				if (get_Scrwidth() > get_Scrheight()) {
					int p = get_Scrwidth();
					set_Scrwidth(get_Scrheight());
					set_Scrheight(p);
				}
			} else if (_IsLandscape == 1) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(R.layout.activity_editor_layout_landscape);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(
						displaymetrics);
				set_Scrheight(displaymetrics.heightPixels);
				set_Scrwidth(displaymetrics.widthPixels);

				if (get_Scrwidth() < get_Scrheight()) {
					int p = get_Scrwidth();
					set_Scrwidth(get_Scrheight());
					set_Scrheight(p);
				}
			}

			displayPhoto();
		}

		// Static handle to the live activity, passed to new stickers and used by the shake
		// callback to own its dialog.
		_Editor = this;
		// The statics outlive a screen: this one starts with no stickers, none selected and
		// nothing unsaved.
		_ViewsArray.clear();
		_ViewsCount = 0;
		_CurrentView = -1;
		_DecorationsSaved = true;

		// Finds views in the layout inflated above, so it cannot run before setContentView.
		initLayouts();

		SharedPreferences.Editor UsersPref = getPreferences(MODE_PRIVATE)
				.edit();
		// Written after initLayouts has read the flag, so the tutorial pager appears only on the
		// first opening that finds the flag still at 0.
		UsersPref.putInt("first-start", 1);
		UsersPref.commit();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		mSensorListener = new Editor();
		mSensorListener
				.setOnShakeListener(new Editor.OnShakeListener() {
					@Override
					public void onShake() {
						// Nothing happens when there are no stickers, or after one shake dialog
						// has already been shown.
						if (_Shaked && _ViewsArray.size() > 0) {
							CustomDialogClearAll cdd = new CustomDialogClearAll(
									_Editor,
									getString(R.string.clearAll));
							cdd.show();
							_Shaked = false;
						}
					}
				});
		// _Photo is found in initLayouts and scaledPhoto is built during decoding, so this must
		// follow both.
		_Photo.setImageBitmap(scaledPhoto);

		StickersLayout = (RelativeLayout) findViewById(R.id.relative_layout_for_stickers);
		// Raised above its siblings so stickers draw over the photo in the shared container.
		StickersLayout.bringToFront();
	}

	private void initLayouts() {

		_AnimationPop1 = AnimationUtils.loadAnimation(this,
				R.anim.animation_pop_from_zero);
		_AnimationPop2 = AnimationUtils.loadAnimation(this,
				R.anim.animation_pop_from_zero);
		_AnimationPop3 = AnimationUtils.loadAnimation(this,
				R.anim.animation_pop_from_zero);

		_AnimationPopDown1 = AnimationUtils.loadAnimation(this,
				R.anim.animation_pop_down);
		_AnimationPopDown2 = AnimationUtils.loadAnimation(this,
				R.anim.animation_pop_down);
		_AnimationPopDown3 = AnimationUtils.loadAnimation(this,
				R.anim.animation_pop_down);

		TutorialLayout = (RelativeLayout) findViewById(R.id.tutorial_LinearLayout);
		TutorialLayout.setOnClickListener(this);

		_Photo = (ImageView) findViewById(R.id.imageView_photo);

		// The listViewEffects id may resolve to a ListView or a HorizontalListView, so only the
		// matching static field is set. setStickersListGone and setStickersListShows make the same
		// check.
		if (findViewById(R.id.listViewEffects) instanceof ListView) {
			Log.v("CLICK_TEST_EFF", "USAO JE U LIST VIEW!!!");
			_ListViewStickers = (ListView) findViewById(R.id.listViewEffects);
			_ListViewStickers.setOnItemClickListener(this);

		} else {
			Log.v("CLICK_TEST_EFF", "USAO JE U HORIZONTAL VIEW!!!");
			_HorizontalListViewStickers = (HorizontalListView) findViewById(R.id.listViewEffects);
			_HorizontalListViewStickers.setOnItemClickListener(this);

		}

		_SaveButton = (ImageView) findViewById(R.id.button_savePicture);
		_SharePictureButton = (ImageView) findViewById(R.id.button_sharePicture);

		_DecoButton = (ImageView) findViewById(R.id.button_deco);
		_TextButton = (ImageView) findViewById(R.id.button_txt);
		_EffectsButton = (ImageView) findViewById(R.id.button_fx);

		_DeleteItemButton = (ImageView) findViewById(R.id.button_deletePicture);
		_BringToFrontButton = (ImageView) findViewById(R.id.button_bringToFront);
		_FlipSticker = (ImageView) findViewById(R.id.button_flip);

		int firstStart = this.getPreferences(MODE_PRIVATE).getInt(
				"first-start", 0);

		// The tutorial pager and its indicator are set up only while the "first-start" preference
		// is still 0.
		if (firstStart == 0) {
			pager = (ViewPager) findViewById(R.id.pager);
			_Adapter = new TutorialAdapter(this);
			pager.setAdapter(_Adapter);
			indicator = (CirclePageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			TutorialLayout.setVisibility(View.VISIBLE);
			Log.v("TEST_TEST", "pager = " + pager);
			Log.v("TEST_TEST", "_Adapter = " + _Adapter);
		}

		_CategoriesLayout = (LinearLayout) findViewById(R.id.categories_linearLayout);

		_SaveButton.setOnClickListener(this);
		_SharePictureButton.setOnClickListener(this);
		_DecoButton.setOnClickListener(this);
		_TextButton.setOnClickListener(this);
		_EffectsButton.setOnClickListener(this);

		_DeleteItemButton.setOnClickListener(this);
		_BringToFrontButton.setOnClickListener(this);
		_FlipSticker.setOnClickListener(this);

		_ContainerLayout = (RelativeLayout) findViewById(R.id.relative_layout_for_stickersAndPhoto);
		// Touches on the empty container reach onTouch, which closes the sticker panels and clears
		// the selection.
		_ContainerLayout.setOnTouchListener(this);

	}

	// Get and Set Current View ID ( one selected )
	public int getmCurrentView() {
		return _CurrentView;
	}

	public void setmCurrentView(int mCurrentView) {
		Editor._CurrentView = mCurrentView;
	}

	/**
	 * Sets _IsLandscape to 0 for the portrait layout or 1 for landscape, judged from stored bounds
	 * plus EXIF orientation. If reading EXIF fails, it keeps its earlier value, which starts at 0.
	 */
	void IsLandscape(Uri uri) {
		ExifInterface EI;
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		try {
			// EXIF comes from the path while the bounds come from the uri; in onCreate both refer
			// to the same file.
			EI = new ExifInterface(_SelectedImagePath);
			String orientString = EI
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation = orientString != null ? Integer
					.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

			try (InputStream in = getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// EXIF 6 and 8 mean a quarter turn, so a wide stored image is shown tall and a tall one
			// wide. Square images count as portrait as well.
			if (bmpFactoryOptions.outHeight <= bmpFactoryOptions.outWidth
					&& (orientation == ExifInterface.ORIENTATION_ROTATE_90
							|| orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
				// Worked cases: 4000x3000 stored with EXIF rotate 90 gives 0, 3000x4000 normal
				// gives 0, 4000x3000 normal gives 1, and 3000x4000 with rotate 270 falls through
				// to 1.
				_IsLandscape = 0;
			} else if (bmpFactoryOptions.outHeight >= bmpFactoryOptions.outWidth
					&& orientation != ExifInterface.ORIENTATION_ROTATE_90
					&& orientation != ExifInterface.ORIENTATION_ROTATE_270) {
				_IsLandscape = 0;
			} else {
				_IsLandscape = 1;
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Decodes the photo downsampled, rotates it by its EXIF angle, scales it to fit the stored
	 * screen size, and keeps the result in scaledPhoto and canvasWidth/canvasHeight.
	 */
	void readImageFromGalleryOrCamera(Uri uri) {

		Bitmap newbmp;
		Bitmap bmp = returnScaledResource(uri);
		float factor = 0;
		// The angle is read from _SelectedImagePath, not from uri.
		int rotationAngle = checkRotationAngle(_SelectedImagePath);
		// savedMatrix is never changed in this class, so this starts the matrix from identity.
		matrix.set(savedMatrix);

		float h = bmp.getHeight();
		float w = bmp.getWidth();

		float W = get_Scrwidth();
		float H = get_Scrheight();

		float centarW = W / 2 - Math.abs((W - w) / 2);
		float centarH = H / 2 - Math.abs((H - h) / 2);

		if (rotationAngle != 0) {
			matrix.postRotate(rotationAngle, centarW, centarH);
		}

		// After a 90 or 270 degree turn the new bitmap has width and height swapped, so the case
		// checks below see the displayed shape.
		newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				matrix, true);

		// KEJS ZA VISE OPCIJA ZA POVECAVANJE

		if (newbmp.getWidth() == newbmp.getHeight()) {
			_Case = 1;
		}
		if (newbmp.getWidth() > get_Scrwidth()
				&& newbmp.getHeight() == get_Scrheight()) {
			_Case = 2;
		}
		if (newbmp.getWidth() <= get_Scrwidth()
				&& newbmp.getHeight() == get_Scrheight()) {
			_Case = 3;
		}
		if (newbmp.getWidth() == get_Scrwidth()
				&& newbmp.getHeight() > get_Scrheight()) {
			_Case = 4;
		}
		if (newbmp.getWidth() == get_Scrwidth()
				&& newbmp.getHeight() <= get_Scrheight()) {
			_Case = 5;
		}

		factor = calculateFactor(_Case, newbmp);

		matrix.reset();
		matrix.postScale(factor, factor);

		// The uniform scale keeps the aspect ratio, so one side matches the screen or the bitmap
		// stays as decoded.
		scaledPhoto = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix, true);

		canvasWidth = scaledPhoto.getWidth();
		canvasHeight = scaledPhoto.getHeight();

		// The static orientation is 1 only when the scaled photo is strictly wider than tall;
		// square counts as 0.
		if (canvasWidth > canvasHeight) {
			set_Orientation(1);
			Log.v("ORIENTATION", String.valueOf(get_Orientation()));

		} else {
			set_Orientation(0);

		}

		// Cleared so the shared matrix starts from identity on the next use.
		matrix.reset();
	}

	/**
	 * Maps EXIF orientations rotate 90, 180 and 270 to those angles. Any other value, a missing
	 * tag or an IOException yields 0.
	 */
	protected int checkRotationAngle(String pathPic) {
		ExifInterface EI;
		int rotationAngle = 0;
		try {
			EI = new ExifInterface(pathPic);

			String orientString = EI
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation = orientString != null ? Integer
					.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle = 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 270;

			Log.v("WIDTH", "ImageWidth");
			Log.v("Lenght", "ImageLength");

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return rotationAngle;
	}

	/**
	 * Two-pass decode: the first pass reads only the bounds, and the second decodes with a sample
	 * size. For a 4000x3000 image on a 1080x1920 screen, the size is max(ceil(3000/1920)=2,
	 * ceil(4000/1080)=4) = 4, giving 1000x750. Returns null if opening or decoding throws.
	 */
	private Bitmap returnScaledResource(Uri uri) {
		Bitmap bitmap = null;
		try {

			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;

			try (InputStream in = getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			}
			bmpFactoryOptions.inSampleSize = calculateInSampleSize(
					bmpFactoryOptions, get_Scrwidth(), get_Scrheight());

			int scale = calculateInSampleSize(bmpFactoryOptions,
					get_Scrwidth(), get_Scrheight());

			// Round the sample size up to the next power of two
			if ((bmpFactoryOptions.outHeight >= get_Scrheight() || bmpFactoryOptions.outWidth >= get_Scrwidth())
					&& !isPowerOfTwo(scale)) {
				int newScale = (int) (Math.pow(
						2,
						Math.ceil(Math.log(scale) / Math.log(2))));
				bmpFactoryOptions.inSampleSize = newScale;
			}
			// Must be cleared before the second pass, or the decode would again return only bounds
			// and no pixels.
			bmpFactoryOptions.inJustDecodeBounds = false;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			}
		} catch (Exception e) {
			Log.v("ERROR", e.toString());
		}

		return bitmap;
	}

	/**
	 * Returns the uniform scale for a case. Cases 1 and default fit within the screen using
	 * min(W/w, H/h): 750x750 on 1080x1920 gives min(1.44, 2.56) = 1.44. Case 2 matches the width,
	 * case 4 matches the height, and cases 3 and 5 keep size 1.
	 */
	private float calculateFactor(int caseNumber, Bitmap newbmp) {
		float factor = 1.0f;

		switch (caseNumber) {
		case 1:
			factor = Math.min(((float) get_Scrwidth()) / newbmp.getWidth(),
					((float) get_Scrheight()) / newbmp.getHeight());
			break;
		case 2:
			factor = (float) get_Scrwidth() / newbmp.getWidth();
			break;
		case 3:
			factor = 1;
			break;
		case 4:
			factor = (float) get_Scrheight() / newbmp.getHeight();
			break;
		case 5:
			factor = 1;
			break;
		default:
			// For 1000x750 on 1080x1920 no case matches, so this gives min(1.08, 2.56) = 1.08, or
			// 1080x810.
			if (newbmp.getWidth() > newbmp.getHeight()) {
				factor = Math.min(((float) get_Scrwidth())
						/ newbmp.getWidth(),
						((float) get_Scrheight()) / newbmp.getHeight());
			} else if (newbmp.getWidth() < newbmp.getHeight()) {
				factor = Math.min(((float) get_Scrwidth())
						/ newbmp.getWidth(),
						((float) get_Scrheight()) / newbmp.getHeight());
			}
			break;
		}

		return factor; 
	}

	/**
	 * Returns 1 when the image already fits. Otherwise either branch takes the larger of the two
	 * rounded-up side ratios, so both sides end up at or under the request.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width and take the larger one
			if (height > width) {
				inSampleSize = Math.max((int) Math.ceil((float) height / reqHeight),
						(int) Math.ceil((float) width / reqWidth));

			} else {
				inSampleSize = Math.max((int) Math.ceil((float) height / reqHeight),
						(int) Math.ceil((float) width / reqWidth));
			}

		}

		return inSampleSize;
	}

	/**
	 * Halves x while it is even and above 1. 8 reaches 1 and returns true, 12 stops at 3 and
	 * returns false, and 0 or negatives return false.
	 */
	public boolean isPowerOfTwo(int x) {
		while (((x % 2) == 0) && x > 1) /* While x is even and > 1 */{
			x /= 2;
		}
		return (x == 1);
	}

	/**
	 * Same decode, rotate and scale pipeline as readImageFromGalleryOrCamera, but it reads the
	 * EXIF angle inline and decodes from a file URI built from _SelectedImagePath.
	 */
	public void displayPhoto() {
		Bitmap newbmp;
		ExifInterface EI;
		int rotationAngle = 0;

		try {
			EI = new ExifInterface(_SelectedImagePath);

			String orientString = EI
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation = orientString != null ? Integer
					.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle = 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 270;

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Bitmap bmp = returnScaledResource(Uri
				.fromFile(new File(_SelectedImagePath)));
		matrix.set(savedMatrix);

		float W = get_Scrwidth();
		float H = get_Scrheight();
		float h = bmp.getHeight();
		float w = bmp.getWidth();

		float factor = 0;

		float centarW = W / 2 - Math.abs((W - w) / 2);
		float centarH = H / 2 - Math.abs((H - h) / 2);

		if (rotationAngle != 0) {
			matrix.postRotate(rotationAngle, centarW, centarH);
		}

		newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);

		// KEJS ZA VISE OPCIJA ZA POVECAVANJE

		if (newbmp.getWidth() == newbmp.getHeight()) {
			_Case = 1;
		}
		if (newbmp.getWidth() > get_Scrwidth()
				&& newbmp.getHeight() == get_Scrheight()) {
			_Case = 2;
		}
		if (newbmp.getWidth() <= get_Scrwidth()
				&& newbmp.getHeight() == get_Scrheight()) {
			_Case = 3;
		}
		if (newbmp.getWidth() == get_Scrwidth()
				&& newbmp.getHeight() > get_Scrheight()) {
			_Case = 4;
		}
		if (newbmp.getWidth() == get_Scrwidth()
				&& newbmp.getHeight() <= get_Scrheight()) {
			_Case = 5;
		}

		factor = calculateFactor(_Case, newbmp);
		matrix.reset();
		matrix.postScale(factor, factor);

		scaledPhoto = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix, true);

		canvasWidth = scaledPhoto.getWidth();
		canvasHeight = scaledPhoto.getHeight();

		if (canvasWidth > canvasHeight) {
			set_Orientation(1);
			Log.v("ORIENTATION", String.valueOf(get_Orientation()));

		} else {
			set_Orientation(0);

		}

		matrix.reset();

	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {

		// A touch on the container closes the category panel and sticker list and clears the
		// selection. Any other view is treated as an ImageView gesture and marks the decorations
		// unsaved.
		if (v instanceof RelativeLayout) {
			_CategoriesLayoutOn = false;
			_CategoriesLayout.setVisibility(View.GONE);
			setStickersListGone();
			_CurrentView = -1;
		} else {
			_DecorationsSaved = false;
			ImageView view = (ImageView) v;
			// Handle touch events here...
			switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				// Views with ids from 1 to 100 start in FRAME mode; all other ids start in DRAG
				// mode.
				if (view.getId() > 0 && view.getId() <= 100) {
					Log.d("KLIKNUTI FERJM", String.valueOf(view.getId()));
					mode = FRAME;
				} else {
					mode = DRAG;
				}
				start.set(((int) e.getX()), ((int) e.getY()));
				break;

			case MotionEvent.ACTION_MOVE:

				if (mode == FRAME) {
					// Moves to SCROLL only after the finger goes more than 10 px right and more
					// than 5 px down from the down point.
					if (e.getX() - start.x > 10.0 && e.getY() - start.y > 5.0) {
						mode = SCROLL;
					}
				}

				break;
			case MotionEvent.ACTION_UP:

				if (mode == FRAME) {
				}

				mode = NONE;
				break;
			}
		}
		// Consuming every event keeps the following MOVE and UP events of the gesture coming to
		// this listener.
		return true;
	}

	// Get and Set Real Device Height
	public static int get_Scrheight() {
		return _Scrheight;
	}

	public void set_Scrheight(int _Scrheight) {
		Editor._Scrheight = _Scrheight;
	}

	// Get and Set Real Device Width
	public static int get_Scrwidth() {
		return _Scrwidth;
	}

	public void set_Scrwidth(int _Scrwidth) {
		Editor._Scrwidth = _Scrwidth;
	}

	/**
	 * Inserts the bitmap into the device image store with empty title and description, and returns
	 * the URI string it gives back, parsed.
	 */
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media
				.insertImage(inContext.getContentResolver(), inImage, "", "");
		return Uri.parse(path);
	}

	/**
	 * Renders a view to a bitmap through its drawing cache, with a transparent background, and
	 * copies the cache because the cache is destroyed before returning. Returns null if no cache
	 * could be built.
	 */
	private Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		if (color != Color.TRANSPARENT) {
			// A cache built with another background colour would be reused, so it is dropped
			// first.
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		v.destroyDrawingCache();
		// Puts back the caching flag and background colour read at the start, leaving the view as
		// it was.
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}

	@Override
	public void onClick(View v) {

		File path = null;

		// Folder used as the base of the save path for the save button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		}

		switch (v.getId()) {
		// The deco, text and effects buttons work as a radio group. Selecting one fills the
		// sticker list with its category and unselects the other two, and tapping the selected one
		// hides the list.
		case R.id.button_deco:
			if (_DecoButton.isSelected()) {
				_DecoButton.setSelected(false);
				_CategoriesLayoutOn = false;
				_CategoriesLayout.setVisibility(View.GONE);

				setStickersListGone();

				_DecoButton.setImageResource(R.drawable.btn_deco);

			} else {
				_SelectedCategoryId = getString(R.string.categoryThree);
				_CategoriesLayout.setVisibility(View.GONE);
				_CategoriesLayoutOn = false;
				// The number of stickers in a category comes from a string resource parsed as an
				// integer.
				setStickersListShows(Integer.parseInt(getString(R.string.categoryThreeNumberOfStickers)));
				_DecoButton.setImageResource(R.drawable.btn_deco_selected);
				_DecoButton.setSelected(true);
				_TextButton.setImageResource(R.drawable.btn_txt);
				_TextButton.setSelected(false);
				_EffectsButton.setImageResource(R.drawable.btn_fx);
				_EffectsButton.setSelected(false);
			}
			break;

		case R.id.button_txt:		
			if (_TextButton.isSelected()) {
				_TextButton.setSelected(false);
				setStickersListGone();		
				_CategoriesLayout.setVisibility(View.GONE);
				_CategoriesLayoutOn = false;
				_TextButton.setImageResource(R.drawable.btn_txt);
			} else {
				_SelectedCategoryId = getString(R.string.categoryOne);
				_CategoriesLayout.setVisibility(View.GONE);
				_CategoriesLayoutOn = false;
				setStickersListShows(Integer.parseInt(getString(R.string.categoryOneNumberOfStickers)));
				_TextButton.setImageResource(R.drawable.btn_txt_selected);
				_TextButton.setSelected(true);
				_EffectsButton.setImageResource(R.drawable.btn_fx);
				_EffectsButton.setSelected(false);
				_DecoButton.setImageResource(R.drawable.btn_deco);
				_DecoButton.setSelected(false);
			}
			break;

		case R.id.button_fx:

			if (_EffectsButton.isSelected()) {
				_EffectsButton.setSelected(false);					
				setStickersListGone();				
				_CategoriesLayoutOn = false;
				_CategoriesLayout.setVisibility(View.GONE);				
				_EffectsButton.setImageResource(R.drawable.btn_fx);	
				Log.v("CLICK_TEST", "eff button 1: selected = "+_EffectsButton.isSelected()+", catLay = "+_CategoriesLayoutOn+", cat visib = "+_CategoriesLayout.getVisibility());
			} else {
				_SelectedCategoryId = getString(R.string.categoryTwo);
				setStickersListShows(Integer.parseInt(getString(R.string.categoryTwoNumberOfStickers)));				
				_CategoriesLayoutOn = false;			
				_CategoriesLayout.setVisibility(View.GONE);
				_EffectsButton.setImageResource(R.drawable.btn_fx_selected);
				_EffectsButton.setSelected(true);
				_TextButton.setImageResource(R.drawable.btn_txt);
				_TextButton.setSelected(false);
				_DecoButton.setImageResource(R.drawable.btn_deco);
				_DecoButton.setSelected(false);
				Log.v("CLICK_TEST", "eff button 2: selected = "+_EffectsButton.isSelected()+", catLay = "+_CategoriesLayoutOn+", cat visib = "+_CategoriesLayout.getVisibility());
			}

			break;

		case R.id.button_savePicture:

			Helper.SavePic(
					path.getAbsolutePath() + "/" + getString(R.string.albumName),
					_ContainerLayout, this);

			Toast.makeText(this, getString(R.string.messageSaved),
					Toast.LENGTH_SHORT).show();
			// Marked saved only after the save call returns, so back can leave without the dialog.
			_DecorationsSaved = true;

			CMSMain.showInterstitial(this,getString(R.string.cms_save_share));

			 
			break;

		case R.id.button_sharePicture:
			Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);

			// Lets onActivityResult recognise the chooser's return by code 3.
			requestCode = 3;
			targetedShare.setType("image/*");
			// The container, which holds the photo and the stickers, is snapshotted and inserted
			// into the image store so the share target receives a content URI.
			targetedShare.putExtra(Intent.EXTRA_STREAM, getImageUri(this,
					getViewBitmap(_ContainerLayout)));
			startActivityForResult(Intent.createChooser(targetedShare,
					getString(R.string.header)), requestCode);
			break;

		case R.id.tutorial_LinearLayout:
			hideTutorial();
			break;

		case R.id.button_deletePicture:
			_DecorationsSaved = false;

			// Messages differ by case: 4 when no stickers exist, 3 when none is selected.
			if (_ViewsCount == 0)
				Info(4);

			else if (_CurrentView == -1)
				Info(3);

			else {
				deleteSticker();
			}
			break;

		case R.id.button_bringToFront:
			_DecorationsSaved = false;
			if (_ViewsCount == 0)
				Info(4);

			else if (_CurrentView == -1)
				Info(6);

			else {
				_ViewsArray.get(_CurrentView).bringToFront();
				_ViewsArray.get(_CurrentView).invalidate(); 
				StickersLayout.invalidate();
			}

			break;

		case R.id.button_flip:

			_DecorationsSaved = false;
			if (_ViewsCount == 0)
				Info(4);
			else if (_CurrentView == -1)
				Info(7);
			else {
				if (_CurrentView != -1 && _ViewsArray.get(_CurrentView) instanceof StickerImage) {

					// Toggles the flipped flag on the selected sticker, then invalidates it so it
					// redraws with the new flag.
					if (((StickerImage) _ViewsArray.get(_CurrentView))
							.getFlipped()) {

						((StickerImage) _ViewsArray.get(_CurrentView))
								.setFlipped(false);

					} else {

						((StickerImage) _ViewsArray.get(_CurrentView))
								.setFlipped(true);

					}

					_ViewsArray.get(_CurrentView).invalidate();

				}
			}

			break;
		}

	}
 

	/**
	 * Builds one ACTION_SEND intent for each activity whose package or class name, lowercased,
	 * contains nameApp, so nameApp must be lowercase to match. The first match becomes the chooser
	 * target and the rest are extra initial intents. Returns without sharing when nothing matches.
	 */
	@SuppressLint("DefaultLocale")
	public void shareVia(String nameApp, String imagePath, String text) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(
						android.content.Intent.ACTION_SEND);
				targetedShare.setType("image/jpeg"); // put here your mime type
				if (info.activityInfo.packageName.toLowerCase().contains(
						nameApp)
						|| info.activityInfo.name.toLowerCase()
								.contains(nameApp)) {
					targetedShare.putExtra(Intent.EXTRA_TEXT, text);
					targetedShare.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(imagePath)));
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			if (targetedShareIntents.isEmpty())
				return;
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select app to share");
			chooserIntent
					.putExtra(
							Intent.EXTRA_INITIAL_INTENTS,
							targetedShareIntents.toArray(new Parcelable[] {}));
			requestCode = 3;
			startActivity(chooserIntent);
		}

	}

	/**
	 * Removes the selected sticker from the layout and the list, then renumbers the stickers that
	 * followed so that each stored number equals its new index. With stickers 0 to 3, deleting 1
	 * turns old 2 and 3 into 1 and 2.
	 */
	public void deleteSticker() {

		if (_ViewsArray.size() > 0 && _CurrentView != -1) {

			Log.i("DELETE", "Should remove this view");

			StickersLayout.removeView(_ViewsArray.get(_CurrentView));
			_ViewsArray.remove(_CurrentView);
			shiftAllElements(_CurrentView);
			_ViewsCount--;
			_CurrentView = -1;
		}

	}

	// Delete all stickers 
	public static void deleteAllStickers() {
		// Marks the decorations unsaved even when there is nothing to delete.
		_DecorationsSaved = false;
		if (_ViewsArray.size() > 0) {
			StickersLayout.removeAllViews();
			_ViewsArray.clear();
			_ViewsCount = 0;
			_CurrentView = -1;
		} else {
			Log.i("DELETE", "You dont have items for delete");
		}
	}

	/**
	 * Every element from the given index on is cast to StickerImage; onItemClick only adds
	 * StickerImage views.
	 */
	public void shiftAllElements(int idRemovedSticker) {
		for (int i = idRemovedSticker; i < _ViewsArray.size(); i++) {
			((StickerImage) _ViewsArray.get(i)).set_NumberView(i);
		}
	}

	/**
	 * Maps a code to a message dialog: 1, 2 and 5 report that an app is not installed, 3, 6 and 7
	 * report no selection for delete, bring-to-front and flip, and 4 reports that there are no
	 * stickers.
	 */
	void Info(int n) {
		CustomDialogOk cdd = null;
		if (n == 1)
			cdd = new CustomDialogOk(this,
					getString(R.string.instagram_not_installed));
		else if (n == 2)
			cdd = new CustomDialogOk(this,
					getString(R.string.twitter_not_installed));
		else if (n == 3)
			cdd = new CustomDialogOk(this,
					getString(R.string.sticker_not_selected));
		else if (n == 4)
			cdd = new CustomDialogOk(this, getString(R.string.no_stickers));
		else if (n == 5)
			cdd = new CustomDialogOk(this,
					getString(R.string.fb_not_installed));
		else if (n == 6)
			cdd = new CustomDialogOk(this,
					getString(R.string.sticker_not_selected_for_bringfront));
		else if (n == 7)
			cdd = new CustomDialogOk(this,
					getString(R.string.sticker_not_selected_for_flip));

		cdd.show();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.mShakeListener = listener;
	}

	public interface OnShakeListener {
		public void onShake();
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		// A shake is several fast direction changes within a short total time
		float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);
		if (totalMovement > MIN_FORCE) {
			long actualTime = System.currentTimeMillis();
			if (mFirstDirectionChangeTime == 0) {
				mFirstDirectionChangeTime = actualTime;
				mLastDirectionChangeTime = actualTime;
			}
			long lastChangeWasAgo = actualTime - mLastDirectionChangeTime;
			// The first counted change has a gap of 0, so it always counts. Readings at 0, 120 and
			// 250 ms reach 3 changes within 250 ms (under 400) and fire onShake, while any gap of
			// 200 ms or more starts over.
			if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
				mLastDirectionChangeTime = actualTime;
				mDirectionChangeCount++;

				lastX = x;
				lastY = y;
				lastZ = z;

				if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {
					long totalDuration = actualTime - mFirstDirectionChangeTime;
					if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {

						mShakeListener.onShake();
						resetShakeParameters();
					}
				}
			} else {
				resetShakeParameters();
			}
		}
	}

	/**
	 * Clears the run so the next large change starts a new count, with last values back at 0.
	 */
	private void resetShakeParameters() {
		mFirstDirectionChangeTime = 0;
		mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// Registers the separate listener instance, not this activity. onPause removes it, so no
		// shake is reported while the screen is paused.
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onPause() {
		mSensorManager.unregisterListener(mSensorListener);
		super.onPause();
		System.gc();
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	/**
	 * Deselects and redraws all stickers added before the given one.
	 * 
	 * @param currentStickerId
	 */
	public static void invalidateOtherStickers(int currentStickerId) {
		// Walks from the index just before currentStickerId down to 0, so stickers after the given
		// index keep their state. The index must not exceed the list size.
		for (int i = currentStickerId - 1; i >= 0; i--) {
			((StickerImage) _ViewsArray.get(i)).set_Selected(false);
			_ViewsArray.get(i).invalidate();
		}
	}

	public static void hideTutorial() {
		TutorialLayout.setVisibility(View.GONE);
	}

	public static int get_Orientation() {
		return _Orientation;
	}

	public static void set_Orientation(int _Orientation) {
		Editor._Orientation = _Orientation;
	}

	/**
	 * Callback from the leave dialog. It sets cmsShouldExit, then finishes at once only when
	 * showInterstitial returns false; otherwise onInterstitialClose finishes later for the exit
	 * action.
	 */
	@Override
	public void onClose(boolean close) {
		cmsShouldExit = true;
		if (!CMSMain.showInterstitial(this,getString(R.string.cms_editor_exit))) {
			// The bitmap is detached from the view before it is recycled, so the view does not
			// draw a recycled bitmap.
			_Photo.setImageBitmap(null);
			scaledPhoto.recycle();
			System.gc();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// CMSMain.onBackPressed is called here on every back press; in the saved branch below, its
		// return value also decides how to leave.
		CMSMain.onBackPressed();
		if (_CategoriesLayoutOn) {
			// Back with an open sticker list returns to the categories panel instead of leaving.
			_CategoriesLayout.setVisibility(View.VISIBLE);
			setStickersListGone();
			_CategoriesLayoutOn = false;
		} else {

			if (!_DecorationsSaved) {
				CustomDialog cdd = new CustomDialog(this, this);
				cdd.show();
			} else {
				mSensorManager.unregisterListener(mSensorListener);
				if (CMSMain.onBackPressed()) {
					if (cmsShouldExit)
						finish();
				} else {
					cmsShouldExit = true;
					if (!CMSMain.showInterstitial(this,getString(R.string.cms_editor_exit))) {
						_Photo.setImageBitmap(null);
						scaledPhoto.recycle();
						System.gc();
						finish();
					}
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3)
		 {
			CMSMain.showInterstitial(this, getString(R.string.cms_save_share));
		 }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Set true just before the exit interstitial is requested. onInterstitialClose finishes only
	 * when it is true.
	 */
	boolean cmsShouldExit = false;

	/**
	 * Creates a sticker named "<category>_<position+1>" whose number is the current count, which
	 * matches its index in _ViewsArray. It then adds the sticker to the layout and the list and
	 * hides the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
		_DecorationsSaved = false;

		StickerImage img = new StickerImage(this, _SelectedCategoryId + "_"
				+ String.valueOf((position + 1)), _ViewsCount, _Editor);
		StickersLayout.addView(img);

		_ViewsArray.add(img);
		_ViewsCount++;
		img.invalidate();
		_CategoriesLayoutOn = false;
		setStickersListGone();
		img.bringToFront();
	}

	/**
	 * Hides whichever sticker list exists, sets the deco button from _CategoriesLayoutOn, and
	 * always unselects the effects and text buttons.
	 */
	public static void setStickersListGone() {

		if (_ListViewStickers != null) {
			Log.v("CLICK_TEST_EFF", "_ListViewStickers != null");
			_ListViewStickers.setVisibility(View.GONE);
		} else if (_HorizontalListViewStickers != null) {
			Log.v("CLICK_TEST_EFF", "_HorizontalListViewStickers != null");
			_HorizontalListViewStickers.setVisibility(View.GONE);
		}
		if (_CategoriesLayoutOn) {
			Log.v("CLICK_TEST_EFF", "_CategoriesLayoutOn == true");
			_DecoButton.setSelected(true);
			_DecoButton.setImageResource(R.drawable.btn_deco_selected);
		} else {
			Log.v("CLICK_TEST_EFF", "_CategoriesLayoutOn == false");
			_DecoButton.setSelected(false);
			_DecoButton.setImageResource(R.drawable.btn_deco);
		}

		_EffectsButton.setSelected(false);
		_TextButton.setSelected(false);
		_EffectsButton.setImageResource(R.drawable.btn_fx);
		_TextButton.setImageResource(R.drawable.btn_txt);

	}

	/**
	 * A new adapter is built on every call from the sticker count and the current
	 * _SelectedCategoryId, so the category must be set before this call.
	 */
	void setStickersListShows(int NumStickers) {

		if (findViewById(R.id.listViewEffects) instanceof ListView) {
			Log.v("CLICK_TEST_EFF", "instanceof ListView");
			_ListViewStickers.setAdapter(new ListAdapter(this, NumStickers,
					_SelectedCategoryId));
			_ListViewStickers.setVisibility(View.VISIBLE);
		} else {
			Log.v("CLICK_TEST_EFF", "not instanceof ListView");
			_HorizontalListViewStickers.setAdapter(new ListAdapter(this, NumStickers,
					_SelectedCategoryId));
			_HorizontalListViewStickers.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		// The list fields are static. Without clearing them, a ListView from an earlier screen
		// could stay non-null, and setStickersListGone, which checks it first, would hide that
		// view instead of the current horizontal list.
		_ListViewStickers = null;
		_HorizontalListViewStickers = null;
		super.onDestroy();
	}

	@Override
	public void onInterstitialClose(String actionId, boolean isVideoAd) {
		// Only the editor-exit action finishes the activity, and only after onClose or back has
		// set cmsShouldExit.
		if (actionId.equalsIgnoreCase(getString(R.string.cms_editor_exit))) {
			if (cmsShouldExit) {
				_Photo.setImageBitmap(null);
				scaledPhoto.recycle();
				System.gc();
				finish();
			}
		}
	}

	@Override
	public void onCMSReady(boolean succes) {
		super.onCMSReady(succes);
	}
}
