/*
 * Shows a product's photos as a thumbnail strip above a large image held in a two-child
 * ViewFlipper. Glide loads the large image from the "b_"-prefixed form of the thumbnail name. The
 * photo names and the current index live in the static fields GViewAdapter.imgs and
 * GViewAdapter.pos_img. Selecting or clicking a thumbnail, the initial search for the "photo_file"
 * extra, and horizontal flings all update that shared index. A single tap on the image area opens
 * the popup gallery at the current photo.
 */
package com.brasarex.library.activities.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.PhotoSliderFr;
import com.brasarex.library.myclass.GViewAdapter;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;

/**
 * This class has the methods to make the Gallery activity when click on product view photos.
 */

public class PhotoGallery extends CatalogActivity {
    private static final String LOG_TAG = "PhotoGallery";
    private LinearLayout hs;
    private Gallery gallery;
    private GestureDetector gestureDetector;
    private ImageView imgSelected1;
    private ImageView imgSelected2;
    private ViewFlipper viewFlipper;
    private String layoutStyleBorder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery);

        gallery = (Gallery) findViewById(R.id.gallery1);
        imgSelected1 = (ImageView) findViewById(R.id.imageView1);
        imgSelected2 = (ImageView) findViewById(R.id.imageView2);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewflip);

        layoutStyleBorder = getIntent().getStringExtra("layoutStyleBorder");
        GViewAdapter gViewAdapter = new GViewAdapter(PhotoGallery.this, getIntent().getStringArrayExtra("photos"), layoutStyleBorder);
        gallery.setAdapter(gViewAdapter);
        // With this off, the selection callback fires only once the strip settles, not for every
        // item passed during a fling.
        gallery.setCallbackDuringFling(false);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the image in whichever flipper child is showing, with no slide
                // animation.
                GViewAdapter.pos_img = position;
                GlideApp.with(PhotoGallery.this).load(getImagePath("b_" + GViewAdapter.imgs[position])).error(R.drawable.no_photo).into((ImageView) viewFlipper.getCurrentView());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        gallery.setOnItemClickListener((parent, view, position, id) -> {
            GViewAdapter.pos_img = position;
            GlideApp.with(PhotoGallery.this).load(getImagePath("b_" + GViewAdapter.imgs[position])).error(R.drawable.no_photo).into((ImageView) viewFlipper.getCurrentView());
        });

        // Picks the starting photo from the extra. If no name matches, nothing is loaded and
        // pos_img keeps its earlier value.
        searchPhoto(getIntent().getStringExtra("photo_file"));
        gestureDetector = new GestureDetector(this, simpleOnGestureListener);
        hs = (LinearLayout) findViewById(R.id.img_container);

        // onDown returning true makes the detector consume the first touch, which is what lets the
        // later fling and tap events reach it.
        hs.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
    }

    @Override
    protected void onDestroy() {
        imgSelected1 = null;
        imgSelected2 = null;
        gallery = null;
        gestureDetector = null;
        hs = null;
        viewFlipper = null;

        super.onDestroy();
    }

    private void searchPhoto(String photo_file) {
        Boolean found = false;
        for (int i = 0; !found && i < GViewAdapter.imgs.length; i++) {
            String myPhotoName = photo_file;
            // Only the last path segment is compared, ignoring case, with "b_" plus each thumbnail
            // name. For example, "/a/b/B_chair.jpg" reduces to "B_chair.jpg", which matches the
            // entry "chair.jpg". photo_file must be non-null.
            if (photo_file.contains("/")) {
                String[] parts = photo_file.split("/");
                myPhotoName = parts[parts.length - 1];
            }
            LogCp.d(LOG_TAG, "Photo name: " + myPhotoName);
            LogCp.d(LOG_TAG, "To compare with: b_" + GViewAdapter.imgs[i]);
            if (myPhotoName.equalsIgnoreCase("b_" + GViewAdapter.imgs[i])) {
                // The match loads into imgSelected1, selects thumbnail i in the strip, and stops
                // the loop through found.
                GlideApp.with(PhotoGallery.this).load(getImagePath(myPhotoName)).error(R.drawable.no_photo).into(imgSelected1);
                gallery.setSelection(i);
                found = true;
                GViewAdapter.pos_img = i;
            }
        }
    }

    // -------------   ViewFlipper   -------------
    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogCp.d(LOG_TAG, "onSingleTapUp");
            final String action = GlobalState.getPackageNameString() + ".POPUP_PHOTO_GALLERY_ACTION";
            Intent popUpPhotoGalleryIntent = new Intent(action);
            popUpPhotoGalleryIntent.putExtra(PopupPhotoGallery.INTENT_EXTRA_CURRENT_IMAGE,
                GViewAdapter.imgs[GViewAdapter.pos_img]);
            popUpPhotoGalleryIntent.putExtra(PopupPhotoGallery.INTENT_EXTRA_IMAGES, GViewAdapter.imgs);
            popUpPhotoGalleryIntent.putExtra(PopupPhotoGallery.INTENT_EXTRA_TYPE_LOCAL_REMOTE,
                PhotoSliderFr.TYPE_LOCAL);
            startActivity(popUpPhotoGalleryIntent);
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int distance = (int) (e2.getX() - e1.getX());
            // Only a fling that moves and is faster sideways than vertically counts. A positive
            // velocityX steps back one photo; a negative one steps forward. With 4 photos at index
            // 3, a forward fling fails 3 < 3 and is ignored, while a back fling loads index 2.
            if (Math.abs(distance) > 0 && Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX > 0) {
                    if (GViewAdapter.pos_img > 0 && GViewAdapter.pos_img < GViewAdapter.imgs.length) {
                        viewFlipper.setInAnimation(PhotoGallery.this, android.R.anim.slide_in_left);
                        viewFlipper.setOutAnimation(PhotoGallery.this, android.R.anim.slide_out_right);
                        GViewAdapter.pos_img -= 1;
                        // The new photo goes into the hidden flipper child before the switch, so
                        // the two children alternate as the visible one.
                        GlideApp.with(PhotoGallery.this).load(getImagePath("b_" + GViewAdapter.imgs[GViewAdapter.pos_img])).error(R.drawable.no_photo).into(viewFlipper.getCurrentView() == imgSelected1 ? imgSelected2 : imgSelected1);
                        viewFlipper.showNext();
                        // Keeps the thumbnail strip on the same index as the large image.
                        gallery.setSelection(GViewAdapter.pos_img);
                    }
                }
                else {
                    if (GViewAdapter.pos_img >= 0 && GViewAdapter.pos_img < GViewAdapter.imgs.length - 1) {
                        viewFlipper.setInAnimation(PhotoGallery.this, R.anim.slide_left_in);
                        viewFlipper.setOutAnimation(PhotoGallery.this, R.anim.slide_out_left);
                        GViewAdapter.pos_img += 1;
                        GlideApp.with(PhotoGallery.this).load(getImagePath("b_" + GViewAdapter.imgs[GViewAdapter.pos_img])).error(R.drawable.no_photo).into(viewFlipper.getCurrentView() == imgSelected1 ? imgSelected2 : imgSelected1);
                        viewFlipper.showPrevious();
                        gallery.setSelection(GViewAdapter.pos_img);
                    }
                }
                // Any horizontal fling is consumed, even at either end where nothing changes.
                return true;
            }
            return false;
        }
    };

    @Override
    public boolean hasAdvancedSearchButtonEnabled() {
        return false;
    }
}
