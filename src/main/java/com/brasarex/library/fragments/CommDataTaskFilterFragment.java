/*
 * Shows a dialog where the user picks the period (annual, quarterly, quadrimestral or a month) and
 * the value of each data, client-type and relation filter of a commercial-data task, and turns
 * those choices into a JSON string. newInstance packs the skin, task and configurations into the
 * arguments. onAttach finds the listener, and onCreate unpacks the arguments and works out the
 * colours. onCreateView builds the period buttons and one row per filter. Tapping a row or the
 * monthly button opens a child SelectionListFragment, whose selectObject callback changes
 * commDataTask before getCommDataTask notifies the listener and dismisses the dialog.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.CommDataFilter;
import com.brasarex.library.model.CommDataFilterItem;
import com.brasarex.library.model.CommDataTask;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.CpMonth;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.StylingUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SelectionListFragmentListener so that the child picker opened from this dialog
 * reports its choices back through selectObject and cancelButton.
 */
public class CommDataTaskFilterFragment extends DialogFragment implements SelectionListFragment.SelectionListFragmentListener {

    private static final String LOG_TAG = "CommDataTaskFilterFragment";
    /**
     * Argument keys used by newInstance and read back in onCreate; the skin uses the literal
     * "xmlSkin" instead of a constant.
     */
    private static final String INTENT_COMM_DATA_TASK = "commDataTask";
    private static final String INTENT_COMM_DATA_CONFIGURATIONS = "commercialDataConfigurations";

    /**
     * Public key under which filterToJsonString copies the client-type list stored in shared
     * preferences, added only when that list is non-empty.
     */
    public static final String CLIENT_TYPES_FILTER_TO_SHOW = "client_types_filter_to_show";
    /**
     * Keys of the JSON object built by filterToJsonString; the month key is written only for
     * filter type 3.
     */
    private static final String CLIENT_TYPES_FILTER = "client_types_filter";
    private static final String FILTER_TYPE_KEY = "filter_type";
    private static final String FILTER_MONTH_KEY = "month";

    /**
     * Called once after each filter change, just before the dialog dismisses itself; it takes no
     * arguments, so the new selection is held only in this fragment's commDataTask.
     */
    public interface CommDataTaskFilterFragmentListener {
        void getCommDataTask();
    }

    /**
     * Set in onAttach from the parent fragment if there is one, otherwise from the host activity.
     */
    private CommDataTaskFilterFragment.CommDataTaskFilterFragmentListener listener;

    private MyActivity myActivity;
    private ViewGroup commDataTaskFiltersContainer;
    private TextView filterNameTextView;
    private Button annualFilterButton;
    private Button quadrimestralFilterButton;
    private Button quarterlyFilterButton;
    private Button monthlyFilterButton;

    /**
     * Resource colours that a non-empty skin module colour overrides in onCreate: that colour
     * replaces both the active background and the normal text colour.
     */
    private int filterBgNormal;
    private int filterBgActive;
    private int filterTextNormal;

    private LayoutInflater mInflater;

    private XMLSkin xmlSkin;

    private CommDataTask commDataTask;
    /**
     * The filter whose picker is open, remembered so selectObject knows which object gets the
     * chosen value; it stays null until a filter row is tapped.
     */
    private CommDataFilter selectedCommDataFilter;
    private ClientType selectedClientTypeFilter;

    /**
     * The picker that is currently open; each tap replaces it, and selectObject and cancelButton
     * act only while it is visible.
     */
    private SelectionListFragment selectionListFragment;
    private CommercialDataConfigurations commercialDataConfigurations;

    /**
     * Only the arguments set here feed onCreate, so the fragment should be built through this
     * method; creating it directly leaves getArguments null and onCreate fails.
     */
    public static CommDataTaskFilterFragment newInstance(XMLSkin xmlSkin, CommDataTask commDataTask,
                                                         CommercialDataConfigurations commercialDataConfigurations) {
        CommDataTaskFilterFragment fragment = new CommDataTaskFilterFragment();
        Bundle args = new Bundle();

        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_COMM_DATA_TASK, commDataTask);
        args.putSerializable(INTENT_COMM_DATA_CONFIGURATIONS, commercialDataConfigurations);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MyActivity; onCreate reads resources
        // through this field, which works because onAttach runs first.
        this.myActivity = (MyActivity) context;

