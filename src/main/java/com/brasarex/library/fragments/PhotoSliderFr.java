/*
 * Displays a set of images as swipeable pages in a dialog, opens on a chosen image and reports
 * taps to a host listener. newInstance packs the skin, image list, initial image and local/remote
 * type into arguments, and onCreate unpacks them after onAttach has set defaults and resolved the
 * listener. onCreateView builds the pager through initViewPagerGallery. The inner adapter inflates
 * one page per image, loads it with Glide and forwards each tap to the outer fragment's listener.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.DotTabLayout;
import com.brasarex.library.view.LockableViewPager;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PhotoSliderFr extends DialogFragment {

    private static final String LOG_TAG = "PhotoSliderFr";

    private MyActivity myActivity;
    private PhotoSliderFrListener listener;

    /**
     * With TYPE_LOCAL, each list entry is turned into a loadable path through getPhotoBig before
     * loading.
     */
    public static final int TYPE_LOCAL = 1;
    /**
     * With TYPE_REMOTE, entries are loaded exactly as given.
     */
    public static final int TYPE_REMOTE = 2;

    /**
     * Argument keys are shared between newInstance and onCreate.
     */
    private static final String INTENT_EXTRA_IMAGES = "intentExtraImages";
    private static final String INTENT_EXTRA_INITIAL_IMAGE = "intentExtraInitialImage";
    private static final String INTENT_EXTRA_TYPE_LOCAL_REMOTE = "intentExtraTypeLocalRemote";

    private XMLSkin xmlSkin;

    private List<String> images;
    private String initialImage;
    private int typeLocalRemote;

    private LockableViewPager galleryViewPager;
    private DotTabLayout dotTabsLayout;

    public interface PhotoSliderFrListener {
        void clickOnImage(String url);
    }

    public PhotoSliderFr() {
        // Required empty public constructor
    }

    public static PhotoSliderFr newInstance(XMLSkin xmlSkin, List<String> images, String initialImage, int typeLocalRemote) {
        PhotoSliderFr fragment = new PhotoSliderFr();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        // The cast requires an ArrayList, so passing any other List type throws
        // ClassCastException.
        args.putStringArrayList(INTENT_EXTRA_IMAGES, (ArrayList<String>)images);
        args.putString(INTENT_EXTRA_INITIAL_IMAGE, initialImage);
        args.putInt(INTENT_EXTRA_TYPE_LOCAL_REMOTE, typeLocalRemote);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is not a MyActivity.
        myActivity = (MyActivity)context;

        // A parent fragment is preferred over the activity as listener, and either must implement
        // PhotoSliderFrListener.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PhotoSliderFrListener) {
                listener = (PhotoSliderFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + PhotoSliderFrListener.class.toString());
            }
        }
        else {
            if (context instanceof PhotoSliderFrListener) {
                listener = (PhotoSliderFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + PhotoSliderFrListener.class.toString());
            }
        }

        // DEFAULT VALUES
        images = new ArrayList<>();
        // These defaults are replaced in onCreate, which runs after onAttach.
        initialImage = "";
        typeLocalRemote = TYPE_LOCAL;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle arguments = getArguments();
        xmlSkin = (XMLSkin)arguments.getSerializable("xmlSkin");
        images = arguments.getStringArrayList(INTENT_EXTRA_IMAGES);
        initialImage = arguments.getString(INTENT_EXTRA_INITIAL_IMAGE);
        // Only TYPE_LOCAL is checked later, so any other value, including 0 from a missing key,
        // loads the entries as remote.
        typeLocalRemote = arguments.getInt(INTENT_EXTRA_TYPE_LOCAL_REMOTE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.photo_slider_fr, null, false);

        Drawable background = new ColorDrawable(Color.GRAY);
        // The backdrop is gray at 20 of 255 alpha. The size, centering, outside-touch dismissal
        // and hidden keyboard match the payments dialog.
        background.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Demraso el layout
        View rootView = inflater.inflate(R.layout.photo_slider_fr, container, false);

        galleryViewPager = (LockableViewPager) rootView.findViewById(R.id.galleryViewPager);
        dotTabsLayout = (DotTabLayout) rootView.findViewById(R.id.tabDots);

        // Seteo las imagenes de la galeria
        initViewPagerGallery( );

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The adapter is set before the dots are linked and the page is selected, so both see the real
     * page count.
     */
    private void initViewPagerGallery( ) {
        GalleryViewPagerAdapter mAdapter = new GalleryViewPagerAdapter(myActivity, this, xmlSkin, images, typeLocalRemote);
        galleryViewPager.setAdapter(mAdapter);
        galleryViewPager.setPagingEnabled(true);
        dotTabsLayout.setupWithViewPager(myActivity, galleryViewPager, xmlSkin);

        // Si hay 0 o 1 imagenes, oculto los dots
        if (images.size() <= 1) dotTabsLayout.setVisibility(View.GONE);

        // Passing false jumps straight to the page without a smooth-scroll animation.
        galleryViewPager.setCurrentItem(getInitialImagePosition(), false);
    }

    /**
     * For images a, b, c and an initial image of b, this returns 1. If nothing matches, including
     * an empty or null initial image, it returns 0, and with duplicates the first match wins.
     */
    private int getInitialImagePosition() {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).equals(initialImage)) {
                // Encontrada
                return i;
            }
        }

        return 0;
    }

    // > SLIDER DE FOTOS
    private class GalleryViewPagerAdapter extends PagerAdapter {

        MyActivity myActivity;
        Fragment fragment;
        LayoutInflater mLayoutInflater;
        private List<String> images;
        private int typeLocalRemote;
        /**
         * A single progress drawable is shared as the placeholder for every page.
         */
        private CircularProgressDrawable circularProgressDrawable;

        public GalleryViewPagerAdapter(MyActivity myActivity, Fragment fragment, XMLSkin xmlSkin, List<String> images, int typeLocalRemote) {
            this.myActivity = myActivity;
            this.fragment = fragment;
            this.images = images;
            this.typeLocalRemote = typeLocalRemote;

            mLayoutInflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            circularProgressDrawable = AppUtils.generateCircularProgressDrawable(myActivity, xmlSkin);
        }

        @Override
        public int getCount() {
            return images.size( );
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so existing pages are not rebuilt when the
            // data set changes.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without attaching, then added to the container by hand. The view itself is
            // returned as the page key that isViewFromObject matches.
            View view = mLayoutInflater.inflate(R.layout.photo_slider_fr_item, container, false);

            PhotoView galleryImageView                  = (PhotoView)view.findViewById(R.id.galleryImageView);

            String image = images.get(position);

            // Remote images are loaded as they are
            String finalUrl = image;
            if (typeLocalRemote == TYPE_LOCAL) {
                // Local
                finalUrl = myActivity.getPhotoBig(image);
            }

            // Tying Glide to the fragment makes loads follow its lifecycle. A spinner shows until
            // the image arrives, and no_photo is shown on failure.
            GlideApp.with(fragment)
                    .load(finalUrl)
                    .placeholder(circularProgressDrawable)
                    .error(R.drawable.no_photo)
                    .into(galleryImageView);

            // The listener receives the raw list entry, not the resolved local path.
            galleryImageView.setOnClickListener(v -> clickOnImage(image));

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes the root of photo_slider_fr_item is a RelativeLayout; any other root type
            // throws ClassCastException here.
            container.removeView((RelativeLayout) object);
        }

        private void clickOnImage(String image) {
            // Calls through the outer fragment's listener field, which is set in onAttach.
            listener.clickOnImage(image);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages match their keys by identity, because instantiateItem returns the page view
            // itself.
            return view == o;
        }
    }
}
