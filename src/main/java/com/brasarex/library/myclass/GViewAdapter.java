/*
 * Feeds a Gallery widget with one ImageView thumbnail per photo name, loaded by Glide from the
 * path PhotoGallery builds for the name with an "m_" prefix. Each construction replaces the shared
 * photo array and resets the selected position to 0, so building a new adapter changes what every
 * reader of those fields sees. getView reuses a recycled view only when it is an ImageView.
 */
package com.brasarex.library.myclass;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.PhotoGallery;
import com.brasarex.library.parsersXML.XMLProductSkin;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.GlideRequest;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Thumbnail strip of the photo gallery. The photo names and the selected position are static, so
 * PhotoGallery's listeners read them: the thumbnail of "x.jpg" is "m_x.jpg" and the large photo
 * "b_x.jpg". A "rounded" border style rounds the thumbnails' corners.
 */
@SuppressWarnings("deprecation")
public class GViewAdapter extends BaseAdapter {

    /**
     * Given in dp; getView multiplies it by the screen density to get pixels.
     */
    private static final int CORNER_RADIUS_DP = 8;

    /**
     * Shared by all instances, so the array of the most recently constructed adapter wins. It is
     * never null once an adapter exists, because null input is replaced by an empty array.
     */
    public static String[] imgs;
    /**
     * Each constructor call sets it back to 0; nothing in this class moves it afterwards.
     */
    public static int pos_img;

    private final PhotoGallery activity;
    private final String layoutStyleBorder;

    public GViewAdapter(PhotoGallery activity, String[] imgs, String layoutStyleBorder) {
        this.activity = activity;
        this.layoutStyleBorder = layoutStyleBorder;
        // With a null array getCount returns 0, so the gallery shows nothing instead of throwing.
        GViewAdapter.imgs = imgs != null ? imgs : new String[0];
        GViewAdapter.pos_img = 0;
    }

    @Override
    public int getCount() {
        return imgs.length;
    }

    @Override
    public Object getItem(int position) {
        return imgs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is thrown away and a new ImageView is made.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        // Set on every call, so a reused view also gets these params.
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.MATCH_PARENT));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // When the image cannot be loaded, the no_photo drawable is shown in its place.
        GlideRequest<Drawable> request = GlideApp.with(activity)
                .load(activity.getImagePath("m_" + imgs[position]))
                .error(R.drawable.no_photo);
        // equals is called on the constant, so a null style simply means square corners.
        if (XMLProductSkin.LAYOUT_BORDER_TYPE_ROUNDED.equals(layoutStyleBorder)) {
            // With density 2.0 the radius is 16 px. The int cast truncates, so 8 × 1.75 = 14.0
            // gives 14 and 8 × 1.3 = 10.4 gives 10.
            int radius = (int) (CORNER_RADIUS_DP * activity.getResources().getDisplayMetrics().density);
            request = request.transform(new RoundedCorners(radius));
        }
        request.into(imageView);
        return imageView;
    }
}
