/*
 * Shows a six-page onboarding tour as a translucent, centered dialog, with a row of page-indicator
 * dots under a ViewPager. onCreateView fills a TourFragmentPagerAdapter with TourPageFragment
 * instances numbered 1 to 6, tints the two dot drawables, and then builds one dot per page. The
 * swipe listener and the dot click listeners keep the pager position and the highlighted dot in
 * step, and the indicator is hidden on the last page. Page fragments report their button taps back
 * here through TourPageFragmentListener. Register and demo requests are passed to the host
 * activity's TourFragmentListener before the dialog is dismissed.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.adapters.TourFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TourFragment extends DialogFragment implements View.OnClickListener,
        TourPageFragment.TourPageFragmentListener {

    private static final String LOG_TAG = "TourFragment";

    public static final int TOUR_PAGE_FRAGMENT = 1;

    private ViewPager viewPager;
    private ViewGroup tourPageIndicatorLayout;

    /**
     * Host activity, set in onAttach; registerEvent and demosEvent call it.
     */
    private TourFragmentListener listener;

    private TourFragmentPagerAdapter adapter;
    /**
     * activeDot and inactiveDot are created once per view and reused by every dot ImageView.
     */
    private Drawable activeDot;
    private Drawable inactiveDot;
    /**
     * Holds one ImageView per adapter page in page order, so index i matches pager position i;
     * built by addDots.
     */
    private List<ImageView> dots;


    public TourFragment() {
        // Required empty public constructor
    }

    public static TourFragment newInstance() {
        return new TourFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement
        // TourFragmentListener, so after a successful attach listener is never null.
        if (context instanceof TourFragmentListener) {
            listener = (TourFragmentListener) context;
        }
        else
        {
            throw new ClassCastException(context.getClass().toString()
                    + " must implement " + TourFragmentListener.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // The translucent no-title theme lets the activity show through around the popup.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.tour_fragment, null, false);

        // it is ugly yes, but works, making the background transparent
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 leaves the gray backdrop nearly transparent.
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        dialog.getWindow().setContentView(contentView);

        // Ponemos el tamaño

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The popup size comes from dimension resources, converted to whole pixels.
        lp.width = getResources().getDimensionPixelSize(R.dimen.tour_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.tour_fragment_popup_height);
        lp.gravity = Gravity.CENTER;

        // Si tocas el fondo se cierra
        dialog.setCanceledOnTouchOutside(true);
        // Keeps the soft keyboard hidden when the tour opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        Window win = dialog.getWindow();
        // The translucent status and navigation flags let the dialog window extend behind the
        // system bars.
        win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View contentView;

        contentView = inflater.inflate(R.layout.tour_fragment, container, false);

        viewPager = (ViewPager) contentView.findViewById(R.id.tourViewPager);
        tourPageIndicatorLayout = (ViewGroup) contentView.findViewById(R.id.tourPageIndicatorLayout);
        contentView.findViewById(R.id.closeButton).setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the dots in step when the user swipes as well as when a dot is tapped.
                selectDot(position);

                // Hides the whole indicator on the last page. With six pages, selecting position 5
                // gives 5+1 == 6, so the layout becomes GONE, and any earlier page makes it
                // visible again.
                tourPageIndicatorLayout.setVisibility(viewPager.getCurrentItem()+1==adapter.getCount() ? View.GONE : View.VISIBLE);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Now we create the adapter and set it to the viewPager
        adapter = new TourFragmentPagerAdapter(getChildFragmentManager());
        // Page numbers start at 1 and pick the layout in TourPageFragment; the order of the
        // addFragment calls is the swipe order.
        TourPageFragment tourPageFragment1 = TourPageFragment.newInstance(1);
        adapter.addFragment(tourPageFragment1);
        TourPageFragment tourPageFragment2 = TourPageFragment.newInstance(2);
        adapter.addFragment(tourPageFragment2);
        TourPageFragment tourPageFragment3 = TourPageFragment.newInstance(3);
        adapter.addFragment(tourPageFragment3);
        TourPageFragment tourPageFragment4 = TourPageFragment.newInstance(4);
        adapter.addFragment(tourPageFragment4);
        TourPageFragment tourPageFragment5 = TourPageFragment.newInstance(5);
        adapter.addFragment(tourPageFragment5);
        TourPageFragment tourPageFragment6 = TourPageFragment.newInstance(6);
        adapter.addFragment(tourPageFragment6);
        viewPager.setAdapter(adapter);


             // Both dots are tinted with the tour color. They must exist before addDots, which
             // assigns them to the new ImageViews.
             activeDot=getResources().getDrawable(R.drawable.ic_tour_page_active);
             paintIcon(activeDot,getResources().getColor(R.color.tour_main_color));
             inactiveDot = getResources().getDrawable(R.drawable.ic_tour_page_inactive);
             paintIcon(inactiveDot,getResources().getColor(R.color.tour_main_color));

        // Must come after setAdapter and the drawable setup, because the number of dots is taken
        // from adapter.getCount().
        addDots();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Only logs; this fragment restores no state of its own.
        if (savedInstanceState!=null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows activeDot on the dot at idx and inactiveDot on all others. It depends on dots having
     * adapter.getCount() entries, and an idx outside 0..count-1 leaves every dot inactive.
     */
    public void selectDot(int idx) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Drawable drawable = (i == idx) ? activeDot : inactiveDot;
            dots.get(i).setImageDrawable(drawable);
        }
    }

    private void addDots() {
        // Clearing first means a repeated call rebuilds the row instead of adding a second set of
        // dots.
        tourPageIndicatorLayout.removeAllViews();
        dots = new ArrayList<>();

        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView dot=new ImageView(getActivity());
            // The tag holds the page index, so the click handler below knows which page to open.
            dot.setTag(i);
            // Page 0 starts highlighted, matching the pager's starting position.
            dot.setImageDrawable(i == 0 ? activeDot : inactiveDot);

            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            dot.setPadding((int) getResources().getDimension(R.dimen.tour_page_padding_left),
                    (int) getResources().getDimension(R.dimen.tour_page_padding_top),
                    (int) getResources().getDimension(R.dimen.tour_page_padding_right),
                    (int) getResources().getDimension(R.dimen.tour_page_padding_bottom));

            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves the pager to the tapped dot's page; onPageSelected then updates the
                    // dots and the indicator visibility.
                    if(view.getTag()!=null)
                        viewPager.setCurrentItem((Integer)view.getTag());
                }
            });
            tourPageIndicatorLayout.addView(dot,params);

            dots.add(dot);
        }
    }

    private void closeEvent() {

        // Dismisses the dialog that hosts this fragment; the host listener is not told.
        getDialog().dismiss();


    }

    /**
     * Recolors icon with a ColorMatrix. Every row except alpha has zero weights and a constant in
     * the last column, so each output red, green and blue comes from color, while the icon's own
     * alpha, and therefore its shape, is kept.
     */
    public void paintIcon(Drawable icon,int color)
    {
        // Isolates the alpha byte. The unsigned shift keeps the result in 0..255 even when the
        // masked int is negative: 0x80FF0000 masks to 0x80000000, and >>> 24 gives 128.
        int a=color&0xFF000000;
        a=a>>>24;

        // A fully transparent color would make the icon invisible, so in that case the drawable is
        // left untinted.
        if(a==0)
        {
            LogCp.d(LOG_TAG,"Icons color is transparent; skip paintIcons");
            return;
        }
        else
        {
            float cm_r=(color&0x00FF0000)/0xFFFF;
            float cm_g=(color&0x0000FF00)/0xFF;
            float cm_b=color&0x000000FF;

            ColorMatrix matrix=new ColorMatrix();
            matrix.set(new float[]
                    {0, 0, 0, 0, cm_r,
                            0, 0, 0, 0, cm_g,
                            0, 0, 0, 0, cm_b,
                            0, 0, 0, 1, 0});

            // The filter is set on the drawable object itself, so every ImageView given this
            // instance shows the tint.
            icon.setColorFilter(new ColorMatrixColorFilter(matrix));

        }

    }

    @Override
    public void loginEvent() {

        LogCp.d(LOG_TAG, "Login Event!");
        getDialog().dismiss();

    }

    /**
     * Forwards the register request to the host activity before closing the tour, so the activity
     * acts while the dialog is still attached.
     */
    @Override
    public void registerEvent() {

        LogCp.d(LOG_TAG, "Register Event!");
        listener.register();
        getDialog().dismiss();
    }

    @Override
    public void demosEvent() {

        LogCp.d(LOG_TAG, "Demos Event!");
        // Same order as registerEvent: notify the host first, then dismiss.
        listener.showDemos();
        getDialog().dismiss();

    }

    @Override
    public void onClick(View v) {

        // Only the close button is registered with this listener; other ids are ignored.
        if (v.getId() == R.id.closeButton) {
            this.closeEvent();
        }

    }


    /**
     * Implemented by the host activity, as onAttach requires; receives the register and demo
     * requests that come from the last tour page.
     */
    public interface TourFragmentListener {
        void register();
        void showDemos();
    }
}
