package com.alvilio.photo.corner.CustomComponents;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvilio.photo.corner.sticker.Editor;
import com.alvilio.photo.corner.sticker.R;

/**
 * Asks whether to remove every sticker; yes removes them. However it closes, a later shake may
 * ask again.
 */
public class CustomDialogClearAll extends AlertDialog {

	public CustomDialogClearAll(Editor editor, String message) {
		super(editor);
		setMessage(message);
		setButton(BUTTON_POSITIVE, editor.getString(R.string.yes), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A static call on Editor, so it does not go through the editor passed to this
				// dialog.
				Editor.deleteAllStickers();
			}
		});
		setButton(BUTTON_NEGATIVE, editor.getString(R.string.no), (OnClickListener) null);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Set on every dismissal, by yes, no or back, not only when the stickers were
				// removed.
				Editor._Shaked = true;
			}
		});
	}
}
