/*
 * Shows a dialog that reports and controls the background download of additional files run by
 * DownloadFilesService. Its single button stops the service while it runs and otherwise asks the
 * listener to set the download up again. The host then drives the view through the start,
 * progress, cancelled and finished methods, which change the button label and show or hide the
 * counter, the percentage and the progress bar. Those methods touch views bound in onCreateView,
 * so they must be called only while that view exists.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.DownloadFilesService;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppJSONParser;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class SettingsBgDownloadsFragment extends DialogFragment {
    private static final String LOG_TAG = "SettingsBgDownloadsFragment";
    /**
     * The parent fragment when nested, otherwise the host activity; onAttach throws
     * ClassCastException if the chosen one does not implement the interface.
     */
    private SettingsBgDownloadsListener listener;
    private ProgressBar progressBar;
    private TextView text;
    private TextView percentage;
    private Button button;
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    /**
     * Set by startAdditionalFilesDownload and kept on the instance, so a view rebuilt later still
     * shows the nothing-to-download label while the service is not running.
     */
    private boolean isNothingToDownload;

    public interface SettingsBgDownloadsListener {
        void configureAdditionalFilesDownload(boolean isToRestart);

        boolean stopService(Intent intent);

        boolean isMyServiceRunning(Class<?> serviceClass);

        void nothingToDownload();
    }

    public static SettingsBgDownloadsFragment newInstance(XMLSkin xmlSkin) {
        SettingsBgDownloadsFragment dialog = new SettingsBgDownloadsFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MyActivity even when the listener is a parent fragment; it supplies
        // the styling helpers and the context for the service intent.
        this.myActivity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof SettingsBgDownloadsListener) {
                listener = (SettingsBgDownloadsListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + SettingsBgDownloadsListener.class.toString());
            }
        } else {
            if (context instanceof SettingsBgDownloadsListener) {
                listener = (SettingsBgDownloadsListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + SettingsBgDownloadsListener.class.toString());
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds its own Dialog with no title, a gray backdrop at alpha 20 out of 255, a fixed
        // size taken from dimension resources, centered, closed by a touch outside and with the
        // soft keyboard hidden. The fields are bound to the view from onCreateView, not to the
        // content inflated here.
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.settings_bg_downloads_fragment, null, false);
        ColorDrawable cd = new ColorDrawable(Color.GRAY);
        cd.setAlpha(20);
        d.getWindow().setBackgroundDrawable(cd);
        d.getWindow().setContentView(contentView);
        WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
        wmlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wmlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wmlp.gravity = Gravity.CENTER;
        d.setCanceledOnTouchOutside(true);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_bg_downloads_fragment, container, false);
        button = (Button) view.findViewById(R.id.button);
        text = (TextView) view.findViewById(R.id.text);
        percentage = (TextView) view.findViewById(R.id.percentage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        // The label reflects the service state when the view is created: cancel while running,
        // otherwise the check label, replaced by the nothing-to-download label once that case has
        // been seen.
        if (listener.isMyServiceRunning(DownloadFilesService.class)) {
            button.setText(getString(R.string.cancel_downloads));
        } else {
            button.setText(getString(R.string.settings_check_bg_download));
            if (this.isNothingToDownload) {
                button.setText(getString(R.string.nothing_to_download));
            }
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundDownloadsButtonPressed();
            }
        });
        setXmlSkinStyles(view);
        return view;
    }

    /**
     * Chooses from the live service state rather than from the button label, so a stale label
     * still triggers the matching action; passing true asks the listener to restart.
     */
    private void backgroundDownloadsButtonPressed() {
        if (listener.isMyServiceRunning(DownloadFilesService.class)) {
            LogCp.d(LOG_TAG, "Cancel Background downloads!");
            listener.stopService(new Intent(myActivity, DownloadFilesService.class));
        } else {
            LogCp.d(LOG_TAG, "Resume Background downloads!");
            listener.configureAdditionalFilesDownload(true);
        }
    }

    public void startAdditionalFilesDownload(String mediaContent) {
        // An empty parse result means there are no files: the flag and the label change and the
        // listener is told; otherwise the progress views appear and the button offers to cancel.
        if (AppJSONParser.parseMediaContent(mediaContent).isEmpty()) {
            this.isNothingToDownload = true;
            this.button.setText(R.string.nothing_to_download);
            this.listener.nothingToDownload();
        } else {
            this.text.setVisibility(View.VISIBLE);
            this.percentage.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.button.setText(R.string.cancel_downloads);
        }
    }

    public void additionalFilesProgressUpdate(int indexDownload, int downloadSize, String progressLabel) {
        this.text.setVisibility(View.VISIBLE);
        this.percentage.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        // The counter is one-based: index 0 of 3 shows "1/3".
        this.text.setText((indexDownload + 1) + "/" + downloadSize);
        // Adds the finished files to the fraction of the current one: index 1, label "50" and size
        // 4 give (1 + 0.5) * 100 / 4 = 37.5, shown as 37 because the int cast truncates.
        // downloadSize must be positive.
        double downloadProgress = (indexDownload + (AppUtils.parseInt(progressLabel) / 100.0)) * 100 / downloadSize;
        this.percentage.setText(((int) downloadProgress) + "%");
        this.progressBar.setProgress((int) downloadProgress);
    }

    /**
     * Hides the progress views and labels the button with the resume text.
     */
    public void additionalFilesDownloadCancelled() {
        this.text.setVisibility(View.GONE);
        this.percentage.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.button.setText(getString(R.string.resume_downloads));
    }

    /**
     * Hides the same views as a cancel, but the label reports completion.
     */
    public void additionalFilesDownloadFinished() {
        this.text.setVisibility(View.GONE);
        this.percentage.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.button.setText(getString(R.string.download_completed));
    }

    private void setXmlSkinStyles(View view) {
        // The skin color when one is set, else strong_cyan; it tints the counter, the percentage,
        // the button background and the button text.
        int progressColor;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            progressColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else progressColor = getResources().getColor(R.color.strong_cyan);

        // Runs before the two text colors below, so the explicit colors for percentage and text
        // replace anything this general styling sets on them.
        myActivity.setTextViewStyles((ViewGroup) view, 0);
        percentage.setTextColor(progressColor);
        text.setTextColor(progressColor);

        // The two middle states use drawables built only from progressColor, while the first and
        // last use a transparent fill with progressColor; the text color list uses white only in
        // its second entry.
        button.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), progressColor),
                myActivity.createDrawableButton(progressColor, progressColor),
                myActivity.createDrawableButton(progressColor, progressColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), progressColor)));

        button.setTextColor(myActivity.setColorListState(
                progressColor,
                getResources().getColor(R.color.white),
                progressColor,
                progressColor));
    }
}
