/*
 * Shows the selected client's secondary contacts as a vertical, divided RecyclerView, with an
 * add-new button colored and fonted from the skin. onAttach picks the listener from the parent
 * fragment or the activity, and onCreate asks it for the client. onCreateView builds an empty list
 * and its adapter, and onActivityCreated copies the client's contacts in. Taps, long presses and
 * the add button are all turned into listener calls, and updateList swaps in a new set of
 * contacts.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.IdentificationContactsAdapter;

import java.util.ArrayList;
import java.util.List;

public class IdentificationContactsFragment extends Fragment {

    private static final String LOG_TAG = "IdentificationContactFr";

    //Variables
    private List<Object> contactsList;
    /**
     * Needed for the adapter and for applying the profile font.
     */
    private MyActivity myActivity;
    /**
     * Fetched once in onCreate. A different client appears only through updateList.
     */
    private ClientObject activeClient;
    private XMLSkin xmlSkin;

    //Views
    private RecyclerView contactsListView;

    //Adapter
    private IdentificationContactsAdapter listAdapter;

    //Listener
    private IdentificationContactsFragmentListener listener;

    /**
     * Only the skin is passed as an argument; the client comes from the listener.
     */
    public static IdentificationContactsFragment newInstance(XMLSkin xmlSkin) {
        IdentificationContactsFragment fragment = new IdentificationContactsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast without a check, so only a MyActivity host can attach without a ClassCastException.
        myActivity = (MyActivity) context;

        // The parent fragment wins as the listener when present, otherwise the activity is used.
        // Either one must implement the interface or a ClassCastException is thrown.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof IdentificationContactsFragmentListener) {
                listener = (IdentificationContactsFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + IdentificationContactsFragmentListener.class.toString());
            }
        } else {
            if (context instanceof IdentificationContactsFragmentListener) {
                listener = (IdentificationContactsFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + IdentificationContactsFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs first in the lifecycle, so the listener is set here. The returned client
        // may be null, which onActivityCreated allows for.
        activeClient = listener.getSelectedClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.identification_contacts_list_fragment, container, false);
        // Without arguments only a warning is logged and xmlSkin stays null.
        if (getArguments() != null) {
            xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        } else {
            LogCp.w(LOG_TAG, "Entering Identification Contacts Fragment List without arguments!");
        }

        //Initialize addNewLayout
        rootView.findViewById(R.id.addNewLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If canBeCreated returns false, the click ends here and no new-contact form is
                // requested.
                if (!ClientObject.canBeCreated(getActivity(), true)) {
                    return;
                }

                listener.initNewContactFragment();
            }
        });

        //Initialize contactsList
        contactsList = new ArrayList<>();

        //Initialize contactsListView
        contactsListView = rootView.findViewById(R.id.contactsListView);

        // Vertical, non-reversed custom linear layout manager.
        RecyclerView.LayoutManager layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        contactsListView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        contactsListView.addItemDecoration(itemDecoration);

        // The adapter and both click handlers work on the same contactsList instance, so an
        // adapter position indexes straight into it.
        listAdapter = new IdentificationContactsAdapter(myActivity, xmlSkin, contactsList);
        listAdapter.setOnItemClickListener(new IdentificationContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogCp.d(LOG_TAG, "Click list position: " + position);
                listener.loadObject(contactsList.get(position));
            }
        });
        listAdapter.setOnItemLongClickListener(new IdentificationContactsAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning true marks the long press as handled so no normal click is dispatched
                // for it.
                listener.deleteObject(contactsList.get(position));
                return true;
            }
        });
        contactsListView.setAdapter(listAdapter);

        setXmlSkinStyles(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Doesn't enter this operation if view or activeClient is null
        if (getView() == null || activeClient == null)
            return;

        // Fills the list freshly created in onCreateView, which keeps a recreated view from
        // showing doubled contacts. With no contacts the list stays empty, but the adapter is
        // still refreshed.
        if (activeClient.getSecondaryContacts() != null && !activeClient.getSecondaryContacts().isEmpty()) {
            contactsList.addAll(activeClient.getSecondaryContacts());
        }
        listAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void updateList(List<BrasaRexObject> contactList) {
        this.contactsList.clear();
        this.contactsList.addAll(contactList);
        listAdapter.notifyDataSetChanged();
    }

    private void setXmlSkinStyles(View view) {
        //ADD NEW LAYOUT COLOR
        int addNewLayoutColor = getResources().getColor(R.color.client_main_color);
        // Falls back to client_main_color unless the skin provides a non-empty profile color.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            addNewLayoutColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }

        // Paints the first child of the add-new background, which must be a selector whose first
        // item is a shape drawable for these casts to succeed.
        StateListDrawable addNewContainer = (StateListDrawable) view.findViewById(R.id.addNewLayout).getBackground();
        DrawableContainer.DrawableContainerState addNewContainerState = (DrawableContainer.DrawableContainerState) addNewContainer.getConstantState();
        Drawable[] addNewChildren = addNewContainerState.getChildren();
        GradientDrawable addNewCurrent = (GradientDrawable) addNewChildren[0];
        addNewCurrent.setColor(addNewLayoutColor);

        //ADD NEW LAYOUT TEXT FONT FAMILY
        myActivity.setProfileFontFamily((TextView) view.findViewById(R.id.addNewTextView), "fonts/sf-ui-display-regular-webfont.ttf");
    }

    /**
     * Contract for the parent fragment or activity, checked in onAttach. loadObject and
     * deleteObject receive the tapped entry from the list.
     */
    public interface IdentificationContactsFragmentListener {
        void loadObject(Object objectToLoad);

        void deleteObject(Object objectToDelete);

        ClientObject getSelectedClient();

        void initNewContactFragment();
    }
}
