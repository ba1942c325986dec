/*
 * Hosts a notes list and a note editor as child fragments in one container and passes data
 * requests (notes list, content types, save) up to a listener, which is the parent fragment or the
 * host activity. Results come back through the public methods: addListElements feeds the list,
 * addContentTypeNotes feeds the open editor, and noteSaved closes the editor and reloads the list.
 * activeNote is the shared hand-off point: it is set when a note is saved or chosen for the
 * context dialog, then read back through getSelectedNote and getJSONString. onAttach must resolve
 * the listener before onCreate, because onCreate asks it for the selected client.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Note;
import com.brasarex.library.model.NoteContentType;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.NotesGsonParser;

import java.util.List;

/**
 * Acts as the listener for both child fragments, so every child callback passes through here
 * before reaching the outer listener.
 */
public class ClientNotesFragment extends Fragment implements NotesListFragment.NotesListFragmentListener, NoteFragment.NoteFragmentListener {

    private static final String LOG_TAG = "ClientNotesFragment";

    private MyActivity myActivity;
    private ClientNotesFragmentListener listener;

    public interface ClientNotesFragmentListener {
        ClientObject getSelectedClient();
        void getContentTypeNotes();
        void saveNote();
        void getNotesList();
    }

    private XMLSkin xmlSkin;
    private ClientObject client;
    private NotesListFragment notesListFragment;
    private NoteFragment noteFragment;
    /**
     * Null until saveNote or deleteNote runs, and keeps the last note chosen after that.
     */
    private Note activeNote;

    /**
     * The skin goes into the arguments bundle under "xmlSkin", the same key onCreate reads, so it
     * is still there when the system recreates the fragment.
     */
    public static ClientNotesFragment newInstance(XMLSkin xmlSkin) {
        ClientNotesFragment fragment = new ClientNotesFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myActivity = (MyActivity) context;

        // The listener is the parent fragment when nested, otherwise the host activity
        if (this.getParentFragment() != null) {
            if (getParentFragment() instanceof ClientNotesFragmentListener) {
                listener = (ClientNotesFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ClientNotesFragment.ClientNotesFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ClientNotesFragmentListener) {
                listener = (ClientNotesFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ClientNotesFragment.ClientNotesFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        // Read only once, so getJSONString always uses the client that was selected when this
        // fragment was created.
        client = listener.getSelectedClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.client_notes_fragment, container, false);
        v.findViewById(R.id.addNewLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newNoteEvent();
            }
        });

        setXmlSkinStyles(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the child manager has already restored its fragments, so they are only
        // looked up again by the class-name tags used when they were added; adding them again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            initFirstFragment();
        } else {
            notesListFragment = (NotesListFragment) getChildFragmentManager().findFragmentByTag(NotesListFragment.class.toString());
            noteFragment = (NoteFragment) getChildFragmentManager().findFragmentByTag(NoteFragment.class.toString());
        }
    }

    private void initFirstFragment() {
        if (notesListFragment == null) {
            notesListFragment = NotesListFragment.newInstance(xmlSkin);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.clientNotesContainer, notesListFragment, notesListFragment.getClass().toString());
            transaction.commit();
        }
    }

    public void noteSaved() {
        // Popping immediately undoes the loadNote transaction (the editor is removed and the list
        // is shown again) before refreshNotes runs its own transaction.
        getChildFragmentManager().popBackStackImmediate();
        refreshNotes();
    }

    public void refreshNotes() {
        if(notesListFragment == null) {
            notesListFragment = NotesListFragment.newInstance(xmlSkin);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The editor is hidden only while it is visible, so with no editor open this transaction
        // just shows the list.
        if (noteFragment != null && noteFragment.isVisible()) {
            transaction.hide(noteFragment);
        }
        transaction.show(notesListFragment);
        transaction.commit();

        notesListFragment.refreshNotes();
    }

    public Note getSelectedNote() {
        return activeNote;
    }

    public String getJSONString() {
        return NotesGsonParser.noteToJson("client", activeNote, client.getId(), client.getToken());
    }

    private void newNoteEvent() {
        // Taps are ignored while the editor is open, because loadNote hides the list; a second
        // editor cannot be stacked from this button.
        if(notesListFragment != null && notesListFragment.isVisible()) {
            loadNote(new Note("", 1));
        }
    }

    @Override
    public void cancelNote() {
        getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void getContentTypeNotes() {
        listener.getContentTypeNotes();
    }

    @Override
    public void loadNote(Note note) {
        // The list is hidden instead of replaced, so it keeps its state; the back-stack entry lets
        // back navigation, cancelNote or noteSaved undo both the hide and the add together.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        noteFragment = NoteFragment.newInstance(xmlSkin, note, getString(R.string.client_note_title));
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (notesListFragment != null && notesListFragment.isVisible()) {
            transaction.hide(notesListFragment);
        }
        transaction.add(R.id.clientNotesContainer, noteFragment, noteFragment.getClass().toString())
                .addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void saveNote(Note note) {
        activeNote = note;
        listener.saveNote();
    }

    @Override
    public void deleteNote(Note note) {
        // Does not delete anything itself: if any one of the three permission checks passes, it
        // stores the note and opens the activity's context dialog, which can read the note back
        // through getSelectedNote; otherwise it shows a toast.
        if(note.canBeDeleted(myActivity) || note.canBeEdited(myActivity.getUserID()) || note.canBeCopied(myActivity)) {
            LogCp.d(LOG_TAG, "Item can be deleted, edited or copied, selecting item and showing context dialog");
            activeNote = note;
            myActivity.showContextDialog(note);
        } else {
            LogCp.d(LOG_TAG, "Item could not be deleted, edited or copied, showing toast");
            Toast.makeText(myActivity, R.string.no_actions, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void getNotesList() {
        listener.getNotesList();
    }

    public void addListElements(List<BrasaRexObject> items){
        // Requires the list fragment to exist; results are sent here by the listener after
        // getNotesList.
        notesListFragment.updateList(items);
    }

    public void addContentTypeNotes(List<NoteContentType> noteContentTypes) {
        // Requires an editor to have been opened by loadNote, because noteFragment is only created
        // there.
        noteFragment.addContentTypeNotes(noteContentTypes);
    }

    private void setXmlSkinStyles(View v) {
        // The skin's profile color is used only when its string is non-empty; the text views
        // always use client_main_color.
        int profileColor = !xmlSkin.getModuleProfileColor().isEmpty() ? AppUtils.getColor(xmlSkin.getModuleProfileColor()) : getResources().getColor(R.color.client_main_color);
        int mainColor = getResources().getColor(R.color.client_main_color);

        myActivity.setTextViewStyles((ViewGroup) v, mainColor);

        View addNewLayout = v.findViewById(R.id.addNewLayout);
        // The layout background must be a StateListDrawable whose first child is a
        // GradientDrawable; only that first state's fill is recolored, and any other drawable type
        // makes these casts throw.
        StateListDrawable addNewStyle = (StateListDrawable) addNewLayout.getBackground();
        DrawableContainer.DrawableContainerState addNewContainerState = (DrawableContainer.DrawableContainerState) addNewStyle.getConstantState();
        //noinspection ConstantConditions
        GradientDrawable addNewBackground = (GradientDrawable) addNewContainerState.getChildren()[0];
        addNewBackground.setColor(profileColor);
    }
}
