/*
 * The matrix is the sticker's only placement: pictureRect maps the drawable's bounds through it
 * for the hit test, the pinch pivot and the selection frame. A touch on the picture tells Editor
 * which sticker is current and marks decorations unsaved. Flipping is applied only while drawing,
 * mirrored about the picture's centre, so it changes neither the matrix nor the hit area.
 */
package com.alvilio.photo.corner.CustomComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvilio.photo.corner.sticker.Editor;

/**
 * One sticker over the photo. The view fills the stickers layout and places its picture with a
 * matrix: a touch on the picture selects it, a drag moves it and a pinch scales it. A touch off
 * the picture unselects it and goes on to the views below.
 */
public class StickerImage extends ImageView {

	private Editor _Editor;
	private int _NumberView;
	private boolean _Flipped = false;
	private boolean _Selected = false;
	private Matrix matrix = new Matrix();
	private PointF last = new PointF();
	/**
	 * Finger gap at the last scale step; set when a second finger lands.
	 */
	private float lastDistance;
	private Paint framePaint = new Paint();

	public StickerImage(Context context, String drawableName, int number, Editor editor) {
		super(context);
		_Editor = editor;
		_NumberView = number;
		setImageResource(getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
		setScaleType(ScaleType.MATRIX);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
		framePaint.setColor(Color.YELLOW);
	}

	public boolean getFlipped() {
		return _Flipped;
	}

	public void setFlipped(boolean flipped) {
		_Flipped = flipped;
	}

	public void set_NumberView(int number) {
		_NumberView = number;
	}

	public void set_Selected(boolean selected) {
		_Selected = selected;
	}

	/** The picture's rectangle in this view. */
	private RectF pictureRect() {
		// For a 64 x 64 picture moved by 100,50, this gives 100,50 to 164,114.
		RectF rect = new RectF(getDrawable().getBounds());
		matrix.mapRect(rect);
		return rect;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!pictureRect().contains(event.getX(), event.getY())) {
				_Selected = false;
				invalidate();
				// Returning false passes the down, and so the rest of that gesture, to the views
				// below.
				return false;
			}
			_Selected = true;
			Editor._DecorationsSaved = false;
			_Editor.setmCurrentView(_NumberView);
			Editor.invalidateOtherStickers(_NumberView);
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(stays), event.getY(stays));
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float distance = distance(event);
				RectF rect = pictureRect();
				// The factor is new gap over old, taken about the picture's centre so it grows in
				// place: a gap going from 20 to 40 doubles it.
				matrix.postScale(distance / lastDistance, distance / lastDistance, rect.centerX(), rect.centerY());
				lastDistance = distance;
			} else {
				// Moves by the change since the last event: a down at 30,30 and a move to 130,80
				// shift it by 100,50.
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				last.set(event.getX(), event.getY());
			}
			setImageMatrix(matrix);
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = pictureRect();
		canvas.save();
		if (_Flipped)
			canvas.scale(-1, 1, rect.centerX(), rect.centerY());
		super.onDraw(canvas);
		// Restoring before the frame keeps the frame unmirrored; flipping about the centre leaves
		// that rect the same anyway.
		canvas.restore();
		if (_Selected)
			canvas.drawRect(rect, framePaint);
	}
}
