/*
 * Presents a dialog of client filters: a toggle for showing deactivated clients, a geolocation
 * toggle, an optional routes list and one section per client type. Each row flips a selected flag
 * on a shared Route or ClientTypeValue object. On creation it restores toggles, client types and
 * routes from the "clients_settings" SharedPreferences. When no client types are saved it asks the
 * listener for them, and setClientTypes installs a list later. Routes are fetched through a
 * JavaScript call the first time their section is opened and installed through setRoutesFilter.
 * The Filter button passes an is-filtered flag and the live lists to the listener and closes the
 * dialog; when the view is destroyed the state is written back, reset to defaults if the filters
 * are not marked as applied.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Route;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Animations;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.ClientsGsonParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.RoutesGsonParser;
import com.brasarex.library.view.adapters.GenericArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that owns the filter views while shown. The Route and ClientType objects it
 * edits are the same instances later handed to the listener, so changes made here, including the
 * deselection done while saving, are visible wherever those lists are referenced.
 */
public class ClientFiltersFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Tag passed to every LogCp call in this fragment.
     */
    private static final String LOG_TAG = "ClientFiltersFragment";
    /**
     * Geolocation value used when no preference has been saved yet and when saving while not
     * filtered; setDefaultValues checks the toggle with a literal true, which matches this value.
     */
    public static final boolean DEFAULT_GEOLOCATION_ENABLED = true;

    /**
     * Host activity, cast in onAttach; used for skin painting helpers, SharedPreferences access,
     * module checks and the JavaScript bridge that fetches routes.
     */
    private MyActivity activity;
    /**
     * Resolved in onAttach: the parent fragment when there is one, otherwise the host activity.
     */
    private ClientFiltersFragmentListener listener;

    private ToggleButton deactivatedClientsToggleButton, geolocationToggleButton;
    private Button filterButton, restoreButton, restoreAndFilterButton;
    /**
     * Routes section root, assigned only in initRoutesFilter when the activity has the ROUTES
     * module; every routes helper below reads it without a null check, so they are meant to run
     * only after that assignment.
     */
    private ViewGroup routesFilterLayout;
    /**
     * Null until routes are restored from preferences or installed by setRoutesFilter; the header
     * click uses null to decide whether to fetch. Every element is cast to Route wherever it is
     * read.
     */
    private List<BrasaRexObject> routes;
    /**
     * Starts as an empty list so the isEmpty and for-each checks work before any types arrive;
     * replaced by setClientTypes or by the list parsed from preferences.
     */
    private List<ClientType> clientTypes = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Arrow drawables are tinted once in onCreateView and then shared by the routes header and
     * every client type header.
     */
    private Drawable arrowCollapse, arrowExpand;
    /**
     * Selection icons shared by every value row; swapping a row's icon means assigning one of
     * these two instances.
     */
    private Drawable iconActive, iconNormal;
    private XMLSkin xmlSkin;
    /**
     * Resolved color ints: app color resources first, then replaced by the matching skin color
     * whenever that skin string is non-empty.
     */
    private int xmlSkinIconNormal, xmlSkinIconActive, xmlSkinIconArrowColor;
    /**
     * Parsed in initFilterValues from a string preference, true only when it equals "true"; it is
     * the value the deactivated toggle is reset to and the baseline setIsFiltered compares
     * against.
     */
    private boolean showDeactivatedClientsDefault;
    private NestedScrollView scrollView;
    /**
     * Loaded from preferences, recomputed by filterEvent, cleared by setDefaultValues and
     * persisted in onDestroyView, where false also makes the save write defaults.
     */
    boolean isFiltered;


    /**
     * Callbacks the host must provide; onAttach throws ClassCastException when neither the parent
     * fragment nor the host context implements it.
     */
    public interface ClientFiltersFragmentListener {
        void closeClientFiltersFragment();
        /**
         * Called from initFilterValues only when no client types were stored in preferences.
         */
        void getClientSegmentation();
        /**
         * Receives the fragment's own routes and clientTypes lists, not copies, so later edits in
         * this fragment change what the listener holds; routes may be null when they were never
         * loaded.
         */
        void applyClientFilters(boolean isFiltered, boolean showDeactivatedClients, List<BrasaRexObject> routes, List<ClientType> clientTypes);
        void canviarFont(TextView textView, String font);
    }

    /**
     * Factory that puts the skin into the arguments bundle under "xmlSkin" so it survives fragment
     * recreation; onCreate reads it back, and onCreateView dereferences xmlSkin without a null
     * check, so instances are meant to come from here.
     */
    public static ClientFiltersFragment newInstance(XMLSkin xmlSkin) {
        ClientFiltersFragment fragment = new ClientFiltersFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Chooses the callback target before any view work: a nested fragment reports to its parent
     * fragment, a top-level one to its activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() != null) {
            // Parent fragment is the listener.
            if (!(getParentFragment() instanceof ClientFiltersFragmentListener)) {
                // Fails fast with the offending class name in the message instead of failing later
                // on the first listener call.
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ClientFiltersFragmentListener.class.toString());
            }
            listener = (ClientFiltersFragmentListener) getParentFragment();
        } else {
            // Host activity is the listener.
            if (!(context instanceof ClientFiltersFragmentListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + ClientFiltersFragmentListener.class.toString());
            }
            listener = (ClientFiltersFragmentListener) context;
        }

        // Cast done whether or not the parent fragment is the listener, so the hosting context
        // must be a MyActivity in both cases.
        activity = (MyActivity) context;
        // Inflater used for all filter rows; they are inflated with a null parent, so their
        // LayoutParams only exist after addView, which is why margins are set after each addView
        // below.
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Restores the skin from the arguments written by newInstance; this runs before onCreateView,
     * which needs it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
        } else {
            // Missing arguments are only logged, leaving xmlSkin null.
            LogCp.w(LOG_TAG, "Entering without arguments!");
        }
    }

    /**
     * Builds the window that hosts the fragment view: no title bar, a faint gray background, size
     * taken from two dimension resources, centered, cancelable by touching outside, with the soft
     * keyboard hidden on open.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Disable the Dialog Title
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog myDialog = new Dialog(getActivity());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View fragmentLayout = getActivity().getLayoutInflater().inflate(R.layout.client_filters_fragment, null, false);

        Drawable d = new ColorDrawable(Color.GRAY);
        // Alpha 20 out of 255 gives roughly 8 percent opacity, so the gray barely tints what lies
        // behind.
        d.setAlpha(20);
        myDialog.getWindow().setBackgroundDrawable(d);
        myDialog.getWindow().setContentView(fragmentLayout);

        // The attributes object is edited in place; width, height and gravity are written straight
        // into the window's LayoutParams instance.
        WindowManager.LayoutParams params = myDialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        params.gravity= Gravity.CENTER;

        // Touching outside dismisses the dialog without Filter, but onDestroyView still saves, so
        // outside dismissal persists state like any other close.
        myDialog.setCanceledOnTouchOutside(true);

        // Hide keyboard when fragment is loaded
        myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return myDialog;
    }


    /**
     * Order matters here: views are looked up first because initFilterValues sets the toggles, and
     * the drawables are tinted before any filter rows are built because rows and headers use
     * iconActive, iconNormal and the arrows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.client_filters_fragment, container, false);

        deactivatedClientsToggleButton = (ToggleButton) view.findViewById(R.id.deactivatedClientsToggleButton);
        geolocationToggleButton = (ToggleButton) view.findViewById(R.id.geolocationToggleButton);
        filterButton = (Button) view.findViewById(R.id.filterButton);
        restoreButton = (Button) view.findViewById(R.id.restoreButton);
        restoreAndFilterButton = (Button) view.findViewById(R.id.restoreAndFilterButton);

        // Default colors come from app resources; each one is then replaced only when the
        // corresponding skin string is non-empty.
        xmlSkinIconNormal = getContext().getResources().getColor(R.color.product_attributes_default_icon_color);
        xmlSkinIconActive = getContext().getResources().getColor(R.color.product_attributes_default_icon_color_active);
        xmlSkinIconArrowColor = getContext().getResources().getColor(R.color.product_attributes_default_icon_arrow_color);

        // Set XML Skin values
        if (!xmlSkin.getFilterBarIconColor().isEmpty()) { xmlSkinIconNormal = activity.rgbaToColor(xmlSkin.getFilterBarIconColor());}
        if (!xmlSkin.getFilterBarIconActive().isEmpty()) xmlSkinIconActive = activity.rgbaToColor(xmlSkin.getFilterBarIconActive());
        if (!xmlSkin.getFilterBarIconArrowColor().isEmpty()) xmlSkinIconArrowColor = activity.rgbaToColor(xmlSkin.getFilterBarIconArrowColor());

        // arrowCollapse is the image shown while the routes section is open and arrowExpand while
        // it is closed, both painted with the arrow color.
        arrowCollapse = getResources().getDrawable(R.drawable.ic_arrow_collapse);
        activity.paintIcon(arrowCollapse, xmlSkinIconArrowColor);

        arrowExpand = getResources().getDrawable(R.drawable.ic_arrow_expand);
        activity.paintIcon(arrowExpand, xmlSkinIconArrowColor);

        iconActive = getResources().getDrawable(R.drawable.ic_families_filter_selected);
        activity.paintIcon(iconActive, xmlSkinIconActive);

        iconNormal = getResources().getDrawable(R.drawable.ic_families_filter_unselected);
        activity.paintIcon(iconNormal, xmlSkinIconNormal);

        // The two toggles only log on click; their checked state is read later by
        // isShowDeactivatedClients and isGeolocationEnabled.
        deactivatedClientsToggleButton.setOnClickListener(this);
        geolocationToggleButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        // The reset-and-filter button is wired only when the configuration enables it; otherwise
        // it is removed from layout and never receives clicks.
        if (Configurations.getShowAdvancedFiltersResetAndFilterButton(activity)) {
            restoreAndFilterButton.setVisibility(View.VISIBLE);
            restoreAndFilterButton.setOnClickListener(this);
        } else {
            restoreAndFilterButton.setVisibility(View.GONE);
        }

        // initRoutesFilter must run before initFilterValues, because restoring saved routes fills
        // rows into routesFilterLayout, which initRoutesFilter creates.
        initRoutesFilter(view);
        initFilterValues(view);
        setXmlSkinStyles(view);

        // Hiding this row hides the deactivated toggle, but its checked state is still read and
        // saved, so the restored or default value keeps applying.
        view.findViewById(R.id.deactivatedClientsLayout).setVisibility(ClientObject.isDisabledDeactivatedFilter(getContext()) ? View.GONE : View.VISIBLE);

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

    /**
     * Saving here covers every way the view goes away. Example: isFiltered is false and the user
     * turns geolocation off, then dismisses by touching outside; the save writes geolocation true
     * and clears all selections.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveClientFiltersOnSpClientsSettings();
    }

    /**
     * Dispatches on view id; the first four compare with the ids of the stored buttons, while the
     * reset-and-filter case compares with the resource id directly.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == deactivatedClientsToggleButton.getId()) {
            deactivatedClientsEvent(v);
        } else if( id == geolocationToggleButton.getId()) {
            geolocationEvent(v);
        } else if (id == filterButton.getId()) {
            filterEvent();
        } else if (id == restoreButton.getId()) {
            restoreEvent();
        } else if (id == R.id.restoreAndFilterButton) {
            resetAndFilterEvent();
        }
    }

    /**
     * Gets routes to show.
     * @param view
     */
    private void initRoutesFilter(View view) {
        // The routes section exists only when the activity reports the ROUTES module; otherwise
        // its layout is hidden and routesFilterLayout stays null.
        if (activity.hasModule("ROUTES")) {
            view.findViewById(R.id.routeFiltersLayout).setVisibility(View.VISIBLE);
            final LinearLayout routesContainer = (LinearLayout) view.findViewById(R.id.clientRoutesFiltersContainer);

            // Inflate Filter Group
            routesFilterLayout = (ViewGroup) mInflater.inflate(R.layout.routes_filter_to_inflate, null);
            // Stored scroll container of the fragment view.
            scrollView = (NestedScrollView) view.findViewById(R.id.contentScrollView);


            // Set filter XML Style
            setRoutesFilterHeaderStyle(routesFilterLayout);

            // Add group to Layout
            routesContainer.addView(routesFilterLayout);
            // Margins are applied after addView because the group was inflated with a null parent
            // and has no LayoutParams before it is added; the section then starts collapsed.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) routesFilterLayout.getLayoutParams();
            params.setMargins(0,0,0, getResources().getDimensionPixelSize(R.dimen.attribute_filter_margin));

            // Hide all routes container
            collapseRoutesFilter();

            // On header click show all routes
            routesFilterLayout.findViewById(R.id.routesFilterHeaderLayout).setOnClickListener(v -> {
                // A click on a closed section either fetches routes (first time, routes null) or
                // just reopens the existing rows; a click on an open section closes it.
                if (routesFilterLayout.findViewById(R.id.routeValuesContainer).getVisibility() == View.GONE) {
                    // On the fetch path nothing expands yet; expansion happens when
                    // setRoutesFilter receives the list.
                    if (routes == null) {
                        // Get routes if null, expanding is handled on setRoutesFilter();
                        getRoutes();
                    } else {
                        // Routes already set, only update and expand layout
                        expandRoutesFilter();
                    }
                } else {
                    collapseRoutesFilter();
                }
            });

        } else {
            // Hide routes
            view.findViewById(R.id.routeFiltersLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the client types used by the advanced filters and creates their layouts.
     * @param clientTypes
     */
    public void setClientTypes(List<ClientType> clientTypes) {
        // Keeps only the types ClientType.getClientTypesForAdvancedFilters returns, then rebuilds
        // the sections on getView(), so it has to be called while the fragment's view exists.
        this.clientTypes = ClientType.getClientTypesForAdvancedFilters(clientTypes);
        initClientTypeFilters(getView());
    }

    /**
     * Creates client types filters.
     * @param view
     */
    private void initClientTypeFilters(View view) {
        // An empty list hides the whole client types block instead of showing an empty container.
        if (!clientTypes.isEmpty()) {
            view.findViewById(R.id.clientTypeFiltersLayout).setVisibility(View.VISIBLE);
            LinearLayout clientTypesContainer = view.findViewById(R.id.clientTypesFiltersContainer);
            NestedScrollView clientTypesScrollView = view.findViewById(R.id.contentScrollView);
            // Clearing first lets this method run again, from setClientTypes or
            // restoreClientTypes, without duplicating sections.
            clientTypesContainer.removeAllViews();
            for (int i = 0; i < clientTypes.size(); i++) {
                ClientType clientType = clientTypes.get(i);
                // Stores the index on the model so the header click can tell whether it belongs to
                // the last section.
                clientType.setFilterPosition(i);

                // Each type gets its own header and value container from this layout.
                ViewGroup clientTypeLayout = (ViewGroup) mInflater.inflate(R.layout.client_type_filter_to_inflate, null);

                // Set client type name
                TextView nameTextView = clientTypeLayout.findViewById(R.id.clientTypeFilterNameTextView);
                nameTextView.setText(AppUtils.capitalizeFirstLetter(clientType.getName()));

                // Change header style
                setClientTypeFilterHeaderStyle(clientTypeLayout);

                // Set values
                setClientTypeValues(clientType, clientTypeLayout);

                // Add group to Layout
                clientTypesContainer.addView(clientTypeLayout);
                // Margin added after addView because the section was inflated without a parent.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) clientTypeLayout.getLayoutParams();
                params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.attribute_filter_margin));

                // Show/Hide values
                clientTypeLayout.findViewById(R.id.clientTypeValuesContainer).setVisibility(
                        clientType.isExpanded() ? View.VISIBLE : View.GONE);
                // The arrow's selected state follows the expanded flag; the state-list drawable
                // set in setClientTypeFilterHeaderStyle picks the arrow from that state.
                clientTypeLayout.findViewById(R.id.clientTypeFilterToggleImageView).setSelected(clientType.isExpanded());

                clientTypeLayout.findViewById(R.id.clientTypeFilterHeaderLayout).setOnClickListener(v -> {
                   // The flag is flipped before animating, so the check below sees the new state.
                   clientType.setExpanded(!clientType.isExpanded());
                   Animations.animationExpand(clientTypeLayout.findViewById(R.id.clientTypeValuesContainer),
                           clientTypeLayout.findViewById(R.id.clientTypeFilterToggleImageView));
                   // Example: with three types at positions 0, 1 and 2, opening position 2 scrolls
                   // to the bottom so its values come into view; opening position 0 or 1 does not.
                   if (clientType.isExpanded() && clientType.getFilterPosition() == clientTypes.size() - 1) {
                       // If it's expanding and it's the last layout, scroll down ScrollView
                       clientTypesScrollView.post(() -> {
                           // Posted so the scroll runs after the current click is handled, once
                           // the expanded content has been laid out.
                           clientTypesScrollView.fullScroll(View.FOCUS_DOWN);
                       });
                   }
                });

                // Runs after the values are built so the header count reflects the restored
                // selection.
                updateClientTypeFilterHeaderCount(clientType, clientTypeLayout);
            }
        } else {
            // Hide client types layout
            view.findViewById(R.id.clientTypeFiltersLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Updates selected filter values count on header (ex: 1/10).
     * @param clientType
     * @param clientTypeLayout
     */
    private void updateClientTypeFilterHeaderCount(ClientType clientType, ViewGroup clientTypeLayout) {
        // Text has the form "(selected/total)"; for example, 2 selected values out of 5 shows
        // "(2/5)".
        TextView countTextView = clientTypeLayout.findViewById(R.id.clientTypeFilterCountTextView);
        int valuesCount = clientType.getValues().size();
        int selectedValuesCount = clientType.getSelectedClientTypesValuesCount();
        countTextView.setText("(" + selectedValuesCount + "/" + valuesCount + ")");
    }

    /**
     * Fills each client type layout based on the filter type.
     * @param clientType
     * @param clientTypeLayout
     */
    private void setClientTypeValues(ClientType clientType, ViewGroup clientTypeLayout) {
        // Filter type 1 builds an autocomplete field, type 2 and any unknown type build a
        // checkbox-style list.
        switch (clientType.getFilterType()) {
            case 1: // Spinner
                setSpinnerClientTypeValues(clientType, clientTypeLayout);
                break;
            case 2: // Check box
                setMultiSelectClientTypeValues(clientType, clientTypeLayout);
                break;
            case 4:
                setRangeClientTypeValues(clientType, clientTypeLayout);
                break;
            default:
                setMultiSelectClientTypeValues(clientType, clientTypeLayout);
                break;
        }
    }

    private void setRangeClientTypeValues(ClientType clientType, ViewGroup clientTypeLayout) {

    }

    /**
     * Creates a ClientTypeValue Layout for each client type value.
     * It's used when Filter Type is Multiselect (Checkbox).
     * @param clientType
     * @param clientTypeLayout
     */
    private void setMultiSelectClientTypeValues(ClientType clientType, ViewGroup clientTypeLayout) {
        // Rows go into this container, which the reset handler clears and refills.
        final LinearLayout valuesContainer = (LinearLayout) clientTypeLayout.findViewById(R.id.clientTypeValuesContainer);

        // The container background is painted only when the skin defines a content color.
        if (!xmlSkin.getFilterBarContentColor().isEmpty()) ((MyActivity) getContext()).pintarRgba(valuesContainer, xmlSkin.getFilterBarContentColor());

        // One row per value, in the order of getValues(); the icon shows each value's current
        // selected flag.
        for (int i = 0; i < clientType.getValues().size(); i++) {
            final ClientTypeValue clientTypeValue = clientType.getValues().get(i);
            ViewGroup clientTypeValueLayout = (ViewGroup) mInflater.inflate(R.layout.client_type_value_to_inflate, null);

            // Set text
            TextView valueNameTextView = clientTypeValueLayout.findViewById(R.id.clientTypeValueNameTextView);
            valueNameTextView.setText(AppUtils.capitalizeFirstLetter(clientTypeValue.getName()));

            // Set TextView Style
            setFilterBarH2Style(valueNameTextView);

            // Set selector icon
            ImageView selectorImageView = clientTypeValueLayout.findViewById(R.id.selectorImageView);
            if (clientTypeValue.isSelected()) {
                selectorImageView.setImageDrawable(iconActive);
            } else {
                selectorImageView.setImageDrawable(iconNormal);
            }

            // A click flips the value's flag in the model, swaps the icon on the clicked row and
            // refreshes the header count; nothing is sent to the listener until Filter.
            clientTypeValueLayout.setOnClickListener(v -> {
                clientTypeValue.setSelected(!clientTypeValue.isSelected());
                if (clientTypeValue.isSelected()) {
                    ((ImageView) v.findViewById(R.id.selectorImageView)).setImageDrawable(iconActive);
                } else {
                    ((ImageView) v.findViewById(R.id.selectorImageView)).setImageDrawable(iconNormal);
                }
                updateClientTypeFilterHeaderCount(clientType, clientTypeLayout);
            });

            // Add layout to container and set margins
            valuesContainer.addView(clientTypeValueLayout);
            // Margin set after addView, as for the other rows inflated without a parent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) clientTypeValueLayout.getLayoutParams();
            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.attribute_value_margin));
        }

        // ADD RESET LAYOUT
        ViewGroup clientTypeValueLayout = (ViewGroup) mInflater.inflate(R.layout.client_type_reset_to_inflate, null);
        // A reset row is appended after the values, so the container always ends with it.
        ImageButton resetImageButton = clientTypeValueLayout.findViewById(R.id.clientTypeReset);
        // Reset reinitializes the type's values through ClientType.initFilterValues, clears the
        // container and rebuilds it through setClientTypeValues, which appends a new reset row,
        // then refreshes the header count.
        View.OnClickListener resetClickListener = v -> {
            clientType.initFilterValues();
            valuesContainer.removeAllViews();
            setClientTypeValues(clientType, clientTypeLayout);
            updateClientTypeFilterHeaderCount(clientType, clientTypeLayout);
        };

        // The same handler is attached to both the button and its whole row, so a tap anywhere on
        // the row resets.
        resetImageButton.setOnClickListener(resetClickListener);
        clientTypeValueLayout.setOnClickListener(resetClickListener);

        valuesContainer.addView(clientTypeValueLayout);
    }

    /**
     * Fills client type layout with an autocomplete when filter type is Spinner.
     * @param clientType
     * @param clientTypeLayout
     */
    private void setSpinnerClientTypeValues(ClientType clientType, ViewGroup clientTypeLayout) {
        // A single-choice field needs no "(n/m)" count, so it is hidden.
        clientTypeLayout.findViewById(R.id.clientTypeFilterCountTextView).setVisibility(View.GONE); // No need to show count in spinner

        // Same container the reset handler clears before rebuilding.
        final LinearLayout valuesContainer = (LinearLayout) clientTypeLayout.findViewById(R.id.clientTypeValuesContainer);
        if (!xmlSkin.getFilterBarContentColor().isEmpty()) ((MyActivity) getContext()).
                pintarRgba(valuesContainer, xmlSkin.getFilterBarContentColor());

        // The autocomplete layout gets its own LayoutParams below because it is inflated with a
        // null parent.
        final RelativeLayout autoCompleteLayout = (RelativeLayout) mInflater.inflate(R.layout.filter_auto_complete_layout, null);
        final AutoCompleteTextView autoCompleteTv = (AutoCompleteTextView) autoCompleteLayout.findViewById(R.id.filterAutoCompleteTextView);
        autoCompleteTv.setThreshold(1); // Start searching when at least 1 character is written

        // Set Style
        setSpinnerStyle(autoCompleteLayout);
        setFilterBarH2Style(autoCompleteTv);

        // Layout params for the autocomplete layout
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5,5,5,5);
        params.gravity = Gravity.LEFT;
        params.gravity = Gravity.CENTER_VERTICAL;
        autoCompleteLayout.setLayoutParams(params);
        // Tapping anywhere on the layout opens the full list, not only the text field.
        autoCompleteLayout.setOnClickListener(v -> {
            // Show all values on click
            autoCompleteTv.showDropDown();
        });

        // Set options/values
        String hintMessage = getString(R.string.no_filter);
        // The first entry is the no-filter text; it matches no value name unless a value has the
        // same name, so picking it leaves every value deselected.
        List<String> values = new ArrayList<>();
        values.add(getString(R.string.no_filter)); // Option to deselect all values
        for (ClientTypeValue clientTypeValue : clientType.getValues()) {
            values.add(AppUtils.capitalizeFirstLetter(clientTypeValue.getName()));
        }
        autoCompleteTv.setAdapter(new GenericArrayAdapter(activity, xmlSkin, values, 1));

        // Setup listeners to show values when selected
        autoCompleteTv.setOnClickListener(view -> autoCompleteTv.showDropDown());
        // Focus also opens the list, so moving into the field shows every option without typing.
        autoCompleteTv.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) autoCompleteTv.showDropDown();
        });
        // Single choice: all values are cleared, then the first value whose name matches the
        // picked text is selected.
        autoCompleteTv.setOnItemClickListener((parent, view, position, id) -> {
            // When value selected from DropDown, deselect all values and select corresponding value
            clientType.selectAllValues(false);
            // Names are compared ignoring case because the list holds names passed through
            // AppUtils.capitalizeFirstLetter, not the raw names.
            String str = (String) parent.getItemAtPosition(position);
            for (ClientTypeValue clientTypeValue : clientType.getValues()) {
                if (clientTypeValue.getName().equalsIgnoreCase(str)) {
                    LogCp.d(LOG_TAG, "onItemClick Client type value selected: " + clientTypeValue.getName());
                    clientTypeValue.setSelected(true);
                    break;
                }
            }
            // Hide keyboard
            AppUtils.hideSoftKeyboard(autoCompleteLayout, getContext());
        });
        // Typing also drives the selection. Picking a list item replaces the text, so this watcher
        // runs the same match again.
        autoCompleteTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Only a full name typed in any case selects a value. Example: with "North" and
            // "South", "nor" selects none and "north" selects North; clearing the text deselects
            // all.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text changes, deselect all values and select corresponding value
                if (s.length() != 0) {
                    clientType.selectAllValues(false);
                    for (ClientTypeValue clientTypeValue : clientType.getValues()) {
                        if (clientTypeValue.getName().equalsIgnoreCase(s.toString())) {
                            LogCp.d(LOG_TAG, "onTextChanged Client type value selected: " + clientTypeValue.getName());
                            clientTypeValue.setSelected(true);
                            break;
                        }
                    }
                } else {
                    // Text length is 0, deselect all values
                    LogCp.d(LOG_TAG, "Deselecting values");
                    clientType.selectAllValues(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The hint shows the no-filter text while the field is empty.
        autoCompleteTv.setHint(hintMessage);
        // Shows the first selected value. Because the watcher is already attached, setting this
        // text runs onTextChanged, which leaves only that value selected.
        for (ClientTypeValue clientTypeValue : clientType.getValues()) {
            if (clientTypeValue.isSelected()) {
                // Show selected value
                autoCompleteTv.setText(AppUtils.capitalizeFirstLetter(clientTypeValue.getName()));
                break;
            }
        }

        // RESET BUTTON LISTENER BEHAVIOUR
        ImageButton resetImageButton = autoCompleteLayout.findViewById(R.id.attributeValueReset);
        // Same reset sequence as the checkbox list: reinitialize the model values, clear the
        // container and rebuild this autocomplete from scratch.
        resetImageButton.setOnClickListener(v -> {
            clientType.initFilterValues();
            valuesContainer.removeAllViews();
            setClientTypeValues(clientType, clientTypeLayout);
            updateClientTypeFilterHeaderCount(clientType, clientTypeLayout);
        });

        // Add reset and autocomplete to container
        valuesContainer.addView(autoCompleteLayout);
    }

    /**
     * Shows all routes container
     */
    private void expandRoutesFilter() {
        ((ImageView) routesFilterLayout.findViewById(R.id.routesFilterToggleImageView)).setImageDrawable(arrowCollapse);
        // Shows the route rows and switches the header arrow to its open image.
        routesFilterLayout.findViewById(R.id.routeValuesContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Hides all routes container
     */
    private void collapseRoutesFilter() {
        // Hides the route rows and switches the header arrow to its closed image.
        routesFilterLayout.findViewById(R.id.routeValuesContainer).setVisibility(View.GONE);
        ((ImageView) routesFilterLayout.findViewById(R.id.routesFilterToggleImageView)).setImageDrawable(arrowExpand);
    }

    /**
     * Calls the JS function that gets all routes.
     */
    private void getRoutes() {
        // Asks the JavaScript side for routes; nothing is returned here. The two quoted names are
        // passed as callbacks, and setRoutesFilter is the public method that installs a routes
        // list and opens the section.
        activity.getGlobalFunctions().callJSFunctionNew("TaskModule.ws.getRoutes('',0,2147483647, " +
                "'brasaRex.resultGetRoutesFilter'," +
                "'brasaRex.resultRoutesCountFilter'" +
                ");");
    }

    /**
     * Sets all routes var and updates their layout.
     * @param routes
     */
    public void setRoutesFilter(List<BrasaRexObject> routes) {
        // Replaces the list, then updates the header count, builds one row per route and opens the
        // section, in that order, since the rows and count both read routes.
        this.routes = routes;
        updateRoutesFilterHeaderCount();
        setRoutesFilterValues();
        expandRoutesFilter();
    }

    public void setRoutesCountFilter(int routesCount) {}


    /**
     * Updates selected filter values count on header (ex: 1/10).
     */
    private void updateRoutesFilterHeaderCount() {
        // Same "(selected/total)" format as the client type headers, computed from routes.
        TextView countTextView = routesFilterLayout.findViewById(R.id.routesFilterCountTextView);
        int routesTotalSize = routes.size();
        int selectedRoutesSize = getSelectedRoutesCount();
        countTextView.setText("(" + selectedRoutesSize + "/" + routesTotalSize + ")");
    }

    /**
     * Returns the count of selected routes
     * @return
     */
    private int getSelectedRoutesCount() {
        // Counts routes whose selected flag is set, in one pass over the list.
        int selectedRoutes = 0;
        for (int i = 0; i < routes.size(); i++) {
            // Every element of routes must be a Route. The list is typed as BrasaRexObject,
            // and this cast fails otherwise.
            Route route = (Route) routes.get(i);
            if (route.isSelected()) selectedRoutes++;
        }
        return selectedRoutes;
    }

    /**
     * Creates a RoutesValue Layout for each route.
     */
    private void setRoutesFilterValues() {
        // Rows are appended to this container; it is not cleared first.
        final LinearLayout routesContainer = (LinearLayout) routesFilterLayout.findViewById(R.id.routeValuesContainer);

        // The container background is painted only when the skin defines a content color.
        if (!xmlSkin.getFilterBarContentColor().isEmpty()) activity.pintarRgba(routesContainer, xmlSkin.getFilterBarContentColor());

        for (int i = 0; i < routes.size(); i++) {
            Route route = (Route) routes.get(i);
            ViewGroup filterLayout = (ViewGroup) mInflater.inflate(R.layout.routes_filter_value_to_inflate, null);

            // The route id is stored as the row tag so updateRoutesFilterValues can match rows
            // back to routes without rebuilding.
            filterLayout.setTag(route.getRouteId());

            // Set text
            TextView nameTextView = filterLayout.findViewById(R.id.routeValueNameTextView);
            nameTextView.setText(AppUtils.capitalizeFirstLetter(route.getName()));

            // Change TextView Style
            setFilterBarH2Style(nameTextView);


            // Set selector icon
            ImageView selectorImageView = filterLayout.findViewById(R.id.selectorImageView);
            if (route.isSelected()) {
                selectorImageView.setImageDrawable(iconActive);
            } else {
                selectorImageView.setImageDrawable(iconNormal);
            }

            // A click flips the route's flag, swaps the clicked row's icon and refreshes the
            // header count; the listener sees the change only through Filter.
            filterLayout.setOnClickListener(v -> {
                route.setSelected(!route.isSelected());
                if (route.isSelected()) {
                    ((ImageView) v.findViewById(R.id.selectorImageView)).setImageDrawable(iconActive);
                } else {
                    ((ImageView) v.findViewById(R.id.selectorImageView)).setImageDrawable(iconNormal);
                }
                updateRoutesFilterHeaderCount();
            });

            // Add layout to container and set margins
            routesContainer.addView(filterLayout);
            // Margin set after addView because the row was inflated without a parent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) filterLayout.getLayoutParams();
            params.setMargins(0,0,0, getResources().getDimensionPixelSize(R.dimen.attribute_value_margin));
        }
    }

    /**
     * Updates selected values icons.
     */
    private void updateRoutesFilterValues() {
        // Refreshes icons in place by matching each row's tag to a route id, looping over every
        // route for each row.
        final LinearLayout routesContainer = (LinearLayout) routesFilterLayout.findViewById(R.id.routeValuesContainer);

        // Find the route of each value layout by its tag
        for (int i=0; routesContainer.getChildCount() > i; i++) {
            // Every child of this container is treated as a route row carrying a route id tag.
            ViewGroup currentLayout = (ViewGroup) routesContainer.getChildAt(i);

            for (int j=0; j < routes.size(); j++) {
                Route route = (Route) routes.get(j);
                if (((Long)currentLayout.getTag()) == route.getRouteId()){
                    // Update selector icon
                    ImageView selectorImageView = currentLayout.findViewById(R.id.selectorImageView);
                    if (route.isSelected()) {
                        selectorImageView.setImageDrawable(iconActive);
                    } else {
                        selectorImageView.setImageDrawable(iconNormal);
                    }
                    // Stops at the first route with the matching id; the remaining routes are not
                    // checked for this row.
                    break;
                }
            }

        }
    }

    /**
     * Gets current filter selected values.
     */
    private void initFilterValues(View view) {
        // Reads the saved state from the private "clients_settings" preferences, the same file
        // saveClientFiltersOnSpClientsSettings writes.
        SharedPreferences spClientsSettings = activity.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
        isFiltered = spClientsSettings.getBoolean("clients_filter_is_filtered", false);
        String defaultDeactivatedClientValue = spClientsSettings.getString("clients_filter_show_deactivated_default", "false");
        // The default is stored as a string: "true" gives true, any other text or the absent key
        // gives false.
        showDeactivatedClientsDefault = defaultDeactivatedClientValue.equals("true") ? true : false;
        // Without a saved boolean the toggle starts at the stored default.
        boolean showDeactivatedClients = spClientsSettings.getBoolean("clients_filter_show_deactivated", showDeactivatedClientsDefault);
        deactivatedClientsToggleButton.setChecked(showDeactivatedClients);
        // Geolocation defaults to DEFAULT_GEOLOCATION_ENABLED when nothing was saved.
        boolean geolocationEnabled = spClientsSettings.getBoolean("clients_filter_geolocation_enabled", DEFAULT_GEOLOCATION_ENABLED);
        geolocationToggleButton.setChecked(geolocationEnabled);

        // CLIENT TYPES
        String clientTypesJson = spClientsSettings.getString("clients_filter_client_types", "");
        // Saved types are parsed and built at once; with no saved JSON the listener is asked for
        // the segmentation instead.
        if (!clientTypesJson.isEmpty()) {
            LogCp.d(LOG_TAG, "Retrieving clientTypes from SP_CLIENTS_SETTINGS");
            clientTypes = ClientsGsonParser.parseClientTypes(clientTypesJson);
            initClientTypeFilters(view);
        } else {
            // clientTypes not found on SP_CLIENTS_SETTINGS, request them from the listener
            listener.getClientSegmentation();
        }

        // ROUTES
        String routesJson = spClientsSettings.getString("clients_filter_routes", "");
        // Saved routes fill the rows and header count, but the section stays collapsed; opening it
        // later skips the fetch because routes is no longer null.
        if (!routesJson.isEmpty()) {
            LogCp.d(LOG_TAG, "Retrieving routes from SP_CLIENTS_SETTINGS");
            List<BrasaRexObject> parsedRoutes = RoutesGsonParser.parseRoutesList(routesJson);
            // The parsed routes are copied into a new ArrayList held by the fragment.
            routes = new ArrayList<>();
            routes.addAll(parsedRoutes);
            updateRoutesFilterHeaderCount();
            setRoutesFilterValues();
        }
    }

    /**
     * Checks if filters are set to default and returns true if not.
     * @return boolean
     */
    private boolean setIsFiltered() {
        // Returns true at the first setting that differs from the defaults, in this order:
        // geolocation off, deactivated toggle different from its default, any route selected, any
        // client type value selected.
        boolean filtersAreSet = true;

        // Geolocation turned off alone counts as filtered.
        if (!isGeolocationEnabled()) return filtersAreSet;

        if (isShowDeactivatedClients() != showDeactivatedClientsDefault) {
            return filtersAreSet;
        }

        if (routes != null) {
            for (int i = 0; i < routes.size(); i++) {
                Route route = (Route) routes.get(i);
                if (route.isSelected()) {
                    return filtersAreSet;
                }
            }
        }

        // Check if any client type value is selected
        for (ClientType clientType : clientTypes) {
            for (ClientTypeValue clientTypeValue : clientType.getValues()) {
                if (clientTypeValue.isSelected()) return filtersAreSet;
            }
        }
        // Reached only when every check matched its default. Example: geolocation on, deactivated
        // toggle at its default and nothing selected gives false.
        filtersAreSet = false;
        return filtersAreSet;
    }

    /**
     * Set params to default values.
     */
    private void setDefaultValues() {
        // Resets the toggles, deselects routes and client type values and clears isFiltered;
        // nothing is saved or sent to the listener here.
        deactivatedClientsToggleButton.setChecked(showDeactivatedClientsDefault);
        geolocationToggleButton.setChecked(true);
        // Routes are reset only if they were loaded; with routes still null there is nothing to
        // deselect.
        if (routes != null) restoreRoutesFilter();
        restoreClientTypes();
        isFiltered = false;
    }

    /**
     * Clears every client type value, then rebuilds all sections from the model so icons and
     * counts match.
     */
    private void restoreClientTypes() {
        // Deselect all values and create layouts
        for (ClientType clientType : clientTypes) {
            for (ClientTypeValue clientTypeValue: clientType.getValues()) {
                clientTypeValue.setSelected(false);
            }
        }
        // Uses getView(), so this needs the fragment's view to exist, as it does when reached from
        // a button click.
        initClientTypeFilters(getView());
    }

    /**
     * Deselects all routes and updates their layouts.
     */
    private void restoreRoutesFilter() {
        // Deselect all saved routes
        if (routes != null) {
            // Routes are deselected in the model first; the rows are then refreshed in place
            // instead of rebuilt.
            for (int j = 0; j < routes.size(); j++) {
                Route route = (Route) routes.get(j);
                route.setSelected(false);
            }
            // The header count and the icons are both refreshed from the now cleared model.
            updateRoutesFilterHeaderCount();
            updateRoutesFilterValues();
        }
    }

    /**
     * Saves isFiltered, showDeactivatedClients, geolocationEnabled, client types and routes on SharedPreferences.
     */
    private void saveClientFiltersOnSpClientsSettings() {
        // Writes everything in one editor. When isFiltered is false the stored toggles are the
        // defaults rather than the on-screen values, and all selections are cleared before
        // serializing.
        SharedPreferences spClientsSettings = activity.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spClientsSettings.edit();
        editor.putBoolean("clients_filter_is_filtered", isFiltered);
        // Example: not filtered and a stored default of "true" saves true even if the toggle is
        // off; when filtered, the toggle's state is saved.
        editor.putBoolean("clients_filter_show_deactivated", isFiltered ? isShowDeactivatedClients() :
                spClientsSettings.getString("clients_filter_show_deactivated_default", "false").equals("true") ? true : false);
        // When not filtered the geolocation value saved is DEFAULT_GEOLOCATION_ENABLED, whatever
        // the toggle shows.
        editor.putBoolean("clients_filter_geolocation_enabled", isFiltered ? isGeolocationEnabled() : DEFAULT_GEOLOCATION_ENABLED);

        // Client Types
        if (!clientTypes.isEmpty()) {
            // Clearing happens on the live objects, so the listener's lists, which are the same
            // instances, lose their selections too.
            if (!isFiltered) {
                // Deselect all values if values are not set as filters
                for (ClientType clientType : clientTypes) {
                    for (ClientTypeValue clientTypeValue : clientType.getValues()) {
                        clientTypeValue.setSelected(false);
                    }
                }
            }
            // An empty client types list writes nothing, leaving any earlier JSON under the key in
            // place.
            String clientTypesJson = ClientsGsonParser.clientTypesToJson(clientTypes);
            LogCp.d(LOG_TAG, "Saving client types filter on SharedPreferences: " + clientTypesJson);
            editor.putString("clients_filter_client_types", clientTypesJson);
        }

        // Routes
        if (routes != null) {
            // Routes are stored only once loaded; the flags are cleared on the live objects when
            // not filtered.
            if (!isFiltered) {
                // Deselect all values if values are not set as filters
                for (int i = 0; i < routes.size(); i++) {
                    Route route = (Route) routes.get(i);
                    route.setSelected(false);
                }
            }
            // Each route is serialized by RoutesGsonParser.routeToJSON and wrapped in a
            // JSONObject; a route whose JSON fails to parse is skipped after printing the stack
            // trace, so the saved array can hold fewer routes.
            JSONArray jsonRoutes = new JSONArray();
            for (int i = 0; i < routes.size(); i++) {
                Route route = (Route) routes.get(i);
                try {
                    jsonRoutes.put(new JSONObject(RoutesGsonParser.routeToJSON(route)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogCp.d(LOG_TAG, "Saving routes filter on SharedPreferences: " + jsonRoutes.toString());
            editor.putString("clients_filter_routes", jsonRoutes.toString());
        }
        // commit writes synchronously, so the next initFilterValues reads this state.
        editor.commit();
    }


    // EVENTS

    private void deactivatedClientsEvent(View v) {
        // Logs the new state only; the value is read from the toggle when filtering or saving.
        LogCp.d(LOG_TAG, "Deactivated clients filter toggle button pressed! " + ((ToggleButton) v).isChecked());
    }

    private void geolocationEvent(View v) {
        // Logs the new state only; the value is read from the toggle when filtering or saving.
        LogCp.d(LOG_TAG, "Geolocation filter toggle button pressed! " + ((ToggleButton) v).isChecked());
    }

    /**
     * Recomputes isFiltered, hands it with the deactivated toggle state and the live routes and
     * client types lists to the listener, then asks the listener to close the dialog.
     */
    private void filterEvent() {
        isFiltered = setIsFiltered();
        listener.applyClientFilters(isFiltered, isShowDeactivatedClients(), routes, clientTypes);
        listener.closeClientFiltersFragment();
    }

    private void restoreEvent() {
        // Restore filter params to default.
        setDefaultValues();
    }

    /**
     * Reset runs first, so setIsFiltered then sees geolocation on, the default deactivated state
     * and no selection and returns false; the listener receives isFiltered false with cleared
     * lists.
     */
    private void resetAndFilterEvent() {
        LogCp.d(LOG_TAG, "Reset and filter event!");
        restoreEvent();
        filterEvent();
    }


    // GETTERS

    /**
     * Returns true if deactivated clients should be shown.
     * @return
     */
    private boolean isShowDeactivatedClients() {
        // Read from the toggle at call time rather than cached.
        return deactivatedClientsToggleButton.isChecked();
    }

    /**
     * Read from the toggle at call time; setIsFiltered and the save both use it.
     */
    public boolean isGeolocationEnabled() {
        return geolocationToggleButton.isChecked();
    }



    // VISUAL CONFIGURATION

    private void setXmlSkinStyles(View view) {
        ((MyActivity)getContext()).setTextViewStyles((ViewGroup)view, getResources().getColor(R.color.client_main_color));
        // Applies text styles to the whole view, then the background, then buttons and toggles;
        // called after the filter rows are built.
        setLayoutStyle(view);
        setButtonsStyle();
    }

    /**
     * Set reset and filter button styles.
     */
    private void setButtonsStyle() {

        // Button and toggle colors are skinned only when both the button color and the background
        // color are set; otherwise the layout's own styles stay.
        if ((!xmlSkin.getFilterBarButtonColor().isEmpty()) && (!xmlSkin.getFilterBarBgColor().isEmpty())) {
            // Three drawables per button feed setStateListDrawable; restoreButton gets the two
            // skin colors in swapped positions compared with filterButton and
            // restoreAndFilterButton.
            Drawable filterButtonBgOn = ((MyActivity)getContext()).createDrawableButton(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarButtonColor());
            Drawable filterButtonBgOff = ((MyActivity)getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());
            Drawable filterButtonBgDisabled = ((MyActivity)getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());
            Drawable resetButtonBgOn = ((MyActivity)getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());
            Drawable resetButtonBgOff = ((MyActivity)getContext()).createDrawableButton(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarButtonColor());
            Drawable resetButtonBgDisabled = ((MyActivity)getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());
            Drawable resetAndFilterButtonBgOn = ((MyActivity)getContext()).createDrawableButton(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarButtonColor());
            Drawable resetAndFilterButtonBgOff = ((MyActivity)getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());
            Drawable resetAndFilterButtonBgDisabled = ((MyActivity)getContext()).createDrawableButton(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor());



            filterButton.setBackground(((MyActivity)getContext()).setStateListDrawable(filterButtonBgOff, filterButtonBgOn, filterButtonBgDisabled));
            restoreButton.setBackground(((MyActivity)getContext()).setStateListDrawable(resetButtonBgOff, resetButtonBgOn, resetButtonBgDisabled));
            restoreAndFilterButton.setBackground(((MyActivity)getContext()).setStateListDrawable(resetAndFilterButtonBgOff, resetAndFilterButtonBgOn, resetAndFilterButtonBgDisabled));

            // Text colors mirror the backgrounds: restoreButton takes the swapped color order used
            // by filterButton and restoreAndFilterButton.
            filterButton.setTextColor(((MyActivity)getContext()).setColorListState(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor()));
            restoreButton.setTextColor(((MyActivity)getContext()).setColorListState(xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarButtonColor()));
            restoreAndFilterButton.setTextColor(((MyActivity)getContext()).setColorListState(xmlSkin.getFilterBarButtonColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor(), xmlSkin.getFilterBarBgColor()));

            // Toggles
            setToggleStyle(deactivatedClientsToggleButton, activity.rgbaToColor(xmlSkin.getFilterBarButtonColor()), AppUtils.generateDisabledColor(xmlSkin.getFilterBarButtonColor()));
            // Both toggles get the button color and AppUtils.generateDisabledColor of that color.
            setToggleStyle(geolocationToggleButton, activity.rgbaToColor(xmlSkin.getFilterBarButtonColor()), AppUtils.generateDisabledColor(xmlSkin.getFilterBarButtonColor()));
        }

        // Font size is parsed as a float; text that is not a number makes Float.parseFloat throw
        // NumberFormatException.
        if (!xmlSkin.getFilterBarButtonFontSize().isEmpty()) {
            filterButton.setTextSize(Float.parseFloat(xmlSkin.getFilterBarButtonFontSize()));
            restoreButton.setTextSize(Float.parseFloat(xmlSkin.getFilterBarButtonFontSize()));
            restoreAndFilterButton.setTextSize(Float.parseFloat(xmlSkin.getFilterBarButtonFontSize()));
        }

        // A skin font family goes through MyActivity.canviarFont; without one a bundled font asset
        // is applied through AppUtils.setFont.
        if (!xmlSkin.getFilterBarButtonFontFamily().isEmpty()) {
            ((MyActivity)getContext()).canviarFont(filterButton, xmlSkin.getFilterBarButtonFontFamily());
            ((MyActivity)getContext()).canviarFont(restoreButton, xmlSkin.getFilterBarButtonFontFamily());
            ((MyActivity)getContext()).canviarFont(restoreAndFilterButton, xmlSkin.getFilterBarButtonFontFamily());
        } else {
            AppUtils.setFont(filterButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(restoreButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(restoreAndFilterButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }

        // Only the exact string "true" turns on all caps; any other value leaves the buttons' caps
        // setting as it was.
        if (xmlSkin.getFilterBarButtonFontUppercase().equals("true")) {
            AppUtils.setTextAllCaps(filterButton, true);
            AppUtils.setTextAllCaps(restoreButton, true);
            AppUtils.setTextAllCaps(restoreAndFilterButton, true);
        }
    }

    /**
     * Set toggle background styles.
     * @param toggleButton
     * @param xmlColorActive
     * @param xmlColorDisabled
     */
    private void setToggleStyle(ToggleButton toggleButton, int xmlColorActive, int xmlColorDisabled) {
        // Paints the on and off toggle drawables with the active and disabled colors through
        // paintStateListDrawable.
        activity.paintStateListDrawable(toggleButton, getResources().getDrawable(R.drawable.ic_toggle_on),
                getResources().getDrawable(R.drawable.ic_toggle_off), xmlColorActive, xmlColorDisabled, xmlColorActive);

    }

    /**
     * Set main layout style.
     * @param view
     */
    private void setLayoutStyle(View view) {
        // The main layout background is painted only when the skin defines a background color.
        if (!xmlSkin.getFilterBarBgColor().isEmpty()) ((MyActivity) getContext()).pintarRgba(view.findViewById(R.id.clientFiltersLayout), xmlSkin.getFilterBarBgColor());
    }

    /**
     * Set routes filter header style.
     * @param headerLayout
     */
    private void setRoutesFilterHeaderStyle(ViewGroup headerLayout) {
        // The header background, name and count share the H1 color, size, family and uppercase
        // settings; each step is skipped when its skin field is empty.
        if (!xmlSkin.getFilterBarHeaderColor().isEmpty()) ((MyActivity) getContext()).pintarRgba(headerLayout.findViewById(R.id.routesFilterHeaderLayout), xmlSkin.getFilterBarHeaderColor());
        if (!xmlSkin.getFilterBarH1Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText((TextView) headerLayout.findViewById(R.id.routesFilterNameTextView), xmlSkin.getFilterBarH1Color());
            ((MyActivity) getContext()).pintarRgbaText((TextView) headerLayout.findViewById(R.id.routesFilterCountTextView), xmlSkin.getFilterBarH1Color());
        }
        // Size strings are parsed as floats, as for the buttons.
        if (!xmlSkin.getFilterBarH1Size().isEmpty()) {
            ((TextView) headerLayout.findViewById(R.id.routesFilterNameTextView)).setTextSize(Float.parseFloat(xmlSkin.getFilterBarH1Size()));
            ((TextView) headerLayout.findViewById(R.id.routesFilterCountTextView)).setTextSize(Float.parseFloat(xmlSkin.getFilterBarH1Size()));
        }
        if (!xmlSkin.getFilterBarH1Family().isEmpty()) {
            ((MyActivity) getContext()).canviarFont((TextView) headerLayout.findViewById(R.id.routesFilterNameTextView), xmlSkin.getFilterBarH1Family());
            ((MyActivity) getContext()).canviarFont((TextView) headerLayout.findViewById(R.id.routesFilterCountTextView), xmlSkin.getFilterBarH1Family());
        } else {
            AppUtils.setFont((TextView) headerLayout.findViewById(R.id.routesFilterNameTextView), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((TextView) headerLayout.findViewById(R.id.routesFilterCountTextView), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        // Only the exact string "true" sets all caps on the header name and count.
        if (xmlSkin.getFilterBarH1Uppercase().equals("true")) {
            AppUtils.setTextAllCaps((TextView) headerLayout.findViewById(R.id.routesFilterNameTextView), true);
            AppUtils.setTextAllCaps((TextView) headerLayout.findViewById(R.id.routesFilterCountTextView), true);
        }
    }

    /**
     * Set client type filter header style.
     * @param headerLayout
     */
    private void setClientTypeFilterHeaderStyle(ViewGroup headerLayout) {
        // Same H1 styling as the routes header, followed by a state-list of the two tinted arrows
        // on the toggle image, driven by the selected state set in initClientTypeFilters.
        if (!xmlSkin.getFilterBarHeaderColor().isEmpty()) ((MyActivity) getContext()).pintarRgba(headerLayout.findViewById(R.id.clientTypeFilterHeaderLayout), xmlSkin.getFilterBarHeaderColor());
        if (!xmlSkin.getFilterBarH1Color().isEmpty()) {
            ((MyActivity) getContext()).pintarRgbaText((TextView) headerLayout.findViewById(R.id.clientTypeFilterNameTextView), xmlSkin.getFilterBarH1Color());
            ((MyActivity) getContext()).pintarRgbaText((TextView) headerLayout.findViewById(R.id.clientTypeFilterCountTextView), xmlSkin.getFilterBarH1Color());
        }
        if (!xmlSkin.getFilterBarH1Size().isEmpty()) {
            ((TextView) headerLayout.findViewById(R.id.clientTypeFilterNameTextView)).setTextSize(Float.parseFloat(xmlSkin.getFilterBarH1Size()));
            ((TextView) headerLayout.findViewById(R.id.clientTypeFilterCountTextView)).setTextSize(Float.parseFloat(xmlSkin.getFilterBarH1Size()));
        }
        if (!xmlSkin.getFilterBarH1Family().isEmpty()) {
            ((MyActivity) getContext()).canviarFont((TextView) headerLayout.findViewById(R.id.clientTypeFilterNameTextView), xmlSkin.getFilterBarH1Family());
            ((MyActivity) getContext()).canviarFont((TextView) headerLayout.findViewById(R.id.clientTypeFilterCountTextView), xmlSkin.getFilterBarH1Family());
        } else {
            AppUtils.setFont((TextView) headerLayout.findViewById(R.id.clientTypeFilterNameTextView), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont((TextView) headerLayout.findViewById(R.id.clientTypeFilterCountTextView), "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        if (xmlSkin.getFilterBarH1Uppercase().equals("true")) {
            AppUtils.setTextAllCaps((TextView) headerLayout.findViewById(R.id.clientTypeFilterNameTextView), true);
            AppUtils.setTextAllCaps((TextView) headerLayout.findViewById(R.id.clientTypeFilterCountTextView), true);
        }
        // Set expand image style
        ((ImageView) headerLayout.findViewById(R.id.clientTypeFilterToggleImageView)).setImageDrawable(((MyActivity)getContext()).setStateListDrawable(arrowCollapse, arrowExpand));
    }

    /**
     * Styles value rows and the autocomplete text with the H2 skin fields; a missing font family
     * falls back to the bundled font.
     */
    private void setFilterBarH2Style(TextView textView) {
        if (!xmlSkin.getFilterBarH2Color().isEmpty()) activity.pintarRgbaText(textView, xmlSkin.getFilterBarH2Color());
        if (!xmlSkin.getFilterBarH2Size().isEmpty()) textView.setTextSize(Float.parseFloat(xmlSkin.getFilterBarH2Size()));
        if (!xmlSkin.getFilterBarH2Family().isEmpty()) {
            activity.canviarFont(textView, xmlSkin.getFilterBarH2Family());
        } else {
            AppUtils.setFont(textView, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
        // Unlike the button and header styles, this sets all caps explicitly in both cases, so H2
        // text is capped only when the field equals "true".
        if (xmlSkin.getFilterBarH2Uppercase().equals("true")) {
            AppUtils.setTextAllCaps(textView, true);
        } else {
            AppUtils.setTextAllCaps(textView, false);
        }
    }

    /**
     * Skins the autocomplete box: the module color comes from the skin profile color when set,
     * otherwise from the client main color resource.
     */
    private void setSpinnerStyle(RelativeLayout spinnerLayout) {
        int moduleColor;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            moduleColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            moduleColor = getResources().getColor(R.color.client_main_color);
        }
        // Normal
        Drawable normalDrw = activity.createDrawableButton(getResources().getColor(R.color.product_spinner_background),
                getResources().getColor(R.color.product_spinner_background));
        // Focused and normal drawables differ only in their second color, which is the module
        // color for focus; the error drawable uses a red resource there.
        Drawable focusedDrw = activity.createDrawableButton(getResources().getColor(R.color.product_spinner_background),
                moduleColor);
        // Error
        Drawable errorDrw = activity.createDrawableButton(getResources().getColor(R.color.product_spinner_background),
                getResources().getColor(R.color.ab_red));


        // Normal, focused and error drawables are passed to paintStateEditText for the field's
        // layout.
        activity.paintStateEditText(spinnerLayout.findViewById(R.id.autoCompleteTextLayout), focusedDrw, normalDrw, errorDrw);

        // Drawables on the text field are tinted with the same module color used for focus.
        activity.setEditTextDrawablesColor((EditText) spinnerLayout.findViewById(R.id.filterAutoCompleteTextView), moduleColor);
    }
}
