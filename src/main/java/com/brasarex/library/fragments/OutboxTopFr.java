/*
 * Shows a dialog with two ranked lists, "sent" and "read", for one outbox, either for files or for
 * products, plus optional interval and family filter chips. onCreate reads the arguments, takes
 * the client and outbox id from the listener or from saved state, and builds the interval choices.
 * onActivityCreated starts GetOutboxTopAsyncTask. That task sends a JavaScript request built from
 * the filters, then waits until an Otto result event clears its in-progress flag. The subscriber
 * methods merge the result into the shared topModel, refresh both adapters and rebuild the chips.
 * Picking a chip opens a child SelectionListFragment, whose choice returns through selectObject
 * and triggers a new request.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.CommDataFilter;
import com.brasarex.library.model.CommDataFilterItem;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.OutboxTopModel;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.OutboxTopDataAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used to display top products and files in a given outbox
 */
public class OutboxTopFr extends DialogFragment implements SelectionListFragment.SelectionListFragmentListener {

    /**
     * Interval filter ids, kept in this order in initIntervalFilterData to match filterNames.
     * putIntervalFilter maps ids 0–3 to "months", 4–5 to "dispatches" and 6–7 to "entrys".
     */
    public static final int FILTER_TOP_12_MONTHS = 0;
    public static final int FILTER_TOP_6_MONTHS = 1;
    public static final int FILTER_TOP_3_MONTHS = 2;
    public static final int FILTER_TOP_1_MONTH = 3;
    public static final int FILTER_TOP_10_SENT = 4;
    public static final int FILTER_TOP_5_SENT = 5;
    public static final int FILTER_TOP_10_READ = 6;
    public static final int FILTER_TOP_5_READ = 7;
    /**
     * Argument keys, written in newInstance and read back in onCreate.
     */
    private static final String INTENT_EXTRA_TYPE = "intentExtraType";
    private static final String INTENT_EXTRA_SHOW_SENT = "intentExtraShowSent";
    private static final String INTENT_EXTRA_INTERVAL_FILTER = "intentExtraIntervalFilter";
    private static final String INTENT_EXTRA_FAMILY_FILTER = "intentExtraFamilyFilter";
    /**
     * Every request carries "limit":10, along with whichever optional keys below apply.
     */
    private static final String FILTER_LIMIT = "limit";
    private static final int FILTER_LIMIT_VALUE = 10;
    private static final String FILTER_MONTHS = "months";
    private static final String FILTER_SENT = "dispatches";
    private static final String FILTER_READ = "entrys";
    private static final String FILTER_FAMILY = "family_id";
    private static final String FILTER_DOCORDER_ID = "docorder_id";
    private static final String LOG_TAG = "OutboxTopFr";
    /**
     * Saved-state keys, written in onSaveInstanceState and read in onCreate when the fragment is
     * re-created.
     */
    private static final String STATE_CLIENT = "stateClient";
    private static final String STATE_OUTBOX_ID = "stateOutboxId";
    private ViewGroup sentHeaderView;
    private ViewGroup readHeaderView;
    private ViewGroup sentLayout;
    private RecyclerView sentRecyclerView;
    private OutboxTopDataAdapter sentAdapter;
    private RecyclerView readRecyclerView;
    private OutboxTopDataAdapter readAdapter;
    private TextView sentEmptyView;
    private TextView readEmptyView;
    private XMLSkin xmlSkin;
    private MyActivity myActivity;
    private ViewGroup loadingLayout;
    /**
     * type also picks which bus event is accepted and the "type" value sent in the request, and
     * that value is swapped: 1 sends 2 and 2 sends 1.
     */
    private int type;//1 -> top files; 2 -> top products
    /**
     * When false the sent section is hidden and sentAdapter is never created, so every use of
     * sentAdapter is guarded by this flag.
     */
    private boolean showSent;
    private LayoutInflater mInflater;
    private ViewGroup filtersContainer;
    private boolean showIntervalFilter;
    private CommDataFilter intervalFilter;
    private boolean showFamilyFilter;
    /**
     * Holds at most one running request; getOutboxTop cancels the previous task before starting a
     * new one.
     */
    private GetOutboxTopAsyncTask getOutboxTopAsyncTask;
    private OutboxTopFrListener listener;
    private ModuleConfigurations moduleConfigurations;
    private ClientObject client;
    /**
     * Both adapters are given this model's own lists, so updateData followed by
     * notifyDataSetChanged is enough to show new rows.
     */
    private OutboxTopModel topModel;
    /**
     * One picker field is shared by both chips; selectObject and cancelButton act on it only while
     * it is visible.
     */
    private SelectionListFragment selectionListFragment;
    /**
     * A value of 0 means no docorder_id key is added to the request.
     */
    private long outboxId;

