/*
 * Edits a single Note, either in a dialog or embedded as a view: its name, message, date and time,
 * and an optional content type picked from a drop-down list. The host, which is the parent
 * fragment if there is one and otherwise the activity, must implement NoteFragmentListener. It
 * receives the cancel and save calls and is asked for content types, which come back through
 * addContentTypeNotes. The note, skin and title come from the newInstance arguments on first
 * creation and from saved state after recreation, along with the loaded content types. Edits reach
 * activeNote at different times: the date and content type as they are picked, the name and
 * message only when save is pressed.
 */
package com.brasarex.library.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.NoteContentType;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.NoteContentTypesAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoteFragment extends DialogFragment implements DateTimePickerFragment.DateTimePickerFragmentListener {
    private static final String INTENT_EXTRA_TITLE = "noteTitle";

    private static final String LOG_TAG = "NoteFragment";

    private static final String ACTIVE_NOTE_KEY = "activeNoteKey";
    private static final String NOTE_TITLE_KEY = "noteTitleKey";
    private static final String CONTENT_TYPES_KEY = "contentTypesKey";
    private static final String XML_SKIN_KEY = "xmlSkinKey";

    /**
     * Host context from onAttach. It is cast to MyActivity for every styling call, so the activity
     * must be a MyActivity even when a parent fragment is the listener.
     */
    private Context context;

    private Button saveNoteButton;
    private Button cancelNoteButton;
    private RelativeLayout contentTypeSpinnerBox;
    private TextView contentTypeSpinnerText;
    private EditText noteMessageEditText;

    /**
     * The note being edited. It is changed in place, and this same object is passed to
     * listener.saveNote.
     */
    private Note activeNote;
    /**
     * Used as the name shown when the note has no name of its own.
     */
    private String noteTitle;
    /**
     * Content types for the drop-down. The list is reset to empty in onAttach and refilled from
     * saved state or by addContentTypeNotes; an empty list hides the picker box.
     */
    private ArrayList<NoteContentType> contentTypes;
    private XMLSkin xmlSkin;

    /**
     * Set in setXmlSkinStyles before any other styling helper reads them.
     */
    private int profileColor;
    private int disabledColor;

    // Custom listener interface
    public interface NoteFragmentListener {
        void cancelNote();

        void saveNote(Note note);

        void getContentTypeNotes();
    }

    // Parent fragment or container activity must implement this interface
    private NoteFragmentListener listener;

    /**
     * Arguments use the keys "note" and "xmlSkin", which differ from the *_KEY constants used for
     * saved state.
     */
    public static NoteFragment newInstance(XMLSkin xmlSkin, Note note, String title) {
        NoteFragment noteFragment = new NoteFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("note", note);
        arguments.putSerializable("xmlSkin", xmlSkin);
        arguments.putString(INTENT_EXTRA_TITLE, title);
        noteFragment.setArguments(arguments);
        return noteFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        // When a parent fragment exists, it is the only candidate. The activity is not tried as a
        // fallback, so a parent without the interface throws even if the activity implements it.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof NoteFragmentListener) {
                listener = (NoteFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + NoteFragmentListener.class.toString());
            }
        } else {
            if (context instanceof NoteFragmentListener) {
                listener = (NoteFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + NoteFragmentListener.class.toString());
            }
        }
        // onAttach runs before onCreate, which may replace this empty list with the restored one.
        contentTypes = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved values are used and the arguments are ignored, so a date or
        // content type already written into activeNote is kept. contentTypes is only ever restored
        // here, because the arguments never hold it.
        if (savedInstanceState != null) {
            xmlSkin = (XMLSkin) savedInstanceState.getSerializable(XML_SKIN_KEY);
            activeNote = (Note) savedInstanceState.getSerializable(ACTIVE_NOTE_KEY);
            noteTitle = savedInstanceState.getString(NOTE_TITLE_KEY);
            contentTypes = (ArrayList<NoteContentType>) savedInstanceState.getSerializable(CONTENT_TYPES_KEY);
        } else {
            Bundle bundle = getArguments();

            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
            activeNote = (Note) bundle.getSerializable("note");
            noteTitle = bundle.getString(INTENT_EXTRA_TITLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts from the base DialogFragment dialog, then replaces its content view and window
        // size.
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater vi = getActivity().getLayoutInflater();

        View v = vi.inflate(R.layout.note_fragment, null, false);
        d.getWindow().setContentView(v);
        v.setBackground(getResources().getDrawable(R.drawable.dialog_background));

        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // The width is the fixed dimension unless the screen is narrower. For example, with a 500
        // px screen and a 700 px dimension, 500 < 700 gives MATCH_PARENT.
        lp.width = AppUtils.getScreenWidth(getActivity()) < getResources().getDimensionPixelSize(R.dimen.notes_popup_width) ?
                WindowManager.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.notes_popup_width);
        // The height is fixed from notes_popup_height rather than wrapping the content.
        lp.height = getResources().getDimensionPixelSize(R.dimen.notes_popup_height);
        lp.gravity = Gravity.CENTER;

        // Keeps the soft keyboard hidden when the dialog first appears.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_fragment, container, false);
        // Set background when shown as a dialog, since this view becomes the dialog content
        if(getShowsDialog()) view.setBackground(getResources().getDrawable(R.drawable.dialog_background));

        saveNoteButton = (Button) view.findViewById(R.id.saveNoteButton);
        cancelNoteButton = (Button) view.findViewById(R.id.cancelNoteButton);
        // Passes the root view so that saveNote and checkFields can read the name field from it.
        saveNoteButton.setOnClickListener((View v) -> saveNote(view));
        cancelNoteButton.setOnClickListener((View v) -> listener.cancelNote());

        // The date field and its button both open the same picker.
        view.findViewById(R.id.dateTimeEditText).setOnClickListener((View v) -> openDateTimePicker());
        view.findViewById(R.id.dateTimeButton).setOnClickListener((View v) -> openDateTimePicker());

        noteMessageEditText = view.findViewById(R.id.noteMessageEditText);
        configureMessageMaxLength(noteMessageEditText);

        contentTypeSpinnerBox = view.findViewById(R.id.contentTypeSpinnerBox);
        contentTypeSpinnerText = view.findViewById(R.id.contentTypeSpinnerText);

        // The name field is editable only when Note.canEditSubject allows it. It is still filled
        // by setNote and checked by checkFields either way.
        view.findViewById(R.id.noteNameEditText).setEnabled(Note.canEditSubject(context));

        // Runs after the button and message fields are assigned, because the styling helpers use
        // them directly.
        setXmlSkinStyles(view);

        return view;
    }

    private void openDateTimePicker() {
        // Opens with the note's current date and the id of the field to fill. It is shown on the
        // child fragment manager, so this fragment is the picker's parent; this class implements
        // the picker's listener interface.
        DateTimePickerFragment dateTimePickerFragment =
                DateTimePickerFragment.newInstance(activeNote.getDate(), R.id.dateTimeEditText);
        dateTimePickerFragment.show(getChildFragmentManager(), "dateTimePickerFragment");
    }

    private void configureMessageMaxLength(EditText messageEditText) {
        Configurations.setMaxSizeField(messageEditText, Note.messageMaxLength(context));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fields are filled only once the view exists. Content types are requested only when none
        // were restored, so a recreation with a saved list does not ask the listener again.
        if (getView() != null) {
            if (activeNote != null) {
                setNote(getView());
            }

            if (contentTypes.isEmpty()) {
                listener.getContentTypeNotes();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving items...");

        // Each value is stored under the key that onCreate reads back after recreation.
        outState.putSerializable(ACTIVE_NOTE_KEY, activeNote);
        outState.putSerializable(XML_SKIN_KEY, xmlSkin);
        outState.putString(NOTE_TITLE_KEY, noteTitle);
        outState.putSerializable(CONTENT_TYPES_KEY, contentTypes);

        super.onSaveInstanceState(outState);
    }

    private void setNote(View view) {
        EditText editText;

        // Name precedence is a non-empty note name, then noteTitle if it is not null (an empty
        // title still beats the default), then the client_note_title string. For example, a name
        // of "" and a title of "Visit" shows "Visit".
        if (activeNote.getName() != null && !activeNote.getName().isEmpty()) {
            editText = view.findViewById(R.id.noteNameEditText);
            editText.setText(activeNote.getName());
        } else if (noteTitle != null) {
            editText = view.findViewById(R.id.noteNameEditText);
            editText.setText(noteTitle);
        } else {
            editText = view.findViewById(R.id.noteNameEditText);
            editText.setText(getString(R.string.client_note_title));
        }

        // A null or empty message clears the field, so no earlier text remains.
        if (activeNote.getMessage() != null && !activeNote.getMessage().isEmpty()) {
            noteMessageEditText.setText(activeNote.getMessage());
        } else {
            noteMessageEditText.setText("");
        }

        // Dates of 0 or below leave the field's current text as it is.
        if (activeNote.getDate() > 0) {
            TextView dateTextView = view.findViewById(R.id.dateTimeEditText);
            dateTextView.setText(AppUtils.timestampToStringDateTime(activeNote.getDate()));
        }

        if (!contentTypes.isEmpty()) {
            setSpinner(contentTypes);
            view.findViewById(R.id.contentTypeSpinnerBox).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.contentTypeSpinnerBox).setVisibility(View.GONE);
        }
    }

    private void saveNote(View view) {
        // Name and message are copied into activeNote before validation, so the note holds the
        // typed text even when the check fails.
        activeNote.setMessage(noteMessageEditText.getText().toString());
        activeNote.setName(((EditText) view.findViewById(R.id.noteNameEditText)).getText().toString());

        if (checkFields(view)) {
            listener.saveNote(activeNote);
            AppUtils.hideSoftKeyboard(saveNoteButton, getContext());

            // Dismisses only when shown as a dialog; when embedded, the view stays in place after
            // saving.
            if (getShowsDialog()) {
                NoteFragment.this.dismiss();
            }
        }
    }

    private boolean checkFields(View view) {
        EditText noteNameEditText = view.findViewById(R.id.noteNameEditText);

        // Only an empty string fails, so a name made of spaces passes. The warning joins
        // required_field_message_1, the text of the noteNameTextView label and
        // required_field_message_2 with spaces.
        if (noteNameEditText.getText().toString().isEmpty()) {
            LogCp.d(LOG_TAG, "Note name is empty");

            String warning = getString(R.string.required_field_message_1) + " " +
                    ((TextView) view.findViewById(R.id.noteNameTextView)).getText() + " " +
                    getString(R.string.required_field_message_2);

            // The selected state marks the field while it is invalid and is cleared by the next
            // passing check.
            view.findViewById(R.id.noteNameEditText).setSelected(true);
            Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();

            return false;
        }

        view.findViewById(R.id.noteNameEditText).setSelected(false);
        return true;
    }

    @Override
    public void updateDateTime(String dateTimeStr, long timestamp, long timestampEnd) {
        // Without a view the picked value is dropped, and neither the field nor activeNote
        // changes.
        if (getView() != null) {
            TextView dateTimeEditText = getView().findViewById(R.id.dateTimeEditText);
            dateTimeEditText.setText(dateTimeStr);
            activeNote.setDate(timestamp);
        }
    }

    @Override
    public void resetDate() {

    }

    @Override
    public void cancelDate() {

    }

    /**
     * Copies the given items into the fragment's own list, replacing any earlier ones, then shows
     * or hides the picker box. The box's visibility is changed only when a view exists.
     */
    public void addContentTypeNotes(List<NoteContentType> contentTypes) {
        this.contentTypes.clear();
        this.contentTypes.addAll(contentTypes);

        if (!this.contentTypes.isEmpty()) {
            setSpinner(this.contentTypes);
            if (getView() != null) {
                getView().findViewById(R.id.contentTypeSpinnerBox).setVisibility(View.VISIBLE);
            }
        } else {
            if (getView() != null) {
                getView().findViewById(R.id.contentTypeSpinnerBox).setVisibility(View.GONE);
            }
        }
    }

    private void setSpinner(List<NoteContentType> contentTypes) {
        // One adapter is built per call and reused by every popup opened from the box.
        NoteContentTypesAdapter adapter = new NoteContentTypesAdapter(getContext(), contentTypes);

        // Replaces any earlier click listener on the box, so after a new list arrives, only that
        // list is offered.
        contentTypeSpinnerBox.setOnClickListener((View view) -> {
            LogCp.d(LOG_TAG, "Click on spinner!");

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") LinearLayout popUpView = (LinearLayout) inflater.inflate(R.layout.spinner_recycler_drop_down_list,
                    (ViewGroup) getActivity().findViewById(R.id.PopUpView));

            // The popup takes the box's width as measured at click time. It is focusable (the last
            // argument), so it receives input while open.
            PopupWindow popUpWindow = new PopupWindow(popUpView, contentTypeSpinnerBox.getMeasuredWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popUpWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popUpWindow.setTouchable(true);
            popUpWindow.setOutsideTouchable(true);

            // Touches outside the popup dismiss it and are consumed; all other touches go on to
            // the popup's content.
            popUpWindow.setTouchInterceptor((View vView, MotionEvent event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popUpWindow.dismiss();
                    return true;
                }
                return false;
            });

            popUpWindow.setContentView(popUpView);
            popUpWindow.showAsDropDown(contentTypeSpinnerBox);

            RecyclerView recyclerList = popUpView.findViewById(R.id.spinnerRecyclerList);
            LinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(
                    getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerList.setLayoutManager(layoutManager);
            recyclerList.setAdapter(adapter);
            // Picking the name already shown leaves the note unchanged. Any other pick updates the
            // shown text and both the content type id and name on activeNote. The popup closes in
            // every case.
            adapter.setOnItemClickListener((View v, Object object) -> {
                CharSequence selectedItemText = contentTypeSpinnerText.getText();

                NoteContentType noteContentType = (NoteContentType) object;
                if (!selectedItemText.equals(noteContentType.getName())) {
                    contentTypeSpinnerText.setText(noteContentType.getName());
                    activeNote.setContentTypeId(noteContentType.getNoteTypeContentId());
                    activeNote.setContentTypeName(noteContentType.getName());
                }

                popUpWindow.dismiss();
            });
        });

        // The note's own content type name takes priority. Otherwise the first type is shown and
        // its id written to activeNote when one exists. getContentTypeName() must not return null.
        if (activeNote != null && !activeNote.getContentTypeName().isEmpty()) {
            contentTypeSpinnerText.setText(activeNote.getContentTypeName());
        } else {
            if (contentTypes != null) {
                if (!contentTypes.isEmpty()) {
                    contentTypeSpinnerText.setText(contentTypes.get(0).getName());
                    if (activeNote != null) {
                        activeNote.setContentTypeId(contentTypes.get(0).getNoteTypeContentId());
                    }
                }
            }
        }
    }

    private void setXmlSkinStyles(View view) {
        // An empty module color selects the resource colors; otherwise both colors are derived
        // from the skin's color string. These fields must be set before the helpers below run,
        // because they read them.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        ((MyActivity) context).setTextViewStyles(((ViewGroup) view), getResources().getColor(R.color.client_main_color));
        setButtonStyles(view);
        // The name and message fields get full corner radii; passing true for the date field gives
        // it the spinner shape.
        setEditTextStyle((EditText) view.findViewById(R.id.noteNameEditText), false);
        setEditTextStyle(noteMessageEditText, false);
        setEditTextStyle((EditText) view.findViewById(R.id.dateTimeEditText), true);
        setDateStyle(view);
    }

    /**
     * Three drawables are shared. The s and d drawables pair transparent with profileColor or
     * disabledColor, and p uses profileColor twice. Save and cancel get their first two state
     * entries swapped, and their text color lists swap white and profileColor in the same
     * positions, so the two buttons mirror each other.
     */
    private void setButtonStyles(View view) {
        Drawable sDrawable = ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable dDrawable = ((MyActivity) context).createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        Drawable pDrawable = ((MyActivity) context).createDrawableButton(profileColor, profileColor);

        saveNoteButton.setBackground(((MyActivity) context).setStateListDrawable(sDrawable, pDrawable, pDrawable, dDrawable));
        cancelNoteButton.setBackground(((MyActivity) context).setStateListDrawable(pDrawable, sDrawable, pDrawable, dDrawable));

        saveNoteButton.setTextColor(((MyActivity) context).setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
        cancelNoteButton.setTextColor(((MyActivity) context).setColorListState(getResources().getColor(R.color.white), profileColor, profileColor, disabledColor));

        // getContext() here refers to the same host activity as the context field.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(saveNoteButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(cancelNoteButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(saveNoteButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(cancelNoteButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

    /**
     * isSpinner sets the two middle radius arguments to 0 and leaves the first and last at
     * button_corner_radius; otherwise all four use that radius. The same drawable is passed for
     * both states of paintStateEditText.
     */
    private void setEditTextStyle(EditText editText, boolean isSpinner) {
        float bottomCorners;
        if (!isSpinner) {
            bottomCorners = getResources().getDimension(R.dimen.button_corner_radius);
        } else {
            bottomCorners = 0;
        }

        Drawable b = ((MyActivity) context).createDrawableButton(
                getResources().getColor(android.R.color.transparent), profileColor,
                getResources().getDimension(R.dimen.button_corner_radius),
                bottomCorners, bottomCorners,
                getResources().getDimension(R.dimen.button_corner_radius));

        ((MyActivity) context).paintStateEditText(editText, b, b);
        // Text highlight uses the disabled shade and hints use the profile color, so both follow
        // the skin.
        editText.setHighlightColor(disabledColor);
        editText.setHintTextColor(profileColor);
    }

    private void setDateStyle(View view) {
        // Requires the dateTimeButton background to be a StateListDrawable whose constant state
        // holds at least four GradientDrawable children; otherwise a cast or index error is
        // thrown. The first three children are filled with disabledColor and the fourth with
        // profileColor.
        StateListDrawable dateStates = (StateListDrawable) view.findViewById(R.id.dateTimeButton).getBackground();

        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) dateStates.getConstantState();
        Drawable[] dates = dcs.getChildren();

        GradientDrawable shape1 = (GradientDrawable) dates[0];
        shape1.setColor(disabledColor);

        GradientDrawable shape2 = (GradientDrawable) dates[1];
        shape2.setColor(disabledColor);

        GradientDrawable shape3 = (GradientDrawable) dates[2];
        shape3.setColor(disabledColor);

        GradientDrawable shape4 = (GradientDrawable) dates[3];
        shape4.setColor(profileColor);
    }
}
