/*
 * Pages a list of image URI strings in a ViewPager, one full view per string. Each page is
 * inflated from slidingimages_layout and its bitmap is loaded through the content resolver when
 * the pager asks for it. The inflated view is itself the key object, so isViewFromObject and
 * destroyItem work on the same view that instantiateItem returned.
 */
package com.rendatec.imobs.core.scanner.Adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.rendatec.imobs.core.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {

    private List<String> image_paths = new ArrayList<>();

    public ImageAdapter(@NonNull List<String> _path){
        image_paths = _path;
    }
    @Override
    public int getCount() {
        return image_paths.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.slidingimages_layout, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        Bitmap bmp = null;
        try {
            // Each string is parsed as a Uri. On an IOException the stack trace is printed, bmp
            // stays null and the page shows the layout's empty ImageView.
            bmp = MediaStore.Images.Media.getBitmap(container.getContext().getContentResolver(),Uri.parse(image_paths.get(position)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(bmp != null) {
            imageView.setImageBitmap(bmp);
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
