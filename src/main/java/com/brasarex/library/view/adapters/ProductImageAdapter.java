/*
 * Pages through product photos in a ViewPager, one ImageView per photo location. instantiateItem
 * creates the view and loads the resolved photo with Glide, with a shared progress spinner as the
 * placeholder. It returns the view itself as the page key, which isViewFromObject compares by
 * identity and destroyItem removes from the container. Tapping a page opens MyActivity's photo
 * gallery with the whole list, the tapped photo and the border style.
 */
package com.brasarex.library.view.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

public class ProductImageAdapter extends PagerAdapter {
    MyActivity myActivity;
    List<String> photoLocations;
    String imageBorderStyle;
    /**
     * Built once from the skin and reused as the placeholder on every page.
     */
    private CircularProgressDrawable circularProgressDrawable;

    public ProductImageAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<String> photoLocations, String imageBorderStyle) {
        this.myActivity = myActivity;
        this.photoLocations = photoLocations;
        this.imageBorderStyle = imageBorderStyle;
        this.circularProgressDrawable = AppUtils.generateCircularProgressDrawable(this.myActivity, xmlSkin);
    }





    @Override
    public int getCount() {
        return photoLocations.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = new ImageView(myActivity);
        // The location is resolved through MyActivity with an empty second argument and
        // "m_nophoto.jpg" as the third. If Glide cannot load it, the b_nom drawable is shown.
        String photo = myActivity.getPhotoLocation(photoLocations.get(position),"","m_nophoto.jpg");
        GlideApp.with(myActivity).load(photo).placeholder(circularProgressDrawable).error(R.drawable.b_nom).into(imageView);
        imageView.setOnClickListener(view -> myActivity.openPhotoGallery(photoLocations, photo, imageBorderStyle));
        container.addView(imageView, 0);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((ImageView) object);
    }
}
