/*
 * Shows the progress of a download run: a bar and a percentage for the current item, another pair
 * for the whole run, a status line, and the last sync value stored in the "settings" preferences.
 * The host activity must implement the listener. The cancel button and, when the app's toggle
 * allows it, the hide button forward their clicks to that listener. The host drives the display
 * through setProgress, setProgressTotal and setMessage, which do nothing until onCreateView has
 * found the views.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.utils.AppUtils;

public class DownloadManagerFragment extends Fragment {

    public DownloadManagerFragmentListener listener;

    private ProgressBar progressBar, progressBarTotal;
    private TextView synchroTagTextView, progressTextView;
    private TextView lastSynchroTagTextView, lastSynchroTextView, progressPercentTextView, progressPercentTotalTextView, progressTotalTextView;
    private Button cancelButton, skipButton, hideButton;

    public interface DownloadManagerFragmentListener {
        void cancelDownload();
        void skipZipFile();
        void hideDownloadManager();
    }

    /**
     * Attaching to an activity that does not implement the listener throws ClassCastException at
     * once, so the button handlers can call the listener without checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof DownloadManagerFragmentListener))
            throw new ClassCastException(context.getClass().toString()
                    + " must implement " + DownloadManagerFragmentListener.class.toString());
        this.listener = (DownloadManagerFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View downloadManagerFragmentLayout = inflater.inflate(R.layout.download_manager_fragment, parent, false);

        // Views are looked up once and kept in fields; the public setters check them for null
        // because they may be called before the view exists.
        progressBar = downloadManagerFragmentLayout.findViewById(R.id.progressBar);
        progressBarTotal = downloadManagerFragmentLayout.findViewById(R.id.progressBarTotal);
        progressTextView = (TextView) downloadManagerFragmentLayout.findViewById(R.id.progressTextView);
        progressTotalTextView = (TextView) downloadManagerFragmentLayout.findViewById(R.id.progressTotalTextView);
        synchroTagTextView = downloadManagerFragmentLayout.findViewById(R.id.synchroTagTextView);
        lastSynchroTagTextView = (TextView) downloadManagerFragmentLayout.findViewById(R.id.lastSynchroTagTextView);
        lastSynchroTextView = (TextView) downloadManagerFragmentLayout.findViewById(R.id.lastSynchroTextView);
        cancelButton = (Button) downloadManagerFragmentLayout.findViewById(R.id.cancelButton);
        skipButton = (Button) downloadManagerFragmentLayout.findViewById(R.id.skipButton);
        hideButton = (Button) downloadManagerFragmentLayout.findViewById(R.id.hideButton);
        progressPercentTextView = (TextView) downloadManagerFragmentLayout.findViewById(R.id.progressPercentTextView);
        progressPercentTotalTextView = (TextView) downloadManagerFragmentLayout.findViewById(R.id.progressPercentTotalTextView);

        // The text shows "-" until a last sync value has been stored.
        SharedPreferences mPrefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String lastSync = mPrefs.getString("last_sincro", "-");

        lastSynchroTextView.setText(lastSync);

        cancelButton.setOnClickListener(button -> listener.cancelDownload());
        // The skip button is always hidden in this view.
        skipButton.setVisibility(View.GONE);
        // The hide button appears only when AppUtils reports that the download manager toggle is
        // on.
        if (AppUtils.isDownloadManagerToggle(getContext())) {
            hideButton.setVisibility(View.VISIBLE);
            hideButton.setOnClickListener(button -> listener.hideDownloadManager());
        } else {
            hideButton.setVisibility(View.GONE);
        }

        // Runs after every view field is set, because each AppUtils.setFont call targets one of
        // them.
        setFonts();

        return downloadManagerFragmentLayout;
    }

    private void skipZipFileClicked(View button) {
        // Forwards a skip request to the host.
        listener.skipZipFile();
    }

    private void setFonts(){
        AppUtils.setFont(synchroTagTextView, getString(R.string.font_default_ultra_light), getActivity());
        AppUtils.setFont(lastSynchroTagTextView, getString(R.string.font_default_light), getActivity());
        AppUtils.setFont(lastSynchroTextView, getString(R.string.font_default_ultra_light), getActivity());
        AppUtils.setFont(progressTotalTextView, getString(R.string.font_default_light), getActivity());
        AppUtils.setFont(progressPercentTotalTextView, getString(R.string.font_default_ultra_light), getActivity());
        AppUtils.setFont(progressTextView, getString(R.string.font_default_light), getActivity());
        AppUtils.setFont(progressPercentTextView, getString(R.string.font_default_ultra_light), getActivity());
        AppUtils.setFont(cancelButton, getString(R.string.font_default_light), getActivity());
        AppUtils.setFont(skipButton, getString(R.string.font_default_light), getActivity());
        AppUtils.setFont(hideButton, getString(R.string.font_default_light), getActivity());
    }

    /**
     * Sets the current item's bar and shows p as text, so 40 becomes "40%"; p is not clamped here.
     */
    public void setProgress(int p) {
        if (progressBar!=null&&progressPercentTextView!=null) {
            progressBar.setProgress(p);
            progressPercentTextView.setText(p+"%");
        }
    }

    /**
     * Works like setProgress but for the whole-run bar and its percentage.
     */
    public void setProgressTotal(int p) {
        if (progressBarTotal!=null&&progressPercentTotalTextView!=null) {
            progressBarTotal.setProgress(p);
            progressPercentTotalTextView.setText(p + "%");
        }
    }

    /**
     * Appends the counters in parentheses: the message "Downloading" with 3 and 10 gives
     * "Downloading (3/10)".
     */
    public void setMessage(String message, String relatedItem, String totalItems) {
        if (progressTextView!=null) {
            progressTextView.setText(message + " ("+relatedItem+"/"+totalItems+")");
        }
    }
}