    /**
     * Puts all five values into the argument Bundle so they are there again when the system
     * re-creates the fragment.
     */
    public static OutboxTopFr newInstance(XMLSkin xmlSkin, int type, boolean showSent, boolean showIntervalFilter, boolean showFamilyFilter) {
        OutboxTopFr outboxTopFragment = new OutboxTopFr();

        // Supply xmlSkin as an argument.
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putInt(INTENT_EXTRA_TYPE, type);
        args.putBoolean(INTENT_EXTRA_SHOW_SENT, showSent);
        args.putBoolean(INTENT_EXTRA_INTERVAL_FILTER, showIntervalFilter);
        args.putBoolean(INTENT_EXTRA_FAMILY_FILTER, showFamilyFilter);
        outboxTopFragment.setArguments(args);
        return outboxTopFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MyActivity.
        this.myActivity = (MyActivity) context;
        // When nested, the listener is the parent fragment, otherwise the activity. Whichever it
        // is must implement OutboxTopFrListener, or attaching fails.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof OutboxTopFrListener) {
                listener = (OutboxTopFrListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + OutboxTopFr.OutboxTopFrListener.class.toString());
            }
        } else {
            if (context instanceof OutboxTopFrListener) {
                listener = (OutboxTopFrListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + OutboxTopFr.OutboxTopFrListener.class.toString());
            }
        }
        mInflater = LayoutInflater.from(myActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so result events are received for the
        // fragment's whole life, including while it is stopped.
        GlobalState.getBus().register(this);
        Bundle args = getArguments();
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        type = args.getInt(INTENT_EXTRA_TYPE);
        showSent = args.getBoolean(INTENT_EXTRA_SHOW_SENT);
        showIntervalFilter = args.getBoolean(INTENT_EXTRA_INTERVAL_FILTER);
        showFamilyFilter = args.getBoolean(INTENT_EXTRA_FAMILY_FILTER);
        type = args.getInt(INTENT_EXTRA_TYPE);
        // Listener data is read only on first creation; the parent's data is not there yet during a
        // restore. Client and outboxId are restored from the saved state, so client_id and
        // docorder_id stay in requests.
        if (savedInstanceState == null) {
            moduleConfigurations = listener.getModuleConfigurations();
            client = listener.getClient();
            outboxId = listener.getOutboxId();
        } else {
            client = (ClientObject) savedInstanceState.getSerializable(STATE_CLIENT);
            outboxId = savedInstanceState.getLong(STATE_OUTBOX_ID);
        }
        // The model starts new on every creation and is filled only through setOutboxTop.
        topModel = new OutboxTopModel();
        // Must run before onCreateView, because fillFiltersData and the request both read
        // intervalFilter.
        initFiltersData();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Builds a window with no title and its own inflated layout, sized from dimension
        // resources and centred.
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View root = getActivity().getLayoutInflater().inflate(R.layout.outbox_top_fr, null, false);

        //Making the gray area semi transparent
        Drawable drawable = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 leaves the gray backdrop only faintly visible.
        drawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(drawable);

        dialog.getWindow().setContentView(root);
        WindowManager.LayoutParams wlp;
        wlp = dialog.getWindow().getAttributes();

        wlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);

        wlp.gravity = Gravity.CENTER;

        //If tap outside the dialog it will cancel!
        dialog.setCanceledOnTouchOutside(true);

        //Keep the soft keyboard hidden when the dialog is shown
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout to use as a popup
        View rootView = inflater.inflate(R.layout.outbox_top_fr, container, false);
        // Views are bound first because initRecyclerViews, fillFiltersData and setXmlSkinStyles
        // all read these fields.
        sentLayout = rootView.findViewById(R.id.sentLayout);
        sentRecyclerView = rootView.findViewById(R.id.sentRecyclerView);
        readRecyclerView = rootView.findViewById(R.id.readRecyclerView);
        sentHeaderView = rootView.findViewById(R.id.sentHeaderView);
        readHeaderView = rootView.findViewById(R.id.readHeaderView);
        sentEmptyView = rootView.findViewById(R.id.sentEmptyView);
        readEmptyView = rootView.findViewById(R.id.readEmptyView);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        filtersContainer = rootView.findViewById(R.id.filtersContainer);
        initRecyclerViews();
        // At this point the families list is still empty on a first load, so only the interval
        // chip, if enabled, is added.
        fillFiltersData(topModel);
        setXmlSkinStyles();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when the model holds no data.
        if (topModel.isEmpty()) {
            getOutboxTop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CLIENT, client);
        outState.putLong(STATE_OUTBOX_ID, outboxId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogCp.d(LOG_TAG, "onDestroy");

        GlobalState.getBus().unregister(this);

        // Cancelling makes the polling loop in doInBackground exit at its next check.
        if (getOutboxTopAsyncTask != null) {
            getOutboxTopAsyncTask.cancel(true);
        }
    }

    private void initRecyclerViews() {
        //Set the sent data header
        if (showSent) {
            sentLayout.setVisibility(View.VISIBLE);
            TextView sentTextView = sentHeaderView.findViewById(R.id.outboxTopDataValueName);
            sentTextView.setText(getString(R.string.outbox_top_data_sent));
            LockableScrollLinearLayoutManager sentLayoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            sentRecyclerView.setLayoutManager(sentLayoutManager);
            // The adapter shows topModel's live sent list rather than a copy, which is what lets
            // setOutboxTop refresh it.
            sentAdapter = new OutboxTopDataAdapter(myActivity, xmlSkin, topModel.getTopSent());
            sentRecyclerView.setAdapter(sentAdapter);
            sentAdapter.setOnItemClickListener((view, position, item) -> LogCp.d(LOG_TAG, "Click on: " + position));
            sentEmptyView.setVisibility((topModel.getTopSent().isEmpty() ? View.VISIBLE : View.GONE));
        } else {
            sentLayout.setVisibility(View.GONE);
        }

        //Set the read data header
        TextView readTextView = readHeaderView.findViewById(R.id.outboxTopDataValueName);
        readTextView.setText(getString(R.string.outbox_top_data_read));
        LockableScrollLinearLayoutManager readLayoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        readRecyclerView.setLayoutManager(readLayoutManager);
        readAdapter = new OutboxTopDataAdapter(myActivity, xmlSkin, topModel.getTopRead());
        readRecyclerView.setAdapter(readAdapter);
        readAdapter.setOnItemClickListener((view, position, item) -> LogCp.d(LOG_TAG, "Click on: " + position));
        readEmptyView.setVisibility((topModel.getTopRead().isEmpty() ? View.VISIBLE : View.GONE));
    }

    private void getOutboxTop() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the loading view
        // stays up until the new task finishes.
        if (getOutboxTopAsyncTask != null) {
            getOutboxTopAsyncTask.cancel(true);
        }
        getOutboxTopAsyncTask = new GetOutboxTopAsyncTask(myActivity);
        // Runs on the thread pool because doInBackground only sleeps in a loop, which would
        // otherwise hold the default serial executor.
        getOutboxTopAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe
    public void setOutboxTopProducts(Events.GetOutboxTopProductsResult result) {
        // Ignores results meant for another activity, and applies product results only when type
        // is 2. The files handler below does the same for type 1.
        if (myActivity.equals(result.getMyActivity())
                && type == 2) {
            setOutboxTop(result.getOutboxTopModel());
        }
        // The flag is cleared for every result event, whether or not it was applied. That ends the
        // wait loop and lets onPostExecute hide the loading view.
        if (getOutboxTopAsyncTask != null) {
            getOutboxTopAsyncTask.setTaskInProgress(false);
        }
    }

    @Subscribe
    public void setOutboxTopFiles(Events.GetOutboxTopFilesResult result) {
        if (myActivity.equals(result.getMyActivity())
                && type == 1) {
            setOutboxTop(result.getOutboxTopModel());
        }
        if (getOutboxTopAsyncTask != null) {
            getOutboxTopAsyncTask.setTaskInProgress(false);
        }
    }

    private void setOutboxTop(OutboxTopModel model) {
        LogCp.d(LOG_TAG, "setOutboxTopData setting data for type: " + type);

        // Families are copied in only once, from the first response that has any. A "no filter"
        // entry is then put at index 0 and selected.
        if (topModel.getFamiliesFilter().isEmpty()) {
            if (!model.getFamiliesFilter().isEmpty()) {
                topModel.getFamiliesFilter().addAll(model.getFamiliesFilter());
                // getSelectedFamilyFilterName and putFamilyFilter both treat a family whose id is
                // 0 as meaning no family filter.
                Family noFilter = new Family(getString(R.string.no_filter));
                topModel.getFamiliesFilter().add(0, noFilter);
                topModel.setSelectedFamilyFilterItem(noFilter);
            }
        }

        topModel.updateData(model);

        //Refresh recycler view
        if (showSent) {
            // sentAdapter only exists when showSent is true, hence the guard.
            sentAdapter.notifyDataSetChanged();
            sentEmptyView.setVisibility((topModel.getTopSent().isEmpty() ? View.VISIBLE : View.GONE));
        }
        readAdapter.notifyDataSetChanged();
        readEmptyView.setVisibility((topModel.getTopRead().isEmpty() ? View.VISIBLE : View.GONE));

        // The chips are rebuilt so the family chip appears once families have arrived and shows
        // the current selection.
        fillFiltersData(topModel);
    }

    /**
     * Methods related to filters -->> START
     **/

    private void initFiltersData() {
        // Only interval choices are built up front; family choices come from server data in
        // setOutboxTop.
        initIntervalFilterData();
    }

    private void initIntervalFilterData() {
        intervalFilter = new CommDataFilter();
        // filterIDs and filterNames are parallel lists: index i of one pairs with index i of the
        // other. A new filter needs an entry in both and a branch in putIntervalFilter.
        final List<Integer> filterIDs = new ArrayList<Integer>() {{
            add(FILTER_TOP_12_MONTHS);
            add(FILTER_TOP_6_MONTHS);
            add(FILTER_TOP_3_MONTHS);
            add(FILTER_TOP_1_MONTH);
            add(FILTER_TOP_10_SENT);
            add(FILTER_TOP_5_SENT);
            add(FILTER_TOP_10_READ);
            add(FILTER_TOP_5_READ);
        }};

        final List<String> filterNames = new ArrayList<String>() {{
            add(getString(R.string.last_12_months));
            add(getString(R.string.last_6_months));
            add(getString(R.string.last_3_months));
            add(getString(R.string.last_1_months));
            add(getString(R.string.last_10_sent));
            add(getString(R.string.last_5_sent));
            add(getString(R.string.last_10_read));
            add(getString(R.string.last_5_read));
        }};

        for (int index = 0; index < filterIDs.size(); index++) {
            CommDataFilterItem item = new CommDataFilterItem();
            item.setId(filterIDs.get(index));
            item.setName(filterNames.get(index));
            intervalFilter.getItems().add(item);
        }

        // When the interval chip is shown, the first item, 12 months, starts out selected.
        if (showIntervalFilter) {
            intervalFilter.getItems().get(0).setSelected(true);
        }
    }

    private void fillFiltersData(OutboxTopModel topModel) {
        // Clearing first keeps repeated calls from onCreateView and setOutboxTop from stacking
        // duplicate chips.
        filtersContainer.removeAllViews();
        fillIntervalFilterData();
        fillFamilyFilterData(topModel.getFamiliesFilter());
    }

    private void fillIntervalFilterData() {
        if (showIntervalFilter) {
            ViewGroup intervalFilterLayout = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);

            // Zero width with weight 1 makes the chips share the row's width equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            intervalFilterLayout.setLayoutParams(layoutParams);
            setFilterXmlStyle(intervalFilterLayout);
            TextView intervalNameTW = intervalFilterLayout.findViewById(R.id.nameTextView);
            intervalNameTW.setText(intervalFilter.getSelectedFilterItemName(myActivity));
            // The tag is what lets the click handler and updateIntervalFilterName tell this chip
            // apart from the family chip.
            intervalFilterLayout.setTag(intervalFilter);
            intervalFilterLayout.setOnClickListener(
                    view -> intervalFilterClicked((CommDataFilter) view.getTag())
            );
            filtersContainer.addView(intervalFilterLayout);
        }
    }

    private void intervalFilterClicked(CommDataFilter filter) {
        LogCp.d(LOG_TAG, "Interval filter clicked");

        // The picker gets its items from getListElements(TYPE_OUTBOX_TOP_FILTER) and returns the
        // choice through selectObject.
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_OUTBOX_TOP_FILTER, -1, false, true, false);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    private void updateIntervalFilterName(CommDataFilterItem filterItem) {
        // Finds the interval chip by its CommDataFilter tag. The family chip is tagged with a
        // List, so it is skipped.
        for (int index = 0; index < filtersContainer.getChildCount(); index++) {
            if (filtersContainer.getChildAt(index) != null
                    && filtersContainer.getChildAt(index).getTag() != null
                    && filtersContainer.getChildAt(index).getTag() instanceof CommDataFilter
                    && filtersContainer.getChildAt(index).findViewById(R.id.nameTextView) != null) {
                TextView intervalNameTW = filtersContainer.getChildAt(index).findViewById(R.id.nameTextView);
                intervalNameTW.setText(filterItem.getName());
            }
        }
    }

    private void fillFamilyFilterData(List<Family> familiesFilter) {
        // The chip is added only when enabled and once families have been loaded.
        if (showFamilyFilter && !familiesFilter.isEmpty()) {
            ViewGroup familyFilterLayout = (ViewGroup) mInflater.inflate(R.layout.sales_data_filter_to_inflate, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            familyFilterLayout.setLayoutParams(layoutParams);
            setFilterXmlStyle(familyFilterLayout);
            TextView familyNameTW = familyFilterLayout.findViewById(R.id.nameTextView);
            familyNameTW.setText(getSelectedFamilyFilterName(familiesFilter));
            familyFilterLayout.setTag(familiesFilter);
            familyFilterLayout.setOnClickListener(
                    view -> familyFilterClicked()
            );
            filtersContainer.addView(familyFilterLayout);
        }
    }

    private String getSelectedFamilyFilterName(List<Family> familiesFilter) {
        // Returns the first selected family with a non-zero id. If there is none, as when the "no
        // filter" entry is selected, it falls back to the no_filter text.
        for (Family family : familiesFilter) {
            if (family.isSelected()
                && family.getId() != 0) {
                return family.getName();
            }
        }
        return getString(R.string.no_filter);
    }

    private void familyFilterClicked() {
        LogCp.d(LOG_TAG, "Family filter clicked");

        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_FAMILY, -1, false, true, false);
        selectionListFragment.show(getChildFragmentManager(), "selectionListFragment");
    }

    /**
     * <-- Methods related to filters END
     **/

    private void setXmlSkinStyles() {
        // With an empty profile colour, the headers and chips keep their layout defaults.
        myActivity.setProgressBarColor(loadingLayout.findViewById(R.id.progressBar));

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            sentHeaderView.setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
            readHeaderView.setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }

        myActivity.setTextViewStyles(sentHeaderView, false);
        myActivity.setTextViewStyles(readHeaderView, false);

        myActivity.setProfileFontFamily(sentEmptyView, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(readEmptyView, "fonts/sf-ui-display-regular-webfont.ttf");
    }

    /**
     * Set the filter style according to xmlSkin configuration
     *
     * @param filterLayout the filter layout
     */
    private void setFilterXmlStyle(ViewGroup filterLayout) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            // The profile colour is passed for both arguments.
            Drawable selector = myActivity.createDrawableButton(AppUtils.getColor(xmlSkin.getModuleProfileColor()),
                    AppUtils.getColor(xmlSkin.getModuleProfileColor()));
            filterLayout.setBackground(selector);
        }
    }

    @Override
    public void newObject() {

    }

    @Override
    public void selectObject(Object selectedItem) {
        // The item's class tells which picker answered: CommDataFilterItem comes from the interval
        // picker, Family from the family picker.
        if (selectedItem instanceof CommDataFilterItem) {
            CommDataFilterItem filterItem = (CommDataFilterItem) selectedItem;
            LogCp.d(LOG_TAG, "Interval filter selected: " + filterItem.getName());
            // The chip label changes straight away. The stored selection and the reload happen
            // only if the picker is still visible.
            updateIntervalFilterName(filterItem);
            if (selectionListFragment != null
                    && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();
                // Stored before getOutboxTop, because onPreExecute reads the selected item when it
                // builds the request.
                intervalFilter.setSelectedItem(filterItem);
                //Download data with the new filter
                getOutboxTop();
            }
        } else if (selectedItem instanceof Family) {
            Family familyFilter = (Family) selectedItem;
            LogCp.d(LOG_TAG, "Family filter selected: " + familyFilter.getName());
            if (selectionListFragment != null
                    && selectionListFragment.isVisible()) {
                selectionListFragment.dismiss();
                // The family chip's label is refreshed later, by fillFiltersData in setOutboxTop,
                // once the new result arrives.
                topModel.setSelectedFamilyFilterItem(familyFilter);
                //Download data with the new filter
                getOutboxTop();
            }
        }
    }

    @Override
    public void cancelButton() {
        if (selectionListFragment != null
                && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();
        }
    }

    @Override
    public List<BrasaRexObject> getListElements(int typeList) {
        // Each list is copied into a List of BrasaRexObject for the picker. Any other list type
        // gets an empty list.
        if (typeList == SelectionListFragment.TYPE_OUTBOX_TOP_FILTER) {
            return new ArrayList<>(intervalFilter.getItems());
        } else if (typeList == SelectionListFragment.TYPE_FAMILY) {
            return new ArrayList<>(topModel.getFamiliesFilter());
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void selectionListFragmentCreated() {

    }

    /**
     * Listener providing the data this Fragment needs
     */
    public interface OutboxTopFrListener {
        /**
         * Each getter is called only from onCreate, and only when there is no saved state.
         */
        ModuleConfigurations getModuleConfigurations();

        ClientObject getClient();

        long getOutboxId();
    }

    /**
     * The task does not fetch anything itself. onPreExecute sends the JavaScript request on the UI
     * thread. doInBackground waits until a bus handler clears taskInProgress or the task is
     * cancelled. onPostExecute then hides the loading view.
     */
    private class GetOutboxTopAsyncTask extends AsyncTask<String, String, String> {

        private static final String LOG_TAG = "GetOutboxTopAsyncTask";
        GlobalFunctions globalFunctions;
        /**
         * volatile because it is written through setTaskInProgress on another thread and read by
         * the background loop.
         */
        private volatile boolean taskInProgress;

        public GetOutboxTopAsyncTask(MyActivity myActivity) {
            globalFunctions = myActivity.getGlobalFunctions();
            taskInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Set before the request is sent, so a result that comes back quickly clears the flag
            // rather than being overwritten by it.
            taskInProgress = true;

            // Products callback by default; replaced below for files.
            String methodName = "brasaRex.resultGetOutboxTopProducts";
            JSONObject jsonFilters = new JSONObject();

            try {
                jsonFilters.put(FILTER_LIMIT, FILTER_LIMIT_VALUE);

                if (client != null) {
                    jsonFilters.put("client_id", client.getId());
                }

                if (outboxId != 0) {
                    jsonFilters.put(FILTER_DOCORDER_ID, outboxId);
                }

                putIntervalFilter(jsonFilters);

                putFamilyFilter(jsonFilters);

                //type -> 1 -> top files; 2 -> top products
                if (type == 1) {
                    jsonFilters.put("type", 2);
                    methodName = "brasaRex.resultGetOutboxTopFiles";
                } else if (type == 2) {
                    jsonFilters.put("type", 1);
                }
            } catch (JSONException e) {
                LogCp.e(LOG_TAG, e.getMessage(), e);
                // If building the JSON fails, the callback name is left blank and the call below
                // is still made with whatever keys were added.
                methodName = "";
            }

            // For example, a products request for 12 months with a client and an outbox becomes
            // OrderModule.ws.getTopTenEntitys({"limit":10,"client_id":…,"docorder_id":…,"months":12,"type":1},'brasaRex.resultGetOutboxTopProducts');
            globalFunctions.callJSFunctionNew("OrderModule.ws.getTopTenEntitys("
                    + jsonFilters.toString() + ",'" + methodName + "');");
        }

        /**
         * Adds exactly one key for each id from 0 to 7. For example, FILTER_TOP_5_SENT (5) adds
         * "dispatches":5; any other id adds nothing.
         */
        private void putIntervalFilter(JSONObject jsonFilters) throws JSONException {
            CommDataFilterItem filterItem = intervalFilter.getSelectedFilterItem();
            if (filterItem.getId() == FILTER_TOP_12_MONTHS) {
                jsonFilters.put(FILTER_MONTHS, 12);
            } else if (filterItem.getId() == FILTER_TOP_6_MONTHS) {
                jsonFilters.put(FILTER_MONTHS, 6);
            } else if (filterItem.getId() == FILTER_TOP_3_MONTHS) {
                jsonFilters.put(FILTER_MONTHS, 3);
            } else if (filterItem.getId() == FILTER_TOP_1_MONTH) {
                jsonFilters.put(FILTER_MONTHS, 1);
            } else if (filterItem.getId() == FILTER_TOP_10_SENT) {
                jsonFilters.put(FILTER_SENT, 10);
            } else if (filterItem.getId() == FILTER_TOP_5_SENT) {
                jsonFilters.put(FILTER_SENT, 5);
            } else if (filterItem.getId() == FILTER_TOP_10_READ) {
                jsonFilters.put(FILTER_READ, 10);
            } else if (filterItem.getId() == FILTER_TOP_5_READ) {
                jsonFilters.put(FILTER_READ, 5);
            }
        }

        private void putFamilyFilter(JSONObject jsonFilters) throws JSONException {
            Family familyFilter = topModel.getSelectedFamilyFilter();
            // A non-zero id is sent as a one-element array; id 42, for example, becomes
            // "family_id":[42].
            if (familyFilter.getId() != 0) {
                JSONArray jsonFamilyFilter = new JSONArray();
                jsonFamilyFilter.put(familyFilter.getId());
                jsonFilters.put(FILTER_FAMILY, jsonFamilyFilter);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Checks every 200 ms. There is no timeout: without a result event, the loop runs
            // until cancel is called from onDestroy or the next getOutboxTop.
            while (taskInProgress
                    && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        private void dismissLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        /**
         * Called with false by both bus handlers to end the wait loop.
         */
        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }
    }

}
