/*
 * Supplies a pager with one page per ImageModel, each page being an inflated layout whose
 * ImageView shows that model's drawable resource. The pager asks getCount for the page total,
 * calls instantiateItem to build and attach a page, and calls destroyItem to detach it. The page
 * view itself is returned as the page key, which isViewFromObject matches by equality.
 */
package com.fenrinia.rtspplayer3;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class AdImageAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so the page count follows whatever the caller later puts in
     * this list.
     */
    private ArrayList<ImageModel> imageModelArrayList;

    public AdImageAdapter(Context context, ArrayList<ImageModel> imageModelArrayList) {
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageModelArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is attached by the explicit addView call below.
        View imageLayout = inflater.inflate(R.layout.ad_image_layout, container, false);

        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        imageView.setImageResource(imageModelArrayList.get(position).getImage_drawable());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        container.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returns null and restoreState ignores its input, so no adapter state is kept across a
        // save and restore.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
