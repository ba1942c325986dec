/*
 * Lists notes in a vertical RecyclerView and leaves loading, opening and deleting them to a host
 * listener, which is the parent fragment when there is one and otherwise the activity. onAttach
 * resets the backing list, onCreateView wires it to the adapter, and onActivityCreated asks the
 * host for notes when the list is empty. The host answers through updateList, which appends and
 * notifies the adapter; refreshNotes clears the list and asks again. Taps call loadNote and long
 * presses call deleteNote with the note at that position.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Note;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ClientNotesListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NotesListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NotesListFragment extends Fragment {

    // XML elements
    private RecyclerView notesListView;

    private ClientNotesListAdapter listAdapter;
    /**
     * Recreated empty on every attach and passed to the adapter, and every element must be a Note
     * for the click handlers' casts to succeed.
     */
    private List<BrasaRexObject> notesArrayList;

    private XMLSkin xmlSkin;

    // Fragment elements
    private Context context;

    // Listener reference
    private NotesListFragmentListener listener;

    // Saved instance state keys
    private static final String NOTES_LIST_KEY = "notesListKey";
    private static final String XML_SKIN_KEY = "xmlSkinKey";

    private final static String LOG_TAG = "NotesListFragment";

    /**
     * getNotesList is only a request: the host is expected to reply by calling updateList rather
     * than by returning data.
     */
    public interface NotesListFragmentListener{
        void loadNote(Note note);
        void getNotesList();
        void deleteNote(Note note);
    }

    public static NotesListFragment newInstance(XMLSkin xmlSkin){
        NotesListFragment notesListFragment = new NotesListFragment();

        // Supply skin as an argument.
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        notesListFragment.setArguments(args);

        return notesListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof NotesListFragmentListener) {
                listener = (NotesListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + NotesListFragmentListener.class.toString());
            }
        } else {
            if (context instanceof NotesListFragmentListener) {
                listener = (NotesListFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + NotesListFragmentListener.class.toString());
            }
        }

        // A new empty list on each attach means a reattached fragment always starts empty, so
        // onActivityCreated requests notes again.
        notesArrayList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only when there is no saved state.
        if(savedInstanceState == null) {
            Bundle arguments = getArguments();
            this.xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.notes_list_fragment, container, false);

        notesListView = (RecyclerView) view.findViewById(R.id.notesListView);

        // Set layout manager to list
        LockableScrollLinearLayoutManager linearLayoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        notesListView.setLayoutManager(linearLayoutManager);

        // Add divider to list
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        notesListView.addItemDecoration(dividerItemDecoration);

        // Positions reported by the adapter's click callbacks index straight into this same list.
        listAdapter = new ClientNotesListAdapter(getContext(), notesArrayList);
        listAdapter.setOnItemClickListener(new ClientNotesListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                LogCp.d(LOG_TAG, "Click list position: "+ position);
                // The list is typed as BrasaRexObject, but every element must be a Note or
                // this cast throws on click.
                listener.loadNote((Note)notesArrayList.get(position));
            }
        });
        listAdapter.setOnLongClickListener(new ClientNotesListAdapter.OnLongClickListener() {
            @Override
            public void onLongClickListener(View itemView, int position) {
                // Deletion is delegated to the host; the fragment removes nothing itself, so the
                // row stays until the host refreshes the list.
                listener.deleteNote((Note)notesArrayList.get(position));
            }
        });
        notesListView.setAdapter(listAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Notes are requested on first creation, or on recreation when none are loaded; the host
        // is expected to deliver them through updateList.
        if(savedInstanceState == null || notesArrayList.isEmpty()){
            // If only the view was rebuilt without reattaching, the list still holds its items and
            // no new request is sent.
            if(notesArrayList == null || notesArrayList.isEmpty()){
                LogCp.d(LOG_TAG, "List is null or empty, getting notes...");
                listener.getNotesList();
            }else{
                LogCp.d(LOG_TAG, "List has elements");
            }
        }
    }

    /**
     * The adapter is notified of the clear; the visible list fills again once the host
     * answers through updateList.
     */
    public void refreshNotes(){
        // Clearing first means the reply to getNotesList fills an empty list instead of being
        // appended to the old items.
        this.notesArrayList.clear();
        // The adapter exists only after onCreateView, so a refresh before the view is built clears
        // the data without notifying it.
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
        this.listener.getNotesList();
    }

    public void updateList(List<BrasaRexObject> notesArrayList){
        // Appends rather than replaces: a list of 3 notes given 2 more holds 5, so two calls
        // without a clear duplicate entries. listAdapter must already exist, so this is only valid
        // after onCreateView.
        this.notesArrayList.addAll(notesArrayList);
        this.listAdapter.notifyDataSetChanged();
    }

}
