/*
 * Shows one note's name, date, content type and message in a small centred dialog styled with the
 * skin's profile colour and fonts. newInstance packs the skin and note into the arguments, and
 * onCreate reads them back and derives the profile and disabled colours from them. Because
 * onCreate requires those arguments, instances have to come from newInstance. onAttach requires
 * the host activity to be a MyActivity and takes the listener from the parent fragment or the
 * activity, throwing ClassCastException otherwise. onCreateView fills the text views and then
 * applies styles through the activity, so the fields set in onAttach and onCreate must already be
 * in place.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Note;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class NoteInfoFragment extends DialogFragment {

    // XML elements
    private TextView noteNameTextView;
    private TextView dateTextView;
    private TextView contentTypeTextView;
    private TextView messageTextView;
    private Button closeButton;

    private Note note;

    private XMLSkin xmlSkin;
    private MyActivity myActivity;

    // Listener reference
    private NoteInfoFragmentListener listener;

    /**
     * Derived once in onCreate and used only for the close button's background and text colour
     * states.
     */
    private int profileColor, disabledColor;

    private static final String LOG_TAG = "NoteInfoFragment";
    private static final String INTENT_EXTRA_NOTE = "NoteIntentExtra";


    public interface NoteInfoFragmentListener{
    }

    /**
     * The skin is stored under a literal "xmlSkin" key while the note uses INTENT_EXTRA_NOTE;
     * onCreate must read them back with the same keys.
     */
    public static NoteInfoFragment newInstance(XMLSkin xmlSkin, Note note){
        NoteInfoFragment noteInfoFragment = new NoteInfoFragment();

        // Supply skin and note as arguments.
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_NOTE, note);
        noteInfoFragment.setArguments(args);

        return noteInfoFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException when the host is not a MyActivity; setXmlSkinStyles
        // depends on this reference for every style call.
        myActivity = (MyActivity) context;

        // A parent fragment, when present, takes precedence as the listener and must implement the
        // interface even if the activity already does.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof NoteInfoFragmentListener) {
                listener = (NoteInfoFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + NoteInfoFragmentListener.class.toString());
            }
        } else {
            if (context instanceof NoteInfoFragmentListener) {
                listener = (NoteInfoFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + NoteInfoFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        this.note = (Note)arguments.getSerializable(INTENT_EXTRA_NOTE);
        this.xmlSkin = (XMLSkin)arguments.getSerializable("xmlSkin");

        // An empty skin colour falls back to the strong cyan resources, with the alpha variant as
        // the disabled colour; a non-empty one is parsed by AppUtils, and its disabled variant is
        // generated from the same string.
        if(!xmlSkin.getModuleProfileColor().isEmpty()){
            this.profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            this.disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        }else{
            this.profileColor = getResources().getColor(R.color.strong_cyan);
            this.disabledColor = getResources().getColor(R.color.strong_cyan_alpha3);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // The title feature must be requested before any content is set on the window, which is
        // why it comes first.
        Dialog dialog = new Dialog(getActivity());

        // Set no title for alertdialog and set custom layout for the dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.note_info_fragment, null, false);
        Drawable colorDrawable = new ColorDrawable(Color.GRAY);

        // Set alpha to the drawable
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);

        // Set layout params
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Both dimensions wrap the content, and gravity places the window in the middle of the
        // screen.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER; // Set position of the dialog

        // Touching outside the window cancels the dialog, in addition to the close button.
        dialog.setCanceledOnTouchOutside(true);

        // Hide keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.note_info_fragment, container, false);

        this.noteNameTextView = (TextView) view.findViewById(R.id.noteNameTextView);
        this.dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        this.contentTypeTextView = (TextView) view.findViewById(R.id.contentTypeTextView);
        this.messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        this.closeButton = (Button) view.findViewById(R.id.closeButton);
        this.closeButton.setOnClickListener(v -> closeEvent());

        this.noteNameTextView.setText(note.getName());
        // The note's date is held as a timestamp and formatted by AppUtils into a date-time
        // string.
        this.dateTextView.setText(AppUtils.timestampToStringDateTime(note.getDate()));
        this.contentTypeTextView.setText(note.getContentTypeName());
        this.messageTextView.setText(note.getMessage());

        // Runs after the text is set and needs myActivity from onAttach and the colours from
        // onCreate.
        setXmlSkinStyles();

        return view;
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

    private void closeEvent(){
        // getDialog is null when the fragment is embedded in a layout instead of being shown as a
        // dialog; in that case the button only logs and nothing closes.
        if(getDialog() != null){
            LogCp.d(LOG_TAG, "Back for dialog");

            dismiss();
        }else{
            LogCp.d(LOG_TAG, "Back for embedded");
        }
    }

    private void setXmlSkinStyles(){
        this.myActivity.setProfileColor(this.noteNameTextView);
        this.myActivity.setProfileBoldFontFamily(this.noteNameTextView, "fonts/sf-ui-display-bold-webfont.ttf");

        this.myActivity.setProfileFontFamily(this.dateTextView, "fonts/sf-ui-display-regular-webfont.ttf");

        this.myActivity.setProfileColor(this.contentTypeTextView);
        this.myActivity.setProfileBoldFontFamily(this.contentTypeTextView, "fonts/sf-ui-display-bold-webfont.ttf");

        this.myActivity.setProfileFontFamily(this.messageTextView, "fonts/sf-ui-display-regular-webfont.ttf");


        // Four drawables go to the activity's state-list builder: the first and third use the
        // profile colour for both arguments, the second pairs transparent with the profile colour,
        // and the fourth pairs transparent with the disabled colour.
        this.closeButton.setBackground(myActivity.setStateListDrawable(
                myActivity.createDrawableButton(this.profileColor, this.profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),this.profileColor),
                myActivity.createDrawableButton(this.profileColor, this.profileColor),
                myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),this.disabledColor)
        ));
        // Text colours follow the same four-slot order (white, profile, profile, disabled),
        // matching the backgrounds above by position.
        this.closeButton.setTextColor(myActivity.setColorListState(getResources().getColor(R.color.white),this.profileColor,this.profileColor,this.disabledColor));
        // A skin font family overrides the bundled regular font; an empty value keeps the bundled
        // one.
        if(!xmlSkin.getModuleProfileFontFamily().isEmpty()){
            myActivity.canviarFont(this.closeButton, xmlSkin.getModuleProfileFontFamily());
        }else{
            AppUtils.setFont(this.closeButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

}
