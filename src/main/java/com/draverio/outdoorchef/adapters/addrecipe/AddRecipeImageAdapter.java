/*
 * Supplies the recipe's photos to a ViewPager, building a new center-cropped ImageView for each
 * page as it is created and removing it when the pager destroys it. The constructor copies the
 * given list, so later changes to the caller's list are not seen. Photos reach the pager only
 * through the two addImage methods, and each one notifies it.
 */
package com.draverio.outdoorchef.adapters.addrecipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the recipe's photos. It keeps its own copy of the list, so the caller adds each photo
 * through addImage.
 */
public class AddRecipeImageAdapter extends PagerAdapter {

    private Context context;
    private List<Bitmap> images;

    public AddRecipeImageAdapter(Context context, List<Bitmap> images) {
        this.context = context;
        this.images = new ArrayList<>(images);
    }

    public void addImage(Bitmap bitmap) {
        images.add(bitmap);
        notifyDataSetChanged();
    }

    public void addImage(List<Bitmap> bitmaps) {
        images.addAll(bitmaps);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page's view itself, so an identity check
        // matches a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem added, so removing it undoes that add.
        container.removeView((View) object);
    }
}
