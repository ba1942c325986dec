/*
 * Shows a bottom bar of client actions inside a ViewFlipper and passes its button taps to the
 * hosting activity through ClientsBottomBarFragmentListener. The selected client and the skin
 * arrive as serialized arguments from newInstance. The selection and the displayed flipper page
 * are saved in onSaveInstanceState and restored in onCreate before the view is built. onCreateView
 * finds the buttons, applies the skin colors and shows the saved page, and then onActivityCreated
 * sets which buttons are visible for the selection. The host can later change the selection, the
 * page and the go-to button through the public methods, and all of these touch views, so
 * onCreateView must have run first.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class ClientsBottomBarFragment extends Fragment implements View.OnClickListener {

    /**
     * The flipper page shown by a new instance, and the fallback in getInt when a saved state has
     * no page.
     */
    public static final int CLIENTS_BOTTOM_BAR_PAGE = 0;
    private static final String LOG_TAG = "ClientsBarFragment";

    /**
     * Keys for the instance-state bundle; they differ from the argument keys used by newInstance.
     */
    private static final String SELECTED_ITEM_KEY = "selectedItem";
    private static final String VIEW_FLIPPER_PAGE_KEY = "viewFlipperPage";

    /**
     * The last requested page index, saved across recreation and applied again in onCreateView.
     */
    private int currentViewFlipperPage;

    /**
     * The current client selection; null means none, which hides the select and detail buttons.
     */
    private BrasaRexObject selectedItem;
    private Button newClientButton;
    private Button selectClientButton;
    private Button clientDetailButton;
    private Button goToButton;

    private ViewFlipper barViewFlipper;

    private ClientsBottomBarFragmentListener listener;

    private XMLSkin xmlSkin;
    private MyActivity activity;

    /**
     * These argument keys must match the ones read in onCreate; putSerializable requires both
     * BrasaRexObject and XMLSkin to be Serializable.
     */
    public static ClientsBottomBarFragment newInstance(XMLSkin xmlSkin, BrasaRexObject clientSelected) {
        ClientsBottomBarFragment fragment = new ClientsBottomBarFragment();
        Bundle args = new Bundle();
        args.putSerializable("intentExtraSelectedItem", clientSelected);
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The MyActivity cast runs before the listener check, so a host that is not a MyActivity
        // fails here with a plain ClassCastException; the host must be both a MyActivity and a
        // ClientsBottomBarFragmentListener.
        activity = (MyActivity) context;

        if (!(context instanceof ClientsBottomBarFragmentListener)) {
            throw new ClassCastException(context.getClass().toString()
                    + " must implement " + ClientsBottomBarFragmentListener.class.toString());
        }

        this.listener = (ClientsBottomBarFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The selected item is read from the arguments. On recreation, the saved selection
            // restored below replaces it.
            selectedItem = (BrasaRexObject) arguments.getSerializable("intentExtraSelectedItem");
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
        } else {
            // Without arguments, xmlSkin stays null while setButtonStyles reads it during
            // onCreateView, so the fragment depends on being created through newInstance.
            LogCp.e(LOG_TAG, "Entering Fragment without arguments!");
        }

        // A new fragment instance starts on the clients page unless a saved page is restored.
        currentViewFlipperPage = CLIENTS_BOTTOM_BAR_PAGE;
        // A saved state replaces the argument selection even when the saved selection is null, so
        // setSelectedItem(null) survives recreation.
        if (savedInstanceState != null) {
            selectedItem = (BrasaRexObject) savedInstanceState.getSerializable(SELECTED_ITEM_KEY);
            currentViewFlipperPage = savedInstanceState.getInt(VIEW_FLIPPER_PAGE_KEY, CLIENTS_BOTTOM_BAR_PAGE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SELECTED_ITEM_KEY, selectedItem);
        outState.putInt(VIEW_FLIPPER_PAGE_KEY, currentViewFlipperPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.clients_bottom_bar_fragment, container, false);

        barViewFlipper = (ViewFlipper) view.findViewById(R.id.bottomBarViewFlipper);
        // The flipper is a new view on each onCreateView call, so the page from onCreate or from
        // the last bottomBarFlipTo call must be applied again here.
        barViewFlipper.setDisplayedChild(currentViewFlipperPage);

        newClientButton = (Button) view.findViewById(R.id.newClientButton);
        selectClientButton = (Button) view.findViewById(R.id.selectClientButton);
        clientDetailButton = (Button) view.findViewById(R.id.clientDetailButton);
        goToButton = (Button) view.findViewById(R.id.goToButton);

        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // id.
        newClientButton.setOnClickListener(this);
        selectClientButton.setOnClickListener(this);
        clientDetailButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);

        // Styling runs here, before onActivityCreated decides which buttons are visible.
        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the button fields are set. It also calls
        // listener.shouldRequestLivePriceList, which needs the listener assigned in onAttach.
        updateBarButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Each id is compared with the id of a stored button, so the match does not depend on the
        // layout's id values; an id that matches none of them is ignored.
        if (id == newClientButton.getId()) {
            listener.newClientButtonPressed();
        } else if (id == selectClientButton.getId()) {
            listener.selectClientButtonPressed();
        } else if (id == clientDetailButton.getId()) {
            listener.clientDetailButtonPressed();
        } else if (id == goToButton.getId()) {
            listener.goToButtonPressed();
        }
    }

    private void updateBarButtons() {
        updateClientButtons();
    }

    private void updateClientButtons() {
        // goToButton is hidden in both branches, so every call here, including through
        // setSelectedItem, hides it until updateGoToButtonVisibility shows it again.
        if (selectedItem != null) {
            selectClientButton.setVisibility(View.VISIBLE);
            setSelectClientButtonText();
            clientDetailButton.setVisibility(View.VISIBLE);
            goToButton.setVisibility(View.GONE);
        } else {
            selectClientButton.setVisibility(View.GONE);
            clientDetailButton.setVisibility(View.GONE);
            goToButton.setVisibility(View.GONE);
        }
    }

    public void updateGoToButtonVisibility(boolean showGoToButton) {
        // This is the only place goToButton becomes visible; goToButton is assigned in
        // onCreateView, so the view must already exist.
        goToButton.setVisibility(showGoToButton ? View.VISIBLE : View.GONE);
    }

    private void setSelectClientButtonText() {
        // The label is asked from the listener on every button update, so a change in the host's
        // answer shows after the next update.
        if (!listener.shouldRequestLivePriceList()) {
            selectClientButton.setText(getString(R.string.select));
        } else {
            selectClientButton.setText(getString(R.string.live_price_list_button));
        }
    }

    /**
     * Shows the given page of the bottom bar flipper.
     *
     * @param newPage index of the page to display.
     */
    public void bottomBarFlipTo(int newPage) {
        // The page is stored before it is shown so that onSaveInstanceState keeps it. ViewFlipper
        // wraps out-of-range indexes: with two pages, 2 shows page 0 and -1 shows page 1, while
        // the stored value stays as passed.
        currentViewFlipperPage = newPage;
        barViewFlipper.setDisplayedChild(currentViewFlipperPage);
    }

    /**
     * Sets the selected item and updates the buttons accordingly.
     *
     * @param selectedItem item to set.
     */
    public void setSelectedItem(BrasaRexObject selectedItem) {
        this.selectedItem = selectedItem;
        updateClientButtons();
    }


    /*************************************** SKIN *********************************************/

    private void setXmlSkinStyles(View rootView) {
        // Text colors always use the client_main_color resource, whatever the skin says; only the
        // buttons follow the skin color.
        activity.setTextViewStyles((ViewGroup) rootView, activity.getResources().getColor(R.color.client_main_color));
        setButtonStyles();
    }

    private void setButtonStyles() {

        int profileColor;
        int profileColorPressed;
        int profileDisabledColor;

        // A non-empty skin color gives the normal color plus pressed and disabled variants from
        // AppUtils. Otherwise resources are used, and the pressed and disabled states share the
        // same alpha3 color.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            profileColorPressed = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
            profileDisabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.client_main_color);
            profileColorPressed = getResources().getColor(R.color.client_main_color_alpha3);
            profileDisabledColor = getResources().getColor(R.color.client_main_color_alpha3);
        }

        // Three drawables are passed in the order pressed, normal, disabled, each using one color
        // for both arguments; this is the three-argument setStateListDrawable, not the
        // four-argument one used by ClientSalesFragmentTablet.
        newClientButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(profileColorPressed, profileColorPressed),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileDisabledColor, profileDisabledColor)
        ));

        selectClientButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(profileColorPressed, profileColorPressed),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileDisabledColor, profileDisabledColor)
        ));

        clientDetailButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(profileColorPressed, profileColorPressed),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileDisabledColor, profileDisabledColor)
        ));

        goToButton.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(profileColorPressed, profileColorPressed),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileDisabledColor, profileDisabledColor)
        ));
    }
    /*************************************** END OF SKIN ***************************************/


    public interface ClientsBottomBarFragmentListener {

        /**
         * Called by setSelectClientButtonText on each button update to choose between the select
         * label and the live price list label.
         */
        boolean shouldRequestLivePriceList();

        /**
         * The pressed callbacks take no arguments, so the fragment's selectedItem is not passed to
         * the host.
         */
        void clientDetailButtonPressed();

        void selectClientButtonPressed();

        void newClientButtonPressed();

        void goToButtonPressed();
    }

}
