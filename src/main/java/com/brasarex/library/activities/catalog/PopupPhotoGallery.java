/*
 * Shows a full-screen photo slider. onCreate reads the current image name, the array of image
 * names and a local/remote type from the intent extras, then hands them to a PhotoSliderFr placed
 * in galleryContainer. Image clicks are ignored.
 */
package com.brasarex.library.activities.catalog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.PhotoSliderFr;

import java.util.ArrayList;
import java.util.List;

public class PopupPhotoGallery extends CatalogActivity implements PhotoSliderFr.PhotoSliderFrListener {

    /**
     * Extra keys; PhotoGallery fills all three when it opens this screen.
     */
    public static final String INTENT_EXTRA_CURRENT_IMAGE = "imatgeActual";
    public static final String INTENT_EXTRA_IMAGES = "imatges";
    public static final String INTENT_EXTRA_TYPE_LOCAL_REMOTE = "typeLocalRemote";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_photo_gallery);

        // The extras bundle, the current image and the image array must all be present, or these
        // lines throw. A missing type reads as 0.
        String currentImageName = getIntent().getExtras().get(INTENT_EXTRA_CURRENT_IMAGE).toString();
        String[] images = getIntent().getExtras().getStringArray(INTENT_EXTRA_IMAGES);
        int localRemoteType = this.getIntent().getExtras().getInt(INTENT_EXTRA_TYPE_LOCAL_REMOTE);

        List<String> imagesUrls = new ArrayList<>();

        for (int i = 0; i < images.length; i++) {
            imagesUrls.add(images[i]);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        PhotoSliderFr galleryFragment = PhotoSliderFr.newInstance(xmlSkin, imagesUrls, currentImageName, localRemoteType);
        // replace() leaves a single slider in the container; the fragment is tagged with its class
        // string.
        ft.replace(R.id.galleryContainer, galleryFragment, galleryFragment.getClass().toString());
        fragmentTransactionCommit(ft);
    }

    @Override
    public void clickOnImage(String btn) {
        //nothing to do on image click
    }

    @Override
    public boolean hasAdvancedSearchButtonEnabled() {
        return false;
    }
}
