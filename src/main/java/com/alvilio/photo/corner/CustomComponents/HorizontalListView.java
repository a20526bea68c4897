/*
 * Builds one child per adapter item when the adapter is set, measures each at its own width and
 * lays them left to right, shifted by offset. Each layout records the total width, which the touch
 * handler uses to clamp scrolling, so a drag only scrolls after a layout pass. Each move changes
 * offset and asks for a new layout.
 */
package com.alvilio.photo.corner.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays all of its adapter's items in one row; a sideways drag scrolls them and a tap on an item
 * goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter _Adapter;
	private int offset = 0;
	private int contentWidth = 0;
	private float downX, lastX;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return _Adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		_Adapter = adapter;
		offset = 0;
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), i, generateDefaultLayoutParams(), true);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// With offset 50 and items 100 wide, the first spans -50..50 and the second 50..150.
		int x = -offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x + offset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Clamped to 0..contentWidth - width: with 300 of content in a 200-wide view, offset
			// stays within 0..100. If the content is narrower than the view, offset stays 0.
			offset = Math.max(0, Math.min(offset + (int) (lastX - event.getX()), contentWidth - getWidth()));
			lastX = event.getX();
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			// A tap is an up within touch slop of the down; the child under x gets the click, with
			// its index as the position.
			if (Math.abs(event.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (event.getX() >= child.getLeft() && event.getX() < child.getRight())
						performItemClick(child, i, _Adapter.getItemId(i));
				}
			}
			break;
		}
		return true;
	}
}
