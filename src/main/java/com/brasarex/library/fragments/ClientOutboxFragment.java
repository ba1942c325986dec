/*
 * Shows a centered popup dialog with two tab buttons that switch its child container between
 * OutboxesListFragment (outboxes filtered for one client) and OutboxListFragment. Children ask for
 * async work through this fragment, which forwards each request to its listener (the parent
 * fragment or the activity) with a numeric operation id. Results come back through addOutboxItems,
 * setTotalSearchResults, resultGetPortfolioTrackingInfo and refreshList, and each one is delivered
 * only if the current child has the matching type. The skin, the client, the active child and the
 * tab selection are saved in onSaveInstanceState and restored after recreation.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.OutboxItem;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.OutboxesFilter;
import com.brasarex.library.model.PortfolioTrackingInfo;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.List;

public class ClientOutboxFragment extends DialogFragment implements OutboxesListFragment.OutboxesListFragmentListener,
    OutboxListFragment.OutboxListFragmentListener {

    private static final String LOG_TAG = "ClientOutboxFragment";

    /**
     * The child currently in the container; the instanceof checks in the result methods depend on
     * it matching what is shown.
     */
    private Fragment activeFragment;

    /**
     * Tab indices used by changeFragment and updateTopBar; any other value selects no button.
     */
    public static final int OUTBOXES_LIST_FRAGMENT = 0;
    public static final int OUTBOX_LIST_FRAGMENT = 1;

    /**
     * Keys for saved instance state, separate from the "xmlSkin" and "client" argument keys used
     * by newInstance.
     */
    private static final String ACTIVE_FRAGMENT_KEY = "activeFragmentKey";
    private static final String OUTBOX_BUTTON_SELECTED_KEY = "outboxButtonSelected";
    private static final String LIST_BUTTON_SELECTED_KEY = "listButtonSelected";
    private static final String XML_SKIN_KEY = "xmlSkinKey";
    private static final String CLIENT_KEY = "clientKey";

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private int profileColor, disabledColor;

    private XMLSkin xmlSkin;
    private ClientObject clientObject;

    private Button outboxesListButton;
    private Button listButton;

    private MyActivity activity;

    private ClientOutboxFragmentListener listener;

    public interface ClientOutboxFragmentListener {
        void executeAsyncTask(Fragment fragmentReturn, int operation, boolean saveTask);
    }

    public static ClientOutboxFragment newInstance(XMLSkin xmlSkin, ClientObject client) {
        ClientOutboxFragment clientOutbox = new ClientOutboxFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("client", client);
        clientOutbox.setArguments(args);
        return clientOutbox;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;

        // The listener is the parent fragment when nested, otherwise the host activity
        if (this.getParentFragment() != null) {
            if (getParentFragment() instanceof ClientOutboxFragmentListener) {
                listener = (ClientOutboxFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ClientOutboxFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ClientOutboxFragmentListener) {
                listener = (ClientOutboxFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ClientOutboxFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so the values written in
        // onSaveInstanceState are the ones restored.
        if(savedInstanceState != null){
            xmlSkin = (XMLSkin) savedInstanceState.getSerializable(XML_SKIN_KEY);
            clientObject = (ClientObject) savedInstanceState.getSerializable(CLIENT_KEY);
        } else {
            Bundle args = getArguments();
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            clientObject = (ClientObject) args.getSerializable("client");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // The window background is gray with alpha 20 out of 255, the size comes from dimension
        // resources, and the dialog is centered on both axes; a tap outside cancels it, and the
        // soft keyboard starts hidden.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.client_outbox_fragment, null, false);
        ColorDrawable cd = new ColorDrawable(Color.GRAY);
        cd.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.getWindow().setContentView(v);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.client_outbox_fragment, container, false);
        outboxesListButton = v.findViewById(R.id.outboxButton);
        listButton = v.findViewById(R.id.outboxListButton);

        outboxesListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected is ignored, so the child showing is
                // not rebuilt and its state is not lost.
                if(!v.isSelected()) {
                    changeFragment(OUTBOXES_LIST_FRAGMENT);
                }
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    changeFragment(OUTBOX_LIST_FRAGMENT);
                }
            }
        });

        setXmlSkinStyles(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On restore, the child is looked up by the reference that putFragment saved, and the
        // button selection is set directly because updateTopBar does not run; on first creation,
        // the outboxes tab opens by default.
        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onCreateActivity -  restoring elements...");
            activeFragment = getChildFragmentManager().getFragment(savedInstanceState, ACTIVE_FRAGMENT_KEY);
            clientObject = (ClientObject) savedInstanceState.getSerializable(CLIENT_KEY);
            xmlSkin = (XMLSkin) savedInstanceState.getSerializable(XML_SKIN_KEY);
            outboxesListButton.setSelected(savedInstanceState.getBoolean(OUTBOX_BUTTON_SELECTED_KEY));
            listButton.setSelected(savedInstanceState.getBoolean(LIST_BUTTON_SELECTED_KEY));
        } else {
            changeFragment(OUTBOXES_LIST_FRAGMENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        // Skipped when no child is active; getFragment then finds no entry for the key on restore.
        if(activeFragment != null) {
            getChildFragmentManager().putFragment(outState, ACTIVE_FRAGMENT_KEY, activeFragment);
        }
        outState.putSerializable(CLIENT_KEY, clientObject);
        outState.putSerializable(XML_SKIN_KEY, xmlSkin);
        outState.putBoolean(OUTBOX_BUTTON_SELECTED_KEY, outboxesListButton.isSelected());
        outState.putBoolean(LIST_BUTTON_SELECTED_KEY, listButton.isSelected());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call builds a new child and replaces the old one without adding to the back stack, so
     * the previous child's state is discarded. For an index other than the two tabs,
     * activeFragment keeps its previous value.
     */
    public void changeFragment(int index) {
        updateTopBar(index);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch(index) {
            case OUTBOXES_LIST_FRAGMENT:
                // Example: when clients are generated by groups, the filter gets 0 in place of the
                // user id; otherwise it gets activity.getUserID().
                int userId = ClientsActivity.areClientsGeneratedSqliteByGroups(activity) ? 0 : activity.getUserID();
                activeFragment = OutboxesListFragment.newInstance(xmlSkin, new OutboxesFilter(userId, clientObject, false), true);
                break;
            case OUTBOX_LIST_FRAGMENT:
                activeFragment = OutboxListFragment.newInstance(xmlSkin, 1);
                break;
            default:
                break;
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.clientOutboxContainer, activeFragment, activeFragment.getClass().toString());
        transaction.commit();
    }

    private void updateTopBar(int index){
        outboxesListButton.setSelected(false);
        listButton.setSelected(false);
        switch(index) {
            case OUTBOXES_LIST_FRAGMENT:
                outboxesListButton.setSelected(true);
                break;
            case OUTBOX_LIST_FRAGMENT:
                listButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Dropped unless the outbox items tab is the active child.
     */
    public void addOutboxItems(List<BrasaRexObject> items){
        if(activeFragment instanceof OutboxListFragment) {
            ((OutboxListFragment) activeFragment).addListElements(items);
        }
    }

    private void setXmlSkinStyles(View v) {
        // With a non-empty skin color, both the profile and disabled colors are derived from it;
        // otherwise both come from the client color resources.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            disabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        activity.setTextViewStyles((ViewGroup) v, 0);

        setButtonStyle(outboxesListButton);
        setButtonStyle(listButton);
    }

    /**
     * Selected and pressed share a filled drawable with white text, while unselected has a
     * transparent fill with profile-colored text. The argument order of setStateListDrawable and
     * setColorListState (pressed, normal, selected, disabled) must stay the same in both calls so
     * the states line up.
     */
    private void setButtonStyle(Button buttonView) {
        Drawable unselected = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor);
        Drawable selected = activity.createDrawableButton(profileColor, profileColor);
        Drawable pressed = selected;
        Drawable disabled = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor);
        Drawable buttonSelectorDrawable = activity.setStateListDrawable(pressed, unselected, selected, disabled);
        buttonView.setBackground(buttonSelectorDrawable);

        int textColorNormal = profileColor;
        int textColorSelected = getResources().getColor(R.color.white);
        int textColorPressed = getResources().getColor(R.color.white);
        int textColorDisabled = disabledColor;
        ColorStateList buttonTextColor = activity.setColorListState(textColorPressed, textColorNormal, textColorSelected, textColorDisabled);
        buttonView.setTextColor(buttonTextColor);
    }

    @Override
    public void deleteOutboxItem(long outboxId) {
        //do nothing
    }

    @Override
    public void deleteAllOutboxItems() {
        //do nothing
    }

    @Override
    public void cancelButton() {
        //do nothing
    }

    /**
     * Passes the child's request straight through, keeping its save-task flag.
     */
    @Override
    public void executeAsyncTask(Fragment fragment , int operation, boolean saveTaskCount) {
        listener.executeAsyncTask(fragment , operation, saveTaskCount);
    }

    public void setTotalSearchResults(int value) {
        if(activeFragment instanceof OutboxListFragment) {
            ((OutboxListFragment) activeFragment).setTotalOutboxItemsCount(value);
        }
    }

    public void refreshList() {
        if(activeFragment instanceof OutboxesListFragment) {
            ((OutboxesListFragment) activeFragment).refreshList();
        }
    }

    @Override
    public void outboxExecuteAsyncTask(Fragment fragment, String methodString) {
        // Only "getOutboxItems" is mapped; any other method string reaches the listener as
        // operation 0.
        int value = 0;
        if(methodString.equals("getOutboxItems")){
            // task id of the outbox items list request
            value = 31;
        }
        listener.executeAsyncTask(fragment , value, false);
    }

    @Override
    public OutboxObject getOutboxObject(){
        // Returns a new empty object on every call, so nothing is shared between calls.
        return new OutboxObject();
    }

    /**
     * The outbox item is not used; the request goes through executeAsyncTask, so it reaches the
     * same listener as the other calls.
     */
    @Override
    public void showTrackingInfo(Fragment fragmentReturn, OutboxItem outboxItem){
        // task id of the portfolio tracking info request
        executeAsyncTask(fragmentReturn, 32, false);
    }

    /**
     * The result reaches the list only if the outbox items tab is still active when it arrives.
     */
    public void resultGetPortfolioTrackingInfo(PortfolioTrackingInfo portfolioTrackingInfo){
        if(activeFragment instanceof OutboxListFragment) {
            ((OutboxListFragment) activeFragment).resultGetPortfolioTrackingInfo(portfolioTrackingInfo);
        }
    }
}
