package com.alvilio.photo.corner.sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the camera's output file and for saving the edited picture.
 */
public class Helper {

	/**
	 * Returns a new .jpg file, named by the time, in the public Pictures folder, which is made if
	 * missing. The file itself is left for the camera to write.
	 */
	public static File createImageFile() {
		return newImageFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
	}

	private static File newImageFile(File folder) {
		// Does nothing when the folder already exists.
		folder.mkdirs();
		return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Draws the view into a bitmap, writes it as a JPEG under a new name in folder and broadcasts a
	 * media scan so the gallery shows it.
	 */
	public static void SavePic(String folder, View view, Context context) {
		// The bitmap takes the view's current size. A view not yet laid out is 0 wide, and
		// createBitmap throws on that.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = newImageFile(new File(folder));
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the least lossy JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sent after the stream is closed, so the scanner finds the whole file.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
