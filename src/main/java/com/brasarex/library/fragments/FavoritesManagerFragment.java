/*
 * Shows the user's favorite lists in a RecyclerView, with five image buttons to create, edit,
 * delete, share or view the active list. newInstance packs the skin, the lists and a padding flag
 * into arguments. onCreateView reads them and styles the views, and onActivityCreated builds the
 * adapter and restores the list the activity marks as active. Requests go out through the host's
 * FavoritesManagerFragmentListener, and results come back as Otto bus events, which are received
 * only while the fragment is registered between onStart and onStop. activeFavoriteList and the
 * enabled state of the buttons are changed together through setFavoriteList and
 * deactivateFavoriteList.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.FavoriteList;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.FavoriteListsAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Also implements FavoriteListFragmentListener, so the create/edit dialog opened as a child
 * fragment reports its save back here.
 */
public class FavoritesManagerFragment extends Fragment implements View.OnClickListener, FavoriteListFragment.FavoriteListFragmentListener {

    private static final String LOG_TAG = "FavoritesManagerFr";

    /**
     * Argument keys, written by newInstance and read back in onCreateView.
     */
    private static final String INTENT_EXTRA_FAVORITE_LISTS = "intentExtraFavoriteLists";
    private static final String INTENT_EXTRA_BOTTOM_EXTRA_PADDING = "intentExtraBottomExtraPadding";
    private static final String INTENT_EXTRA_XML_SKIN = "xmlSkin";

    // Painting
    private XMLSkin xmlSkin;

    /**
     * The bus handlers change this list in place with clear, addAll, add and remove instead of
     * replacing it, and then notify the adapter that was built from it.
     */
    private List<FavoriteList> favoriteLists;
    private FavoriteListsAdapter favoriteListsAdapter;

    private RecyclerView listView;
    private TextView emptyListText;

    private TextView favoritesTitleTextView;

    private MyActivity myActivity;

    private ImageButton newFavoriteListButton;
    private ImageButton editFavoriteListButton;
    private ImageButton deleteFavoriteListButton;
    private ImageButton shareFavoriteListButton;
    private ImageButton viewFavoriteListButton;

    /**
     * Null means no list is selected, and in that state deactivateFavoriteList has disabled edit,
     * delete, share and view.
     */
    private FavoriteList activeFavoriteList;

    /**
     * Set in onAttach to the host context, so every outward request and selection change goes to
     * the hosting activity.
     */
    private FavoritesManagerFragmentListener listener;

    public interface FavoritesManagerFragmentListener {

        void saveFavoriteList(FavoriteList favoriteList);
        void deleteFavoriteList(FavoriteList favoriteList);
        void shareFavoriteList(FavoriteList favoriteList);
        void viewFavoriteList(FavoriteList favoriteList);
        /**
         * Receives null when the selection is cleared without the silent flag.
         */
        void setFavoriteList(FavoriteList favoriteList);
        void setRgbaColor(View page, String moduleProfileColor);
    }

    /**
     * The list is cast to ArrayList so it can be stored as a Serializable; passing any other List
     * implementation throws ClassCastException here.
     */
    public static FavoritesManagerFragment newInstance(XMLSkin xmlSkin, List<FavoriteList> favoriteLists, boolean bottomExtraPadding) {

        FavoritesManagerFragment newFavoritesManagerFragment = new FavoritesManagerFragment();

        Bundle args = new Bundle();

        args.putSerializable(INTENT_EXTRA_XML_SKIN, xmlSkin);
        args.putSerializable(INTENT_EXTRA_FAVORITE_LISTS, (ArrayList<FavoriteList>)favoriteLists);
        args.putBoolean(INTENT_EXTRA_BOTTOM_EXTRA_PADDING, bottomExtraPadding);

        newFavoritesManagerFragment.setArguments(args);

        return newFavoritesManagerFragment;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The host must be a MyActivity; the cast fails with ClassCastException otherwise.
        this.myActivity = (MyActivity) context;

        // Check if host activity implements our Listener
        try {
            listener = ((FavoritesManagerFragment.FavoritesManagerFragmentListener) context);
        } catch (ClassCastException castException) {
            // The hosting activity does not implement our listener
            throw new ClassCastException(context.getClass().toString() + " must implement " + FavoritesManagerFragment.FavoritesManagerFragmentListener.class.toString());
        }

        // Cleared so that the skin is taken again from the arguments in onCreateView.
        xmlSkin = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.favorites_manager_fragment, container, false);

        Bundle extras = getArguments();

        // Stays true both when there are no arguments and when the flag key is absent, because
        // getBoolean is given true as its default too.
        boolean bottomExtraPadding = true;

