/*
 * A prompt set up entirely in the constructor; the caller learns only of a yes answer, through the
 * listener it passes in.
 */
package com.alvilio.photo.corner.CustomComponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvilio.photo.corner.sticker.R;

/**
 * Asks whether to leave without saving; yes calls onClose(true). Either answer closes it.
 */
public class CustomDialog extends AlertDialog {

	public interface CustomDialogInterface {
		void onClose(boolean close);
	}

	public CustomDialog(Activity activity, final CustomDialogInterface listener) {
		super(activity);
		setMessage(activity.getString(R.string.leave_without_saving));
		setButton(BUTTON_POSITIVE, activity.getString(R.string.yes), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClose(true);
			}
		});
		// No listener here, so a no answer only dismisses the dialog, and this dialog never calls
		// onClose(false).
		setButton(BUTTON_NEGATIVE, activity.getString(R.string.no), (OnClickListener) null);
	}
}
