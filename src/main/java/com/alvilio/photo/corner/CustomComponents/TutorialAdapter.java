/*
 * Feeds a ViewPager seven tutorial pages. Each page inflates a layout and shows an image. The
 * image is a drawable looked up by name from the page position and Editor's orientation, then
 * scaled to Editor's screen size. Each page view is added to the container and also serves as the
 * pager's key object for that page.
 */
package com.alvilio.photo.corner.CustomComponents;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilio.photo.corner.sticker.Editor;
import com.alvilio.photo.corner.sticker.R;

public class TutorialAdapter extends PagerAdapter implements View.OnClickListener{

    public RelativeLayout background;
    public ImageView step;
    /**
     * Set to the position of the most recently built page; the pager may build pages ahead of the
     * shown one, so this is not necessarily the visible page.
     */
    public int current_pos = 0;

    private Context context;
    public LayoutInflater inflater;
    public View view;

    public TutorialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Positions 0 to 6 map to drawables numbered 1 to 7, and onClick treats 6 as the last
        // page.
        return 7;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pager_item, null);
        current_pos = position;
        step = (ImageView) view.findViewById(R.id.tutorialPage);

	    // For example, position 0 loads "tutorial_1" when the orientation is 0, otherwise
	    // "tutorial_land_1".
	    if(Editor.get_Orientation() == 0)
	        step.setImageBitmap(ScalingPhotos.readImage(this.context, this.context.getResources().getIdentifier("tutorial_" + String.valueOf(position + 1), "drawable", this.context.getPackageName()), Editor.get_Scrwidth(), Editor.get_Scrheight()));
	    else
		    step.setImageBitmap(ScalingPhotos.readImage(this.context, this.context.getResources().getIdentifier("tutorial_land_" + String.valueOf(position + 1), "drawable", this.context.getPackageName()), Editor.get_Scrwidth(), Editor.get_Scrheight()));

        // Every page shares this adapter as its click listener, so onClick asks the clicked page's
        // pager which page is shown.
        view.setOnClickListener(this);

        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // Position 6 is the seventh and last page; only a tap while that page is shown closes the
        // tutorial.
        if(((ViewPager) v.getParent()).getCurrentItem() == 6)
            Editor.hideTutorial();
    }
}
