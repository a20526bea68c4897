package com.alvilio.photo.corner.CustomComponents;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message with an OK button that closes it.
 */
public class CustomDialogOk extends AlertDialog {

	public CustomDialogOk(Context context, String message) {
		super(context);
		setMessage(message);
		// With a null listener, OK only dismisses the dialog.
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
	}
}