        if (extras != null) {
            LogCp.d(LOG_TAG, "Getting skin from arguments...");
            if (extras.containsKey(INTENT_EXTRA_XML_SKIN)) {
                LogCp.d(LOG_TAG, "Entering WITH Skin!");
                xmlSkin = (XMLSkin) extras.getSerializable(INTENT_EXTRA_XML_SKIN);
            } else {
                LogCp.w(LOG_TAG, "Entering WITHOUT Skin!");
            }

            favoriteLists = (List<FavoriteList>)extras.getSerializable(INTENT_EXTRA_FAVORITE_LISTS);

            bottomExtraPadding = extras.getBoolean(INTENT_EXTRA_BOTTOM_EXTRA_PADDING, true);

        } else {
            LogCp.e(LOG_TAG, "Entering Fragment without arguments!");
        }

        listView = (RecyclerView)rootView.findViewById(R.id.favoriteListsListView);
        emptyListText = (TextView)rootView.findViewById(R.id.emptyView);

        favoritesTitleTextView = (TextView)rootView.findViewById(R.id.favoritesTitleTextView);

        newFavoriteListButton = (ImageButton)rootView.findViewById(R.id.newFavoriteListButton);
        editFavoriteListButton = (ImageButton)rootView.findViewById(R.id.editFavoriteListButton);
        deleteFavoriteListButton = (ImageButton)rootView.findViewById(R.id.deleteFavoriteListButton);
        shareFavoriteListButton = (ImageButton)rootView.findViewById(R.id.shareFavoriteListButton);
        viewFavoriteListButton = (ImageButton)rootView.findViewById(R.id.viewFavoriteListButton);

        editFavoriteListButton.setOnClickListener(this);
        newFavoriteListButton.setOnClickListener(this);
        deleteFavoriteListButton.setOnClickListener(this);
        shareFavoriteListButton.setOnClickListener(this);
        viewFavoriteListButton.setOnClickListener(this);


        // Only the bottom padding is replaced by the dimension resource; the other three sides
        // keep their current values.
        if (bottomExtraPadding) {
            rootView.setPadding(rootView.getPaddingLeft(),
                    rootView.getPaddingTop(),
                    rootView.getPaddingRight(),
                    getResources().getDimensionPixelSize(R.dimen.favorites_manager_fragment_bottom_padding));
        }

        // Styling uses the title, empty text and button fields, so it has to run after they are
        // looked up above.
        setXmlSkinStyle(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Read after the activity exists, so the selection shown matches the activity's current
        // active list.
        activeFavoriteList = ((MyActivity)getActivity()).getActiveFavoriteList();

        initViews();

        initFavoriteListsList();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means the @Subscribe handlers below run
        // only while the fragment is started.
        GlobalState.getBus().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        GlobalState.getBus().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Dispatch compares the clicked view's id with each button's id; a click on any other view
        // does nothing.
        int id = v.getId();

        if (id == editFavoriteListButton.getId()) {

            editListEvent();

        } else if (id == newFavoriteListButton.getId()) {

            newFavoriteListEvent();

        } else if (id == deleteFavoriteListButton.getId()) {

            deleteFavoriteListEvent();

        } else if (id == shareFavoriteListButton.getId()) {

            shareFavoriteListEvent();

        } else if (id == viewFavoriteListButton.getId()) {

            viewFavoriteListEvent();

        }
    }

    private void initViews() {

        // Share is shown only when the activity reports the "DOCS" module, and view only on
        // handsets; elsewhere they are GONE, not just disabled.
        if (((MyActivity)getActivity()).hasModule("DOCS")) {
            shareFavoriteListButton.setVisibility(View.VISIBLE);
        } else {
            shareFavoriteListButton.setVisibility(View.GONE);
        }

        viewFavoriteListButton.setVisibility((myActivity.isHandset()? View.VISIBLE : View.GONE));
    }

