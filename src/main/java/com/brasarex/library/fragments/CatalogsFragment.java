/*
 * Shows Catalog objects as a grid of tiles, three per row, inside a dialog; tapping a tile passes
 * its Catalog to the host activity, and the close button dismisses the dialog. The list arrives as
 * a serialized ArrayList in the arguments, is read in onCreate and is saved to instance state.
 * Each tile's image is downloaded off the UI thread by ShowRemoteImageAsyncTask, which falls back
 * to a default drawable on any error and holds its ImageView only weakly.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.utils.LogCp;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the given catalogs in a grid dialog
 */
public class CatalogsFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Tag passed to every LogCp call in this class.
     */
    private static final String LOG_TAG = "CatalogsFragment";
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String INTENT_EXTRA_CATALOGS = "catalogsIntentExtra";
    /**
     * Number of tiles per row; fillCatalogs starts a new row each time this many have been placed.
     */
    private static final int MAX_COLUMNS = 3;

    /**
     * Set to an empty list in onCreate when no arguments exist.
     */
    private List<Catalog> catalogs;

    /**
     * Host activity, checked and cast in onAttach.
     */
    private CatalogsFragmentListener listener;

    /**
     * The parent activity must implement this interface
     */
    public interface CatalogsFragmentListener {
        /**
         * Called with the Catalog of the tapped tile.
         */
        void loadCatalog(Catalog catalog);
    }


    /**
     * The cast requires an ArrayList; any other List implementation throws ClassCastException
     * here.
     */
    public static CatalogsFragment newInstance(List<Catalog> catalogs) {
        CatalogsFragment f = new CatalogsFragment();
        Bundle args = new Bundle();
        args.putSerializable(INTENT_EXTRA_CATALOGS, (ArrayList<Catalog>) catalogs);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with ClassCastException unless the host implements the listener.
        if (!(context instanceof CatalogsFragmentListener)) {
            throw new ClassCastException(context.getClass().toString()
                    + " must implement " + CatalogsFragmentListener.class.toString());
        }
        listener = (CatalogsFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            catalogs = (List<Catalog>) bundle.getSerializable(INTENT_EXTRA_CATALOGS);
            LogCp.d(LOG_TAG, "Number of catalogs: " + catalogs.size());
        } else {
            LogCp.e(LOG_TAG, "Entering Fragment without Arguments!");
            // An empty list makes fillCatalogs build no rows.
            catalogs = new ArrayList<>();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Pass getActivity() as the Context argument (instead of getApplicationContext).
        final Dialog d = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        // This layout becomes the window content of the translucent, untitled dialog.
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.catalogs_fragment, null, false);

        // Gray with alpha 20 out of 255 gives a faint backdrop.
        final Drawable d2 = new ColorDrawable(Color.GRAY);
        d2.setAlpha(20);
        d.getWindow().setBackgroundDrawable(d2);
        d.getWindow().setContentView(layout);

        final WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(
                R.dimen.catalogs_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(
                R.dimen.catalogs_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        // Tapping outside the window dismisses the dialog.
        d.setCanceledOnTouchOutside(true);

        d.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catalogs_fragment, container, false);
        view.findViewById(R.id.closeButton).setOnClickListener(this);
        // The grid is built from the list read in onCreate.
        fillCatalogs((LinearLayout) view.findViewById(R.id.catalogsLayout));
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the grid was already built from the list
        // read in onCreate when this restore happens.
        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
            catalogs = (List<Catalog>) savedInstanceState.getSerializable("catalogs");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        // The cast requires the list to be an ArrayList, as built by newInstance or onCreate.
        outState.putSerializable("catalogs", (ArrayList<Catalog>) catalogs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled here; tiles have their own listeners.
        if (v.getId() == R.id.closeButton) {
            closeEvent();
        }
    }

    private void closeEvent() {
        getDialog().dismiss();
    }

    /**
     * A countdown starting at MAX_COLUMNS opens a new horizontal row whenever it is back at
     * MAX_COLUMNS, so seven catalogs give rows of 3, 3 and 1.
     */
    private void fillCatalogs(LinearLayout mainLinearLayout) {
        LinearLayout linearLayout = null;
        int columns = MAX_COLUMNS;
        for (int x = 0; x < catalogs.size(); x++) {
            // The counter starts at MAX_COLUMNS, so the first pass always creates a row and
            // linearLayout is set before addView.
            if (columns == MAX_COLUMNS) {
                // create linearLayout with horizontal disposition for catalogs;
                linearLayout = new LinearLayout(getActivity());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                mainLinearLayout.addView(linearLayout);
            }
            // get catalog item layout
            RelativeLayout catalogRelativeLayout = (RelativeLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.catalog_item, null);

            // Explicit parameters are needed because the item was inflated without a parent.
            catalogRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            linearLayout.addView(catalogRelativeLayout);
            // Final so the click listener captures this tile's own catalog.
            final Catalog catalog = catalogs.get(x);
            ((TextView) catalogRelativeLayout.findViewById(R.id.catalogTextView)).setText(catalog.getName());
            // The same asset font is loaded again for each tile.
            setNativeFonts((TextView) catalogRelativeLayout.findViewById(R.id.catalogTextView), "fonts/sf-ui-display-light-webfont.ttf");
            // Arguments must be the image URL, a Context and the fallback drawable id, in that
            // order; execute() queues these tasks one at a time on the default executor.
            new ShowRemoteImageAsyncTask((ImageView) catalogRelativeLayout.findViewById(R.id.catalogImageView))
                    .execute(catalog.getImageRemote(),getActivity(), R.drawable.b_nom);
            catalogRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCatalog(catalog);
                }
            });
            // The countdown wraps back to MAX_COLUMNS after the last tile of a row.
            columns--;
            if (columns == 0) {
                columns = MAX_COLUMNS;
            }
        }
    }

    private void loadCatalog(Catalog catalog) {
        LogCp.d(LOG_TAG, "Loading catalog: " + catalog.getName());
        listener.loadCatalog(catalog);
    }

    private class ShowRemoteImageAsyncTask extends AsyncTask<Object, Void, Drawable> {

        private String filePath;
        /**
         * Weak so a pending download doesn't keep the tile view alive after the dialog closes.
         */
        private final WeakReference<ImageView> imageViewReference;

        public ShowRemoteImageAsyncTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Drawable doInBackground(Object... params) {
            Drawable d = null;
            this.filePath = (String) params[0];
            Context context = (Context) params[1];
            int drawableDefault = (int) params[2];
            // try-with-resources closes the stream on success or failure.
            try (InputStream is = FirebasePerfUrlConnection.openStream(new URL(this.filePath))) {
                d = Drawable.createFromStream(is, "src");
            } catch (Exception e) {
                LogCp.e(LOG_TAG, "Error getting remote image", e);
                d = context.getResources().getDrawable(drawableDefault);
            }
            return d;
        }

        @Override
        protected void onPostExecute(Drawable d) {
            // A null drawable (createFromStream can return one for undecodable data) or a
            // collected view leaves the image untouched.
            if (imageViewReference != null && d != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageDrawable(d);
                }
            }
        }
    }

    private void setNativeFonts(TextView text, String typefacePostscriptName) {
        // The argument is used as an asset path; a new Typeface is created on every call.
        text.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), typefacePostscriptName));
    }

}
