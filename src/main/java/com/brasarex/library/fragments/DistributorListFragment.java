/*
 * Lets the user search a paged list of distributors in a dialog and pick one. Each query runs a
 * script call through CallJSAsyncTask asking for 25 rows at an offset, and the rows and the total
 * count come back as Otto bus events, accepted only when they belong to this fragment's activity.
 * A new search clears the list and the page, and queues any still-running task as stale so its
 * late rows are discarded. Scrolling to the end asks for the next page until the list size equals
 * the count. A row click or the save button reports the selection to the listener, which is the
 * parent fragment or else the host activity.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.outboxes.Outbox;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Distributor;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.DistributorListFragmentAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DistributorListFragment extends DialogFragment{

    private final static String LOG_TAG = "DistributorListFrag";
    private static final String CANCEL_BUTTON_TEXT = "cancelButtonText";
    private static final String SHOW_NEW_LAYOUT = "showNewLayout";
    private XMLSkin xmlSkin;
    private Context context;
    private Button cancelButton;
    private DistributorListFragmentListener listener;
    private DistributorListFragmentAdapter listAdapter;
    private RecyclerView listView;
    private Button saveButton;
    private EditText searchEditText;
    private ImageButton searchClear;
    private RelativeLayout loadingLayout;
    private LockableScrollLinearLayoutManager layoutManager;
    /**
     * Rows of every page loaded for the current search, in arrival order; emptied by
     * clearSearchData and given to the adapter.
     */
    private ArrayList<BrasaRexObject> list;
    /**
     * Total rows reported for the search by the count event; paging stops once list reaches
     * exactly this size.
     */
    private int totalDistributorCount;
    private CallJSAsyncTask getDistributorsAsyncTask;
    /**
     * Zero-based page index; the request offset is currentPage * 25.
     */
    private int currentPage = 0;
    // Tasks of an earlier search whose rows have not arrived yet. The core answers in the order of
    // the requests, so the next rows to arrive are theirs.
    private final List<CallJSAsyncTask> staleTasks = new ArrayList<>();
    /**
     * Starts empty, so the first request sends an empty search string.
     */
    private String searchValue = "";
    private MyActivity activity;
    private boolean showNewLayout;
    private String cancelButtonText;
    private ClientObject client;
    /**
     * Set only by a row click, so save reports null if no row has been clicked yet.
     */
    private Distributor selectedDistributor;

    public DistributorListFragment() {
    }

    public static DistributorListFragment newInstance(XMLSkin xmlSkin,ClientObject client,String cancelButtonText, boolean showNewLayout) {
        DistributorListFragment distributorListFragment = new DistributorListFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("client", client);
        args.putString(CANCEL_BUTTON_TEXT, cancelButtonText);
        args.putBoolean(SHOW_NEW_LAYOUT, showNewLayout);
        distributorListFragment.setArguments(args);
        return distributorListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (MyActivity) context;
        // A parent fragment, when present, is the listener in place of the activity, and attaching
        // fails if it lacks the interface.
        if (getParentFragment()!=null) {
            if (getParentFragment() instanceof DistributorListFragmentListener) {
                listener = (DistributorListFragmentListener) getParentFragment();
            }
            else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + DistributorListFragmentListener.class.toString());
            }
        }
        else {
            if (context instanceof DistributorListFragmentListener) {
                listener = (DistributorListFragmentListener) context;
            }
            else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + DistributorListFragmentListener.class.toString());
            }
        }
        // Registering here pairs with unregistering in onDestroy; the subscriber methods below
        // receive events only in between.
        GlobalState.getBus().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has just replaced list with a new empty one, so on a new view this normally
        // runs the initial search with whatever the search box holds.
        if(list != null && !list.isEmpty()){
            LogCp.d(LOG_TAG,"List has elements, loading list...");
            initListView();
        }else{
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            performSearch(searchEditText);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalState.getBus().unregister(this);
        // Cancels the current task and every stale one so none keeps running after the fragment is
        // destroyed.
        if(getDistributorsAsyncTask != null){
            getDistributorsAsyncTask.cancel(true);
        }
        for (CallJSAsyncTask staleTask : staleTasks) staleTask.cancel(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,@Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.distributor_list_fragment, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
            if (arguments.containsKey("client")) {
                client = (ClientObject) arguments.getSerializable("client");
            }else{
                LogCp.w(LOG_TAG,"No client");
            }
            if (arguments.containsKey(SHOW_NEW_LAYOUT)) {
                showNewLayout = arguments.getBoolean(SHOW_NEW_LAYOUT);
            }else{
                LogCp.w(LOG_TAG,"No show new layout");
            }
            // cancelButtonText must be non-null here because isEmpty is called on it below; an
            // empty string keeps the layout's own text.
            cancelButtonText = arguments.getString(CANCEL_BUTTON_TEXT);
        } else {
            LogCp.w(LOG_TAG,"Entering Distributor List Fragment without arguments!");
        }
        searchEditText = view.findViewById(R.id.selectionListSearch);
        searchClear = view.findViewById(R.id.searchClear);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent){
                // Both the keyboard search action and a released Enter key start a new search from
                // page 0.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    AppUtils.hideSoftKeyboard(textView, context);
                    performSearch(textView);
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction()== KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_ENTER) {
                    performSearch((EditText) view);
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box holds text.
                if(s.length() == 0) {
                    searchClear.setVisibility(View.GONE);
                }else{
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text does not search again; the list keeps the last results until a
                // new search is submitted.
                searchEditText.setText("");
                AppUtils.showSoftKeyboard(searchEditText, getActivity());
            }
        });

        cancelButton = view.findViewById(R.id.selectionListCancel);
        saveButton = view.findViewById(R.id.selectionListSave);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the last clicked row, or null; the highlight set by setDefaultPosition
                // does not change selectedDistributor.
                listener.selectDistributor(selectedDistributor);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.cancelButton();
            }
        });
        loadingLayout = view.findViewById(R.id.loadingLayout);

        // showNewLayout true shows the new-element row and hides cancel; false does the opposite.
        view.findViewById(R.id.newElementLayout).setVisibility(showNewLayout ? View.VISIBLE : View.GONE);

        if (!cancelButtonText.isEmpty()){
            cancelButton.setText(cancelButtonText);
        }

        cancelButton.setVisibility(!showNewLayout ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.newElementLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.newElement();
            }
        });

        // A new list each time the view is built, so rows loaded for an earlier view are dropped.
        list = new ArrayList<>();
        listView = view.findViewById(R.id.selectionListView);
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL);

        listView.addItemDecoration(dividerItemDecoration);
        listAdapter = new DistributorListFragmentAdapter(activity,xmlSkin,list);
        initListView();
        setXmlSkinStyles(view);
        return view;
    }

    private void initListView() {
        listAdapter.setOnItemClickListener(new DistributorListFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object item) {
                // Set the selected item
                LogCp.d(LOG_TAG,"Click list position: " + item.toString());
                selectedDistributor = (Distributor) item;
                listener.selectDistributor(selectedDistributor);
            }
        });
        // Removing earlier listeners keeps repeated calls from stacking scroll listeners that
        // would each request the next page.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // True when the last visible row is the last row: with 25 rows, first visible 20
                // and 5 visible, 20 + 5 = 25 asks for the next page. An empty list gives -1 + 0,
                // which never equals 0, so no page is requested.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount) {
                    // While totalDistributorCount is still 0, as before any count event, a
                    // non-empty list counts as unfinished and paging continues.
                    if (!checkPaginationFinished(list, totalDistributorCount)) {
                        recyclerView.stopScroll();
                        paginate();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        listView.setAdapter(listAdapter);
    }

    private void performSearch(TextView textView) {
        AppUtils.hideSoftKeyboard(textView, context);
        clearSearchData();
        // A task still running for the old query moves to staleTasks; the result handler drops one
        // batch per stale task, oldest first, so old rows never mix into the new list. A cancelled
        // task is not queued.
        if (getDistributorsAsyncTask != null && getDistributorsAsyncTask.getTaskInProgress() && !getDistributorsAsyncTask.isCancelled()) {
            staleTasks.add(getDistributorsAsyncTask);
        }
        LogCp.d(LOG_TAG,"Searching for: " + textView.getText().toString());
        // Trimmed and escaped because the text is pasted inside a quoted string in the script
        // built by getDistributors.
        searchValue = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(textView.getText().toString().trim());
        getDistributors();
    }

    private void clearSearchData(){
        list.clear();
        // Removes the highlight and resets paging to the first page; totalDistributorCount is kept
        // until the next count event replaces it.
        listAdapter.setSelectedItem(RecyclerView.NO_POSITION);
        listAdapter.notifyDataSetChanged();
        currentPage = 0;
    }

    private void paginate() {
        // The page advances before the request, so page 2 asks for rows 50 to 74.
        currentPage++;
        getDistributors();
    }

    private void getDistributors() {
        // Offset is page * 25 with a limit of 25; the two trailing strings name the result targets
        // for the rows and the count.
        String script = "ClientModule.ws.getClientsLite({\"search\":\"" + getSearchValue() + "\"}, " +
                getCurrentPage() * 25 + ", 25, 'brasaRex.resultDistributors', 'brasaRex.resultDistributorsCount');";
        // Each request replaces getDistributorsAsyncTask, so performSearch must queue the previous
        // one as stale before this point, or its rows would be taken as the new search's.
        getDistributorsAsyncTask = new CallJSAsyncTask(loadingLayout, activity, script);
        getDistributorsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean checkPaginationFinished(List<BrasaRexObject> list, int total) {
        // Only an exact match ends paging; a list larger than the total counts as unfinished.
        return list.size() == total;
    }

    /**
     * Disables the list and its scrolling while a request is pending; dismissLoading restores
     * both.
     */
    public void showLoading(){
        LogCp.d(LOG_TAG,"showing loading animation");
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        layoutManager.setScrollEnabled(false);
    }

    public void dismissLoading(){
        LogCp.d(LOG_TAG,"dismissing loading animation");
        loadingLayout.setVisibility(View.GONE);
        listView.setEnabled(true);
        layoutManager.setScrollEnabled(true);
    }

    public String getSearchValue() {
        return searchValue;
    }

    @Subscribe
    public void getDistributorsCountResult(Events.GetDistributorsCountResult event) {
        // Events from other activities are ignored; count events are not checked against
        // staleTasks, so the most recent one sets the total.
        if(event.getMyActivity().equals(activity)) {
            totalDistributorCount = event.getCount();
        }
    }

    @Subscribe
    public void getDistributorsResult(Events.GetDistributorsResult event) {
        // The rows of an earlier search only end its task. Otherwise the task is marked as no
        // longer in progress before the page is appended, then the default selection is applied.
        if(event.getMyActivity().equals(activity)) {
            if (!staleTasks.isEmpty()) {
                // The oldest stale task owns this batch; it is marked done and the rows are
                // dropped.
                staleTasks.remove(0).setTaskInProgress(false);
                return;
            }
            if (getDistributorsAsyncTask != null) {
                getDistributorsAsyncTask.setTaskInProgress(false);
            }
            // Rows are appended, so pages accumulate after earlier ones of the same search.
            list.addAll(event.getDistributorList());
            setDefaultPosition(event.getDistributorList());
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the page just received is scanned, but the index is taken in the whole list, so a match
     * on page 2 highlights its overall position; the first match wins.
     */
    private void setDefaultPosition(List<Distributor> distributorList) {
        if (client!=null) {
            for (Distributor distributor:distributorList) {
                // Inside an Outbox the client's own id is matched; elsewhere its parent id.
                if (distributor.getId()==(activity instanceof Outbox?client.getId():client.getParentId())) {
                    listAdapter.setSelectedItem(list.indexOf(distributor));
                    break;
                }
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void setXmlSkinStyles(View view) {
        activity.setProgressBarColor(loadingLayout.findViewById(R.id.progressBar));
        int appColor, appColorLight, appColorLighter;
        // A non-empty skin profile color gives the base color plus derived disabled and pressed
        // shades; otherwise fixed client colors from resources are used.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            appColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            appColorLight = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            appColorLighter = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            appColor = getResources().getColor(R.color.client_main_color);
            appColorLight = getResources().getColor(R.color.client_button_disabled_color);
            appColorLighter = getResources().getColor(R.color.client_main_color_alpha3);
        }
        activity.setTextViewStyles((ViewGroup) view, activity.getResources().getColor(R.color.client_main_color));
        activity.paintStateListDrawableLeft(view.findViewById(R.id.selectionListSearch),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_normal),
                appColor, appColor, appColorLight);
        Drawable drawableButton = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), appColor);
        Drawable drawableButtonFocused = activity.createDrawableButton(getResources().getColor(android.R.color.transparent), appColor);
        activity.paintStateEditText(view.findViewById(R.id.selectionSearchBarLayout), drawableButtonFocused, drawableButton);
        ((EditText) view.findViewById(R.id.selectionListSearch)).setHighlightColor(appColorLight);
        ((EditText) view.findViewById(R.id.selectionListSearch)).setHintTextColor(appColor);
        activity.setEditTextDrawablesColor(view.findViewById(R.id.selectionListSearch), appColor);
        Drawable drawableSaveButton = ((MyActivity)context).createDrawableButton(getResources().getColor(android.R.color.transparent), appColor);
        Drawable drawableCancelButton = ((MyActivity)context).createDrawableButton(getResources().getColor(android.R.color.transparent), appColorLight);
        Drawable drawableClickState = ((MyActivity)context).createDrawableButton(appColorLighter, appColorLighter);
        saveButton.setBackground(((MyActivity)context).setStateListDrawable(drawableSaveButton, drawableClickState, drawableClickState, drawableCancelButton));
        cancelButton.setBackground(((MyActivity)context).setStateListDrawable( drawableClickState, drawableSaveButton, drawableClickState,  drawableCancelButton));
        saveButton.setTextColor(((MyActivity)context).setColorListState(appColor, getResources().getColor(R.color.white), appColor, appColorLight));
        cancelButton.setTextColor(((MyActivity)context).setColorListState( getResources().getColor(R.color.white), appColor, appColor, appColorLight));
        // The skin's font family is applied to both buttons when set, else a bundled font file.
        if (!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(saveButton, xmlSkin.getModuleProfileFontFamily());
            ((MyActivity) getContext()).canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(saveButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }

    /**
     * Implemented by the parent fragment or else the host activity; newElement comes from the
     * new-element row, selectDistributor from a row click or save, cancelButton from cancel.
     */
    public interface DistributorListFragmentListener {

        void newElement();

        void selectDistributor(Distributor distributor);

        void cancelButton() ;
    }
}
