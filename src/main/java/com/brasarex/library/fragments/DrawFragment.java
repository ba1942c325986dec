/*
 * Shows a dialog where the user either draws on a pad or views a drawing already saved for a form
 * field. Pressing Done saves the pad as a PNG named from the task, form and field ids, then hands
 * the bitmap and file name to a listener, which is the parent fragment when nested and the
 * activity otherwise. The upload button opens a photo picker as a child fragment, and
 * pickupPhotoDone puts the picked photo behind the pad. onAttach resets drawFileName and editable,
 * onCreate reloads them from the arguments, and onCreateView then uses the field to choose between
 * the saved image and the pad.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Field;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.DrawView;

import java.io.File;
import java.io.FileOutputStream;

public class DrawFragment extends DialogFragment implements  PickupPhotoFragment.PickupPhotoFragmentListener{

    private XMLSkin xmlSkin;
    private static final String LOG_TAG = "DrawFragment";
    public static final String INTENT_EXTRA_FIELD = "field";
    public static final String INTENT_EXTRA_EDITABLE = "editable";
    private MyActivity activity;
    private DrawFragmentListener listener;
    private Field field;
    private boolean editable;

    private DrawView drawViewPad;
    private ImageView drawImageView;
    /**
     * An empty name means no saved drawing, so the pad is shown; a non-empty name is loaded
     * through getImagePath into drawImageView instead.
     */
    private String drawFileName;

    private static final String DRAW_PREFIX = "draw-";
    private static final String DRAW_EXTENSION = ".png";

    private String fieldTitle;
    private long fieldId;
    private long taskId;
    private int taskFormId;

    public interface DrawFragmentListener {
        void drawDone(Bitmap bitmap, String drawFileName);
    }

    // Define our construct(er)
    public static DrawFragment newInstance(XMLSkin xmlSkin, Field field, boolean editable, long taskId, int taskFormId) {
        // Values go into the arguments bundle so they survive fragment recreation; the keys must
        // match the ones onCreate reads back.
        DrawFragment fragment = new DrawFragment();

        // Create a new Bundle and add parameters
        Bundle args = new Bundle();
        args.putSerializable(INTENT_EXTRA_FIELD, field);
        args.putBoolean(INTENT_EXTRA_EDITABLE, editable);
        args.putLong("taskId", taskId);
        args.putInt("taskFormId", taskFormId);
        args.putSerializable("xmlSkin", xmlSkin);

        fragment.setArguments(args);
        return fragment;
    }

    public void onAttach(Context context){
        super.onAttach(context);

        // Throws ClassCastException if the host activity is not a MyActivity, since getImagePath
        // and the layout inflater come from it.
        activity = (MyActivity) context;

        // This makes sure that the container activity has implemented
        // the callback interface. If not it throws an exception.
        if(getParentFragment() != null) {
            // A parent fragment takes priority over the activity, so a nested DrawFragment reports
            // to the fragment that showed it.
            if (getParentFragment() instanceof DrawFragmentListener)
                listener = (DrawFragmentListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + DrawFragmentListener.class.toString());
        }
        else{
            if (context instanceof DrawFragmentListener)
                listener = (DrawFragmentListener) context;
            else
                throw new ClassCastException(context.getClass().toString() + " must implement " + DrawFragmentListener.class.toString());
        }

        // These are defaults only: onCreate overwrites editable from the arguments, and
        // onCreateView overwrites drawFileName with the field value when a field is present.
        drawFileName = "";
        editable = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if(args != null) {
            field = (Field) args.getSerializable(INTENT_EXTRA_FIELD);
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // Editing is allowed when the key is missing.
            editable = args.getBoolean(INTENT_EXTRA_EDITABLE, true);
            taskId = args.getLong("taskId", 0);
            taskFormId = args.getInt("taskFormId", 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Request no titles
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window is sized from dimension resources and centred.
        View view = activity.getLayoutInflater().inflate(R.layout.draw_fragment, null, false);
        view.setBackground(getResources().getDrawable(R.drawable.dialog_background));
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = (int) getResources().getDimension(R.dimen.draw_fragment_width);
        params.height = (int) getResources().getDimension(R.dimen.draw_fragment_height);
        params.gravity = Gravity.CENTER;

        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draw_fragment, container, false);
        // Set background when shown as a dialog, since this view becomes the dialog content
        if(getShowsDialog()) view.setBackground(getResources().getDrawable(R.drawable.dialog_background));

        drawImageView = (ImageView) view.findViewById(R.id.drawImageView);
        drawViewPad = (DrawView) view.findViewById(R.id.drawViewPad);

        // With a null field, drawFileName stays "" from onAttach, so the pad is shown and the
        // title is set to null.
        if(field != null) {
            drawFileName = field.getValue();
            fieldId = field.getFieldId();
            fieldTitle = field.getName();
        }

        TextView title = (TextView) view.findViewById(R.id.taskComponentInformationTextView);
        title.setText(fieldTitle);

        // Set done button listener
        View doneButton = view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(view1 -> saveDrawEvent());

        // Set clear button listener
        View resetButton = view.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(view12 -> clearDrawEvent());

        // Set cancel button listener
        View cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(view13 -> dismiss());

        //Set drawButton listener
        View drawButton = view.findViewById(R.id.drawButton);
        // Draw and erase behave as a pair of toggles: selecting one deselects the other. Draw mode
        // starts selected.
        drawButton.setOnClickListener(view14 -> {
            drawViewPad.draw();
            view14.setSelected(true);
            view.findViewById(R.id.eraseButton).setSelected(false);
        });
        drawButton.setSelected(true);


        //Set eraseButton listener
        View eraseButton = view.findViewById(R.id.eraseButton);
        eraseButton.setOnClickListener(view110 -> {
            drawViewPad.erase();
            view110.setSelected(true);
            view.findViewById(R.id.drawButton).setSelected(false);
        });

        //Set clear image button listener
        View clearImageButton = view.findViewById(R.id.clearImageButton);
        clearImageButton.setOnClickListener(view18 -> {
            // Replaces the pad background, such as a picked photo, with the plain border drawable.
            drawViewPad.setBackground(getResources().getDrawable(R.drawable.task_draw_borders));
        });

        //Set upload button listener
        View uploadButton = view.findViewById(R.id.uploadButton);
        uploadButton.setOnClickListener(view19 -> {
            // Shown through the child fragment manager, so this fragment is the picker's parent
            // and receives its PickupPhotoFragmentListener callbacks.
            PickupPhotoFragment pickupPhotoFragment = PickupPhotoFragment.newInstance(xmlSkin, field, 0);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            pickupPhotoFragment.show(ft, "pickupPhotoFragment");
        });

        if(!drawFileName.isEmpty()){
            LogCp.d(LOG_TAG, "Showing draw image view");
            drawImageView.setVisibility(View.VISIBLE);
            drawViewPad.setVisibility(View.GONE);

            // Both caches are skipped because a re-saved drawing keeps the same file name, and a
            // cached copy would show the old image.
            GlideApp.with(this).load(activity.getImagePath(drawFileName))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.file)
                    .into(drawImageView);
        }
        else{
            LogCp.d(LOG_TAG, "Showing draw pad");
            drawImageView.setVisibility(View.GONE);
            drawViewPad.setVisibility(View.VISIBLE);
        }

        // Hiding the bottom bar removes every action button, so a read-only dialog can only be
        // closed with Back.
        if(!editable){
            LogCp.d(LOG_TAG, "Not editable - Disabling needed views");
            view.findViewById(R.id.bottomBar).setVisibility(View.GONE);
        }

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    private void saveDrawEvent() {
        LogCp.d(LOG_TAG, "Done button pressed!");

        // Only a visible pad counts as a new drawing. While the saved image is shown, the listener
        // gets null and "" and nothing is written.
        if(drawViewPad.isShown()) {
            LogCp.d(LOG_TAG, "Draw has been done. Creating bitmap.");

            try {
                drawViewPad.setDrawingCacheEnabled(true);
                // Copies the drawing cache so the bitmap does not depend on the view's cache.
                Bitmap bitmap = Bitmap.createBitmap(drawViewPad.getDrawingCache());

                // For example, taskId 12, taskFormId 3 and fieldId 45 give "draw-12-3-45.png", so
                // saving again for the same field overwrites the same file.
                drawFileName = DRAW_PREFIX + taskId + "-" + taskFormId + "-" + fieldId + DRAW_EXTENSION;
                LogCp.d(LOG_TAG, "Draw name: " + drawFileName);

                // The bitmap is written as PNG into the file that AppUtils.saveImage returns. PNG
                // is lossless, so the quality value 100 has no effect on the output.
                File file = AppUtils.saveImage(activity, bitmap, drawFileName);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    // Closing in finally releases the stream even when compress throws.
                    out.close();
                }

                listener.drawDone(bitmap, drawFileName);
                dismiss();
            }
            catch (Exception e){
                // On any failure the error is only logged: the listener is not called and the
                // dialog stays open.
                LogCp.d(LOG_TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        else{
            LogCp.d(LOG_TAG, "Draw has not been changed. Do not save it.");
            listener.drawDone(null, "");
            dismiss(); // dismiss fragment
        }
    }

    private void clearDrawEvent() {
        LogCp.d(LOG_TAG, "Clear button pressed!");

        // On the pad this clears the strokes. On the saved image it switches to the pad instead,
        // so a later Done saves a new drawing.
        if(drawViewPad.isShown()) {
            LogCp.d(LOG_TAG, "Draw pad is showing, clearing it");
            drawViewPad.clear();
        }
        else{
            LogCp.d(LOG_TAG, "Draw image view is showing, showing draw pad");
            drawViewPad.setVisibility(View.VISIBLE);
            drawImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void closePickupPhotoFragment() {

    }

    @Override
    public void pickupPhotoDone() {
        Drawable drawable = null;
        // The path comes from field.getPhoto(), which the picker is relied on to have set.
        // createFromPath returns null when the file cannot be decoded, and then the background is
        // left unchanged.
        drawable = Drawable.createFromPath(activity.getImagePath(field.getPhoto()));

        if(drawable != null)
            drawViewPad.setBackground(drawable);
        else
            LogCp.d(LOG_TAG, "Drawable from pickupPhoto is null");
    }
}
