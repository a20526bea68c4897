package com.alvilio.photo.corner.sticker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

import java.io.File;

/*
 * Home screen activity which contains three standard buttons (Camera, Gallery, More apps).
 * Clicking on camera button opens camera and captures photo.
 * Clicking on gallery button opens gallery application so that an image can be chosen from it.
 * Clicking on More apps button redirects user to list of apps we made, in Google play.
 * 
 * If a user has not chosen a proper photo or a valid photo has not been found on Sdcard, appropriate message appears. 
 */

public class Home extends CMSActivity implements View.OnClickListener
{

	private ImageView _CameraButton;
	private ImageView _GalleryButton;
	private ImageView _MoreAppsButton;
	private ImageView _AppTitleImageView;
	private ImageView _LogoImageView;
	private Animation _AnimationPop1, _AnimationPop2, _AnimationPop3, _AnimationPopLogo, _AnimationPopLogo1;
	// Returned file path and uri that is created and returned after capturing
	// photo
	private String _SelectedImagePath;
	private Uri _ChosenImageUri;
	boolean finish = false;

	private RelativeLayout bannerR;
	boolean cmsShouldExit = false;
	boolean appStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			_SelectedImagePath = savedInstanceState.getString("selectedImagePath");
		setContentView(R.layout.activity_home_layout);
		// When the activity is only being brought to the front of an existing task, this instance
		// finishes instead of building a second home screen.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
		}
		else
		{
			init();
			setClikcListeners();
			// The logo starts after this delay; the buttons use fixed offsets of 200, 250 and 375
			// ms so they pop in one after another.
			setAnimations(100);
			bannerR = (RelativeLayout) findViewById(R.id.bannerR);

		}

	}

	private void init()
	{
		_CameraButton = (ImageView) findViewById(R.id.button_camera);
		_GalleryButton = (ImageView) findViewById(R.id.button_gallery);
		_MoreAppsButton = (ImageView) findViewById(R.id.button_more_apps);
		_LogoImageView = (ImageView) findViewById(R.id.image_logo);
	}

	/**
	 * Sets onClickListeners to the camera, gallery, more apps and logo views
	 */
	private void setClikcListeners()
	{
		_CameraButton.setOnClickListener(this);
		_GalleryButton.setOnClickListener(this);
		_MoreAppsButton.setOnClickListener(this);
		_LogoImageView.setOnClickListener(this);
	}

	private void setAnimations(int delay)
	{
		_AnimationPop1 = AnimationUtils.loadAnimation(Home.this, R.anim.animation_pop);
		_AnimationPop2 = AnimationUtils.loadAnimation(Home.this, R.anim.animation_pop);
		_AnimationPop3 = AnimationUtils.loadAnimation(Home.this, R.anim.animation_pop);

		_AnimationPopLogo = AnimationUtils.loadAnimation(Home.this, R.anim.animation_pop_logo);
		_AnimationPopLogo1 = AnimationUtils.loadAnimation(Home.this, R.anim.animation_pop_logo);

		_AnimationPopLogo.setStartOffset(delay);
		_LogoImageView.startAnimation(_AnimationPopLogo);

		_AnimationPop1.setStartOffset(200);
		_MoreAppsButton.startAnimation(_AnimationPop1);
		_AnimationPop2.setStartOffset(250);
		_GalleryButton.startAnimation(_AnimationPop2);
		_AnimationPop3.setStartOffset(375);
		_CameraButton.startAnimation(_AnimationPop3);

	}

	@Override
	public void onClick(View v)
	{
		// Replaces the start-up animation with the click animation; the same instance is reused
		// for whichever button was pressed.
		_AnimationPop1 = AnimationUtils.loadAnimation(Home.this, R.anim.animation_click_pop);
		String StorageStatus = Environment.getExternalStorageState();
		switch (v.getId())
		{
		case R.id.button_camera:
			_CameraButton.startAnimation(_AnimationPop1);
			if (hasCamera(this))
			{
				Intent CameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				File f = Helper.createImageFile();
				// The path is kept in a field, and in the saved state, because the camera returns no
				// data; onActivityResult reads it back for request code 0.
				_SelectedImagePath = f.getAbsolutePath();
				Log.v("PUTANJA", _SelectedImagePath);
				CameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
				// Request code 0 marks a camera capture and 1 a gallery pick; onActivityResult
				// branches on these values.
				startActivityForResult(CameraIntent, 0);
			}
			else
			{
				Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button_gallery:
			_GalleryButton.startAnimation(_AnimationPop1);
			// Gallery intent is called only if external storage is mounted
			if (StorageStatus.equals(Environment.MEDIA_MOUNTED))
			{
				openGallery(this);
			}
			else
			{
				// The storage state string is appended to the message so the user sees why the
				// gallery cannot open.
				new AlertDialog.Builder(this).setMessage(getString(R.string.external_storage_message) + StorageStatus).setCancelable(true).create().show();
			}
			break;
		case R.id.button_more_apps:
			_MoreAppsButton.startAnimation(_AnimationPop1);
			if (isOnline(this))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.moreAppsNalog)));
				startActivity(intent);
			}
			else
			{
				Toast.makeText(this, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * Opens the phones gallery app.
	 */
	public void openGallery(Context con)
	{
		Intent PhotoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		PhotoPickerIntent.setType("image/*");
		startActivityForResult(PhotoPickerIntent, 1);

	}

	/** HandleResult method
	 * A method for handling results from 2 request codes.
	 * 
	 * Specifies the operation after an image is taken from camera or selected from gallery:
	 * If image is taken from camera it is saved in the gallery.
	 * If image is selected from gallery its path is resolved from the returned URI.
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			String ErrorMessage = getString(R.string.read_from_gallery_failed);
			switch (requestCode)
			{
			case 0:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.messageSaved), Toast.LENGTH_LONG).show();
				// The media scan broadcast makes the newly captured file visible in the gallery.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File f = new File(_SelectedImagePath);
				Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
				// Send image and requestCode to the editor activity
				Intent I = new Intent(this, Editor.class);
				I.putExtra("selectedImagePath", _SelectedImagePath);
				// For a camera result this field holds whatever the last gallery pick left, or
				// null if none happened.
				I.putExtra("imageUri", _ChosenImageUri);
				I.putExtra("requestCode", requestCode);
				startActivity(I);
				break;

			case 1:
				// Any failure from resolving the path, including a null result, is caught below:
				// the editor is not started and the user is told.
				_ChosenImageUri = data.getData();
				try
				{
					_SelectedImagePath = getPath(_ChosenImageUri);
					if (!checkIfImageIsURL(_SelectedImagePath))
					{
						// Send image and requestCode to the
						// editor activity
						Intent IGA = new Intent(this, Editor.class);
						IGA.putExtra("selectedImagePath", _SelectedImagePath);
						IGA.putExtra("requestCode", requestCode);
						IGA.putExtra("imageUri", _ChosenImageUri);
						startActivity(IGA);
					}
					else
					{
						Toast.makeText(this, ErrorMessage, Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(this, ErrorMessage, Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	/**
	 * Returns the source path for the selected image from gallery
	 */
	public String getPath(Uri uri)
	{
		String[] projection =
		{ MediaStore.Images.Media.DATA };
		// Reads the DATA column of the first row as a file path; the cursor is managed by the
		// activity.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Checks if the selected image source path from the android internal
	 * gallery is an URL -> Url's are not supported
	 */
	protected boolean checkIfImageIsURL(String selectedImagePath)
	{
		// Any path containing "http" is treated as remote and rejected by the caller.
		if (selectedImagePath.contains("http"))
		{
			return true;
		}
		return false;
	}

	/*
	 * Returns true if the device has a camera. Returns false otherwise.
	 */
	public static boolean hasCamera(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/*
	 * Checks if the device has internet connection
	 */
	public static boolean isOnline(Context con)
	{
		final ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
			return true;
		else
			return false;
	}

	@Override 
    public void onBackPressed() {
        // Back first goes to the CMS library; when it consumes the press, the activity only closes
        // if an exit ad was already requested.
        if (CMSMain.onBackPressed()) {
          if (cmsShouldExit) {
            finish();
          }
        } else {
          // Set before showing the exit ad so onInterstitialClose knows to finish when the ad
          // closes.
          cmsShouldExit = true;
          // Try to show an exit ad.
          // If it doesn't work, finish() gets called immediately.
          if (!CMSMain.showInterstitial(this, getString(R.string.cms_app_exit))) {
            finish();
          }
        } 
    }

	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The system may end this process while the camera is in front.
		outState.putString("selectedImagePath", _SelectedImagePath);
	}

	/* Called when the Activity is paused */
	@Override
	public void onPause()
	{
		super.onPause();
		System.gc();

	}

	@Override
	protected void onStop()
	{
		// Leaving the screen turns off the start-up ad, so a later onCMSReady or a running timer
		// will not show it.
		appStart = false;
		super.onStop();
	}
	
	@Override
	public void onInterstitialClose(String ActionID, boolean VideoAdClosed)
	{
	  if(ActionID.equalsIgnoreCase(getString(R.string.cms_app_exit)) && cmsShouldExit)
	    finish();
	}
	
	@Override
	public void onCMSReady(boolean isNetworkAvailable){
	  super.onCMSReady(isNetworkAvailable);
	  if (isNetworkAvailable){
	    CMSMain.addBanner(this, bannerR, getString(R.string.cms_banner));
	  }
	  
	  if(appStart){
	      // Polls every 250 ms for up to 7 seconds; the start-up ad is shown at most once, as soon
	      // as it is ready, and the timer then stops.
	      CountDownTimer timer = new CountDownTimer(7000, 250){
	        
	        @Override
	        public void onTick(long millisUntilFinished) {
	          if(appStart && CMSMain.isInterstitialReadyForAction(Home.this, getString(R.string.cms_appStart))){
	              appStart = false;
	              CMSMain.showInterstitial(Home.this, getString(R.string.cms_appStart));
	              cancel();              
	          }
	        }
	        
	        @Override
	        public void onFinish() {
	        }
	      };
	      timer.start(); 
	  }
    }
}
