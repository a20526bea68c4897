package com.alvilio.photo.corner.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The sticker list of one category: item i shows the drawable named categoryId + "_" + (i + 1),
 * the name Editor.onItemClick gives the sticker it adds.
 */
public class ListAdapter extends BaseAdapter {

	private Context context;
	private int count;
	private String categoryId;

	public ListAdapter(Context context, int count, String categoryId) {
		this.context = context;
		this.count = count;
		this.categoryId = categoryId;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView is reused only when it is already an ImageView.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Names count from 1: with categoryId "a", position 0 shows a_1 and position 4 shows a_5.
		image.setImageResource(context.getResources().getIdentifier(
				categoryId + "_" + String.valueOf(position + 1), "drawable", context.getPackageName()));
		return image;
	}
}