        // When nested, the parent fragment must be the listener; the activity is only checked when
        // there is no parent, and either miss throws ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof CommDataTaskFilterFragment.CommDataTaskFilterFragmentListener) {
                listener = (CommDataTaskFilterFragment.CommDataTaskFilterFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + CommDataTaskFilterFragment.CommDataTaskFilterFragmentListener.class.toString());
            }
        } else {
            if (context instanceof CommDataTaskFilterFragment.CommDataTaskFilterFragmentListener) {
                listener = (CommDataTaskFilterFragment.CommDataTaskFilterFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + CommDataTaskFilterFragment.CommDataTaskFilterFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // The deserialized task is the object that every click handler and filterToJsonString
        // later read and change.
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        commDataTask = (CommDataTask) args.getSerializable(INTENT_COMM_DATA_TASK);
        commercialDataConfigurations = (CommercialDataConfigurations) args.getSerializable(INTENT_COMM_DATA_CONFIGURATIONS);

        // Colours are read here, once per fragment, and used later by setXmlSkinStyles and the
        // button styling.
        filterBgNormal = myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
        filterBgActive = myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
        filterTextNormal = myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }

        mInflater = LayoutInflater.from(myActivity);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds on the default DialogFragment dialog and only changes its window flags.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // makes sure keyboard is hidden
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.comm_data_task_filter_fragment, container, false);

        commDataTaskFiltersContainer = rootView.findViewById(R.id.commDataTaskFiltersContainer);
        filterNameTextView = rootView.findViewById(R.id.filterNameTextView);
        annualFilterButton = rootView.findViewById(R.id.annualFilterButton);
        quadrimestralFilterButton = rootView.findViewById(R.id.quadrimestralFilterButton);
        quarterlyFilterButton = rootView.findViewById(R.id.quarterlyFilterButton);
        monthlyFilterButton = rootView.findViewById(R.id.monthlyFilterButton);

        // Filter types: 0 annual, 1 quarterly, 2 quadrimestral, 3 monthly
        annualFilterButton.setOnClickListener(view -> {
            // A tap on the period that is already active does nothing, so the listener is not
            // called and the dialog stays open.
            if (commDataTask.getFilterType() != 0){
                getCommDataTask(0);
            }
        });
        quadrimestralFilterButton.setOnClickListener(view -> {
            if (commDataTask.getFilterType() != 2){
                getCommDataTask(2);
            }
        });
        quarterlyFilterButton.setOnClickListener(view -> {
            if (commDataTask.getFilterType() != 1){
                getCommDataTask(1);
            }
        });
        // Monthly always opens the month picker, even when monthly is already active, so a
        // different month can be chosen; the type changes to 3 only after a month is picked in
        // selectObject.
        monthlyFilterButton.setOnClickListener(view -> {
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_MONTH,
                    commDataTask.getFilterMonth(), false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
        });

        // Passing the task's own type marks the matching button without changing the task. The
        // filter rows and the period label are filled next, and styling runs last.
        updateFilterButtons(commDataTask.getFilterType());
        fillFiltersData(commDataTask);
        fillFilterNameData();
        setVisibilitiesFromConfig();
        setXmlSkinStyles(rootView);

        return rootView;
    }

    /**
     * Each button is set to GONE when the configuration marks its section hidden; the two halves
     * of each configuration pair are passed as the section lookup.
     */
    private void setVisibilitiesFromConfig(){
        annualFilterButton.setVisibility(commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.TASKS_FILTER_ANNUAL.first,
                CommercialDataConfigurations.TASKS_FILTER_ANNUAL.second) ? View.GONE : View.VISIBLE);
        quadrimestralFilterButton.setVisibility(commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.TASKS_FILTER_QUADRIMESTRAL.first,
                CommercialDataConfigurations.TASKS_FILTER_QUADRIMESTRAL.second) ? View.GONE : View.VISIBLE);
        quarterlyFilterButton.setVisibility(commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.TASKS_FILTER_QUARTERLY.first,
                CommercialDataConfigurations.TASKS_FILTER_QUARTERLY.second) ? View.GONE : View.VISIBLE);
        monthlyFilterButton.setVisibility(commercialDataConfigurations.isSectionHidden(CommercialDataConfigurations.TASKS_FILTER_MONTHLY.first,
                CommercialDataConfigurations.TASKS_FILTER_MONTHLY.second) ? View.GONE : View.VISIBLE);
    }

    /**
     * The type is written into the task (through updateFilterButtons) before the listener is
     * called, so the task already holds it at that moment; the dialog then closes.
     */
    private void getCommDataTask(int filterType){
        updateFilterButtons(filterType);
        listener.getCommDataTask();
        dismiss();
    }

    private void fillFiltersData(CommDataTask commDataTask) {
        // Clearing first stops rows from doubling if this runs again. Rows are added in a fixed
        // order: data filters, then client types, then the relation filter, which must be
        // non-null.
        commDataTaskFiltersContainer.removeAllViews();
        fillFiltersData(commDataTask.getFilters());
        fillClientTypeFiltersData(commDataTask.getClientTypes());
        fillRelationTypeFilterData(commDataTask.getRelationFilter());
    }

    private void fillFiltersData(List<CommDataFilter> filters) {

        // Each row is tagged with its own filter object, and the click handler reads the tag back,
        // so a tap always opens the picker for the filter of that row.
        for (int k = 0; k < filters.size(); k++) {
            CommDataFilter commDataFilter = filters.get(k);

            ViewGroup viewToInflate = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate,
                    commDataTaskFiltersContainer, false);
            setFilterXmlStyle(viewToInflate);

            TextView nameTextView = viewToInflate.findViewById(R.id.nameTextView);
            nameTextView.setText(commDataFilter.getSelectedFilterItemName(myActivity));

            viewToInflate.setTag(commDataFilter);
            viewToInflate.setOnClickListener(view -> commDataFilterClicked((CommDataFilter) view.getTag()));

            commDataTaskFiltersContainer.addView(viewToInflate);
        }
    }

    private void commDataFilterClicked(CommDataFilter commDataFilter){
        LogCp.d(LOG_TAG, "CommData filter clicked: " + commDataFilter.getName());
        // Remembered for selectObject; because the relation-filter row uses this same handler,
        // this can also be the relation filter.
        selectedCommDataFilter = commDataFilter;
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, commDataFilter,
                SelectionListFragment.TYPE_COMM_DATA_FILTER, 0, false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    private void fillClientTypeFiltersData(List<ClientType> clientTypes) {

        for (int k = 0; k < clientTypes.size(); k++) {
            ClientType clientType = clientTypes.get(k);

            ViewGroup viewToInflate = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate,
                    commDataTaskFiltersContainer, false);
            setFilterXmlStyle(viewToInflate);

            TextView nameTextView = viewToInflate.findViewById(R.id.nameTextView);
            // The row shows the currently selected value, not the filter name, so after a change
            // the rows must be rebuilt to show the new value.
            nameTextView.setText(clientType.getSelectedFilterItemName());

            viewToInflate.setTag(clientType);
            viewToInflate.setOnClickListener(view -> clientTypeFilterClicked((ClientType) view.getTag()));

            commDataTaskFiltersContainer.addView(viewToInflate);
        }
    }

    private void clientTypeFilterClicked(ClientType clientType){
        LogCp.d(LOG_TAG, "Client type filter clicked: " + clientType.getName());
        // Remembered so selectObject can store the chosen ClientTypeValue on the right client
        // type.
        selectedClientTypeFilter = clientType;
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, clientType,
                SelectionListFragment.TYPE_CLIENT_TYPE, 0, false, true, true);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * A single row for the relation filter, styled and tagged like the data-filter rows and
     * sharing their click path.
     */
    private void fillRelationTypeFilterData(CommDataFilter commDataFilter) {
        ViewGroup viewToInflate = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate,
                commDataTaskFiltersContainer, false);
        setFilterXmlStyle(viewToInflate);

        TextView nameTextView = viewToInflate.findViewById(R.id.nameTextView);
        nameTextView.setText(commDataFilter.getSelectedFilterItemName(myActivity));

        viewToInflate.setTag(commDataFilter);
        viewToInflate.setOnClickListener(view -> commDataFilterClicked((CommDataFilter) view.getTag()));

        commDataTaskFiltersContainer.addView(viewToInflate);
    }

    private void fillFilterNameData() {
        // Sets the label from the same type codes; unknown codes fall back to the annual text, and
        // type 3 shows the month name from the task's stored month number.
        switch (commDataTask.getFilterType()) {
            case 0:
                filterNameTextView.setText(getString(R.string.sales_filter_annual_full));
                break;
            case 2:
                filterNameTextView.setText(getString(R.string.sales_filter_quadrimestral_full));
                break;
            case 1:
                filterNameTextView.setText(getString(R.string.sales_filter_quarterly_full));
                break;
            case 3:
                filterNameTextView.setText(CpMonth.getStringMonth(commDataTask.getFilterMonth(), myActivity));
                break;
            default:
                filterNameTextView.setText(getString(R.string.sales_filter_annual_full));
                break;
        }
    }

    /**
     * This also writes the type into the task. An unknown code such as 5 is stored as 5, but the
     * annual button is shown as selected.
     */
    private void updateFilterButtons(int filterType) {
        commDataTask.setFilterType(filterType);
        annualFilterButton.setSelected(false);
        quadrimestralFilterButton.setSelected(false);
        quarterlyFilterButton.setSelected(false);
        monthlyFilterButton.setSelected(false);

        switch (commDataTask.getFilterType()) {
            case 0:  annualFilterButton.setSelected(true);  break;
            case 2:  quadrimestralFilterButton.setSelected(true);  break;
            case 1:  quarterlyFilterButton.setSelected(true);  break;
            case 3:  monthlyFilterButton.setSelected(true);  break;
            default: annualFilterButton.setSelected(true);  break;
        }
    }

    /**
     * For example, monthly with month 4 and nothing else selected gives
     * {"filter_type":3,"month":4,"client_types_filter":[]}; with no task the result is "{}". If a
     * JSONException occurs, it is logged and whatever was built up to that point is returned.
     */
    public String filterToJsonString(){
        JSONObject response = new JSONObject();

        if (commDataTask != null){
            try {
                response.put(FILTER_TYPE_KEY, commDataTask.getFilterType());
                if (commDataTask.getFilterType() == 3){
                    response.put(FILTER_MONTH_KEY, commDataTask.getFilterMonth());
                }

                // A filter is written only when its selected item id is not -1, as its name mapped
                // to a one-element array holding the item value; JSONObject.put overwrites, so two
                // filters with the same name keep only the later one.
                for (CommDataFilter commDataFilter: commDataTask.getFilters()){
                    CommDataFilterItem item = commDataFilter.getSelectedFilterItem();
                    if (item.getId() != -1){
                        JSONArray filterItem = new JSONArray();
                        filterItem.put(item.getValue());
                        response.put(commDataFilter.getName(), filterItem);
                    }
                }

                // All client types are merged into one array of selected value ids, skipping id 0.
                // The key is always written, even when the array is empty.
                JSONArray clientTypeFilterItems = new JSONArray();
                for (ClientType filterClientType: commDataTask.getClientTypes()){
                    for (ClientTypeValue clientTypeValue: filterClientType.getValues()){
                        if (clientTypeValue.isSelected() && clientTypeValue.getClientTypeValueId() != 0){
                            clientTypeFilterItems.put(clientTypeValue.getClientTypeValueId());
                        }
                    }
                }

                response.put(CLIENT_TYPES_FILTER, clientTypeFilterItems);
                // Read from shared preferences on every call, not from the task, and added only
                // when non-empty.
                JSONArray jsonArray = getClientTypesFilterToShow(myActivity);
                if (jsonArray.length() != 0){
                    response.put(CLIENT_TYPES_FILTER_TO_SHOW, jsonArray);
                }

                // Written with the same rule as the data filters: skipped when the selected item
                // id is -1, otherwise the filter name maps to a one-element value array.
                if (commDataTask.getRelationFilter().getSelectedFilterItem().getId() != -1) {
                    JSONArray filterItem = new JSONArray();
                    filterItem.put(commDataTask.getRelationFilter().getSelectedFilterItem().getValue());
                    response.put(commDataTask.getRelationFilter().getName(), filterItem);
                }
            } catch (JSONException e) {
                LogCp.e(LOG_TAG, e.getMessage(), e);
            }
        }

        return response.toString();
    }

    /**
     * Reads the stored string from the "dashboard_settings" preferences file, with "[]" as the
     * default. If parsing fails, the error is logged and an empty array is returned.
     */
    public JSONArray getClientTypesFilterToShow(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("dashboard_settings", Context.MODE_PRIVATE);
        String clientTypesFilterToShow = sharedPreferences.getString("dashboard_app_kpi_tasks_filter_client_types", "[]");
        JSONArray result = new JSONArray();
        try {
            result = new JSONArray(clientTypesFilterToShow);
        } catch (Exception e){
            LogCp.e(LOG_TAG, "getClientTypesFilterToShow error", e);
        }
        return result;
    }

    @Override
    public void selectObject(Object object) {
        if (object instanceof CpMonth) {
            CpMonth selectedMonth = (CpMonth) object;
            LogCp.d(LOG_TAG, "Month selected: " + selectedMonth.getName());
            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();

                // Picking a month both stores its id and switches the type to 3; picking id 5
                // gives month 5 and monthly.
                commDataTask.setFilterMonth(selectedMonth.getId());
                getCommDataTask(3);
            }
        } else if (object instanceof CommDataFilterItem) {
            CommDataFilterItem selectedFilterItem = (CommDataFilterItem) object;
            LogCp.d(LOG_TAG, "CommData filter item selected: " + selectedFilterItem.getName());
            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();

                // The current period type is kept, and only the value of the filter whose row was
                // tapped changes.
                selectedCommDataFilter.setSelectedItem(selectedFilterItem);
                getCommDataTask(commDataTask.getFilterType());
            }
        } else if (object instanceof ClientTypeValue) {
            ClientTypeValue selectedFilterItem = (ClientTypeValue) object;
            LogCp.d(LOG_TAG, "ClientType filter item selected: " + selectedFilterItem.getName());
            if (selectionListFragment != null && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();

                selectedClientTypeFilter.setSelectedValue(selectedFilterItem);
                getCommDataTask(commDataTask.getFilterType());
            }
        }
    }

    @Override
    public void newObject() {  }

    @Override
    public void cancelButton() {
        // Closes only the picker; this dialog stays open and the task is not changed.
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        }
    }

    @Override
    public List<BrasaRexObject> getListElements(int selectionListId) {
        return new ArrayList<>();
    }

    @Override
    public void selectionListFragmentCreated() {  }

    /**
     * Every period button gets the same active and normal colours. The label uses the skin font
     * when one is given, otherwise a bundled font asset.
     */
    private void setXmlSkinStyles(View v) {
        StylingUtils.setFilterButtonStyle(myActivity, annualFilterButton, filterBgActive,
                filterBgNormal, filterTextNormal, true);
        StylingUtils.setFilterButtonStyle(myActivity, quadrimestralFilterButton, filterBgActive,
                filterBgNormal, filterTextNormal, true);
        StylingUtils.setFilterButtonStyle(myActivity, quarterlyFilterButton, filterBgActive,
                filterBgNormal, filterTextNormal, true);
        StylingUtils.setFilterButtonStyle(myActivity, monthlyFilterButton, filterBgActive,
                filterBgNormal, filterTextNormal, true);

        filterNameTextView.setTextColor(filterTextNormal);
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(filterNameTextView, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(filterNameTextView, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }
    }

    private void setFilterXmlStyle(ViewGroup viewGroup) {
        // Without a skin colour, the row keeps the background from its layout; with one, both
        // colours passed to the drawable are that same colour.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            viewGroup.setBackground(myActivity.createDrawableButton(AppUtils.getColor(xmlSkin.getModuleProfileColor()),
                    AppUtils.getColor(xmlSkin.getModuleProfileColor())));
        }
    }

}