    private void initFavoriteListsList() {

        // A vertical layout that is not reversed, so the item at index 0 is at the top.
        LockableScrollLinearLayoutManager lockableScrollLinearLayoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(lockableScrollLinearLayoutManager);

        favoriteListsAdapter = new FavoriteListsAdapter(getContext(), xmlSkin, this, favoriteLists, true);

        listView.setAdapter(favoriteListsAdapter);

        if (favoriteLists.isEmpty()) {

            emptyListText.setVisibility(View.VISIBLE);
        }

        // A switch turned on makes the list at that position active and tells the host; turned
        // off, it clears the selection and tells the host null.
        favoriteListsAdapter.SetOnItemClickListener(new FavoriteListsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, boolean switchEnabled) {
                LogCp.d(LOG_TAG, "onItemClick list position: " + position);

                if (switchEnabled) {
                    setFavoriteList(favoriteLists.get(position), false);
                } else {
                    deactivateFavoriteList(false);
                }
            }
        });

        // Restores the selection by comparing ids, not object identity. If no id matches, the loop
        // leaves activeFavoriteList as read from the activity and changes no button state.
        if (activeFavoriteList != null) {
            // Set the active Favorite List
            for (int i = 0; i < favoriteLists.size(); i++) {

                if (favoriteLists.get(i).getFavoriteListId() == activeFavoriteList.getFavoriteListId()) {

                    favoriteListsAdapter.setSelectedItem(i);

                    // Silent because the host already holds this list as active.
                    setFavoriteList(activeFavoriteList, true);

                    break;
                }
            }

        } else {

            // Silent, so only the buttons are disabled and the host is not told again.
            deactivateFavoriteList(true);
        }

    }

    @Subscribe
    public void updateFavoriteListsList(Events.UpdateFavoriteListsListResult event) {

        // Clearing and refilling keeps the same list object the adapter was built from.
        favoriteLists.clear();
        favoriteLists.addAll(event.getFavoriteLists());

        // Unlike initFavoriteListsList, this sets the empty text both visible and gone.
        emptyListText.setVisibility((favoriteLists.isEmpty()? View.VISIBLE : View.GONE));

        activeFavoriteList = ((MyActivity)getActivity()).getActiveFavoriteList();

        if (activeFavoriteList != null) {

            // Set the active Favorite List
            for (int i = 0; i < favoriteLists.size(); i++) {

                if (favoriteLists.get(i).getFavoriteListId() == activeFavoriteList.getFavoriteListId()) {

                    favoriteListsAdapter.setSelectedItem(i);

                    setFavoriteList(activeFavoriteList, true);

                    break;
                }
            }

        } else {

            // -1 leaves no row selected.
            favoriteListsAdapter.setSelectedItem(-1);

            deactivateFavoriteList(true);
        }

        // One refresh after the data and the selection have both changed.
        favoriteListsAdapter.notifyDataSetChanged();

    }

    /**
     * Edit depends on the list's canBeEdited for the current user id, and delete on canBeDeleted
     * for the activity, while share and view are always enabled. With silent true only local state
     * changes, which is used when the host already knows the selection.
     */
    private void setFavoriteList(FavoriteList favoriteList, boolean silent) {

        activeFavoriteList = favoriteList;

        int userID = myActivity.getUserID();
        editFavoriteListButton.setEnabled(activeFavoriteList.canBeEdited(userID));
        deleteFavoriteListButton.setEnabled(activeFavoriteList.canBeDeleted(myActivity));
        shareFavoriteListButton.setEnabled(true);
        viewFavoriteListButton.setEnabled(true);

        if (!silent) {
            listener.setFavoriteList(activeFavoriteList);
        }
    }

    /**
     * Clears the selection and disables all four list actions; new stays enabled. The host is told
     * null unless silent.
     */
    private void deactivateFavoriteList(boolean silent) {

        activeFavoriteList = null;

        editFavoriteListButton.setEnabled(false);
        deleteFavoriteListButton.setEnabled(false);
        shareFavoriteListButton.setEnabled(false);
        viewFavoriteListButton.setEnabled(false);

        if (!silent) {
            listener.setFavoriteList(null);
        }
    }

    private void editListEvent() {

        LogCp.d(LOG_TAG, "Edit Favorite list button pressed!");

        if (activeFavoriteList != null) {
            // The dialog is given the active list to edit and is shown in the child fragment
            // manager, tagged with its class name.
            FavoriteListFragment diagFavoriteList = FavoriteListFragment.newInstance(xmlSkin, activeFavoriteList);

            diagFavoriteList.show(this.getChildFragmentManager(), diagFavoriteList.getClass().toString());
        } else {
            LogCp.e(LOG_TAG, "editListEvent error: activeFavoriteList is null");
        }

    }

    private void newFavoriteListEvent() {

        LogCp.d(LOG_TAG, "New Favorite list button pressed!");

        // Passing null instead of a list opens the same dialog for creating a new list.
        FavoriteListFragment diagFavoriteList = FavoriteListFragment.newInstance(xmlSkin, null);

        diagFavoriteList.show(this.getChildFragmentManager(), diagFavoriteList.getClass().toString());

    }

    /**
     * The new list is appended and selected by its index. For example, with 3 lists the new one
     * lands at index 3, which is size() - 1 after the add. It is then made active, and the host is
     * notified.
     */
    @Subscribe
    public void setNewFavoriteList(Events.NewFavoriteListResult event) {

        favoriteLists.add(event.getFavoriteList());
        favoriteListsAdapter.setSelectedItem(favoriteLists.size() - 1);
        favoriteListsAdapter.notifyDataSetChanged();
        emptyListText.setVisibility(View.GONE);

        setFavoriteList(event.getFavoriteList(), false);
    }

    @Subscribe
    public void setSavedFavoriteList(Events.SaveFavoriteListResult event) {

        // Replaces activeFavoriteList only when the saved list has the same id; saves for any
        // other list only reach this check and change nothing here.
        if (activeFavoriteList.getFavoriteListId() == event.getFavoriteList().getFavoriteListId()) {
            activeFavoriteList = event.getFavoriteList();

            favoriteListsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation in a popup; the delete request goes to the host only on yes, and the
     * removal happens later in favoriteListDeleted.
     */
    public void deleteFavoriteListEvent() {

        LogCp.d(LOG_TAG, "Delete Favorite list button pressed!");

        final Dialog dialog = AppUtils.buildPopupDialog(
                getActivity(),
                getString(R.string.delete_favorite_list_title),
                getString(R.string.delete_favorite_list_message),
                getString(R.string.yes),
                getString(R.string.no),
                R.drawable.ic_popup_question,
                false, true, false, false);

        Button butOk = (Button) dialog.findViewById(R.id.but_ok);
        Button butCancel = (Button) dialog.findViewById(R.id.but_cancel);

        // The active list is checked when the button is pressed, not when the dialog was built, so
        // a selection cleared in between sends nothing.
        butOk.setOnClickListener(v -> {

            LogCp.d(LOG_TAG, "Yes, send order");
            dialog.dismiss();

            if (activeFavoriteList != null) {
                // Delete active Favorite List
                listener.deleteFavoriteList(activeFavoriteList);
            }
        });

        butCancel.setOnClickListener(v -> {

            LogCp.d(LOG_TAG, "No, do not send order");
            dialog.dismiss();
        });

        dialog.show();
    }

    @Subscribe
    public void favoriteListDeleted(Events.DeleteFavoriteListResult event) {

        // Removes the first entry whose id equals the active list's id. The break right after
        // remove stops the for-each loop, which would otherwise throw
        // ConcurrentModificationException on its next step.
        for (FavoriteList favoriteList: favoriteLists) {

            if (activeFavoriteList.getFavoriteListId() == favoriteList.getFavoriteListId()) {

                favoriteLists.remove(favoriteList);

                break;
            }
        }

        // The selection is cleared whether or not a matching entry was found.
        favoriteListsAdapter.setSelectedItem(-1);
        favoriteListsAdapter.notifyDataSetChanged();

        if (favoriteLists.isEmpty()) {
            emptyListText.setVisibility(View.VISIBLE);
        }

        // Not silent, so the host also learns that no list is active now.
        deactivateFavoriteList(false);
    }

    public void shareFavoriteListEvent() {

        LogCp.d(LOG_TAG, "Share Favorite list button pressed!");

        // Does nothing when no list is active.
        if (activeFavoriteList != null) {
            // Share activeFavoriteList
            listener.shareFavoriteList(activeFavoriteList);
        }
    }

    public void viewFavoriteListEvent() {

        LogCp.d(LOG_TAG, "View Favorite list button pressed!");

        // Does nothing when no list is active.
        if (activeFavoriteList != null) {
            // View activeFavoriteList
            listener.viewFavoriteList(activeFavoriteList);
        }
    }

    /**
     * Text styles and the default icon color both come from the background color resource. A
     * non-empty module profile color in the skin replaces the icon color and is also sent to the
     * host to tint main_content. The font is the skin's font family when one is given, and
     * otherwise the bundled font file.
     */
    private void setXmlSkinStyle(View rootView) {

        myActivity.setTextViewStyles((ViewGroup)rootView,  getResources().getColor(R.color.favorites_manager_background_color));

        int activeColor = getResources().getColor(R.color.favorites_manager_background_color);
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            activeColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());

            listener.setRgbaColor(rootView.findViewById(R.id.main_content), xmlSkin.getModuleProfileColor());

        }

        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {

            ((MyActivity)getContext()).canviarFont(favoritesTitleTextView, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity)getContext()).canviarFont(emptyListText, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(favoritesTitleTextView, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(emptyListText, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        // Paint icons
        myActivity.paintIcon(deleteFavoriteListButton.getDrawable(), activeColor);
        // Every one of the five buttons is painted with the same color.
        myActivity.paintIcon(newFavoriteListButton.getDrawable(), activeColor);
        myActivity.paintIcon(editFavoriteListButton.getDrawable(), activeColor);
        myActivity.paintIcon(shareFavoriteListButton.getDrawable(), activeColor);
        myActivity.paintIcon(viewFavoriteListButton.getDrawable(), activeColor);

    }

    /**
     * Forwards a save from the child dialog to the host; the result arrives back as a
     * SaveFavoriteListResult event.
     */
    @Override
    public void saveFavoriteList(FavoriteList favoriteList) {

        listener.saveFavoriteList(favoriteList);
    }

    /**
     * Cancelling the dialog requires no change here.
     */
    @Override
    public void cancelButton() {

    }

}
