/*
 * Shows a dialog where the user searches a paged list of addresses and passes the tapped one to a
 * host listener. A search, started by the keyboard's search action or by Enter, empties the list
 * and starts a GetAddressesAsyncTask. Its onPreExecute asks a JavaScript function, through
 * GlobalFunctions, for 25 addresses at an offset built from currentPage. Results come back later
 * as Otto bus events: one appends addresses to the list shared with the adapter and clears the
 * task's in-progress flag, and the other stores the total count. Scrolling to the last row loads
 * the next page while the list is shorter than that total. Events reach the subscribed methods
 * only while the fragment is registered, between onStart and onStop.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientsFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.AddressesListAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class RouteAddressListFragment extends DialogFragment implements AddressesListAdapter.AddressesListAdapterListener {
    private static final String LOG_TAG = "DistributorListFrag";
    private static final String SHOW_NEW_LAYOUT = "showNewLayout";
    private Button cancelButton;
    private MyActivity myActivity;
    private EditText searchEditText;
    private ImageButton searchClear;
    private RecyclerView listView;
    /**
     * The same list object is handed to AddressesListAdapter, so it is changed in place with clear
     * and addAll; if it were reassigned, the adapter would keep showing the old list.
     */
    private ArrayList<Address> list;
    private AddressesListAdapter listAdapter;
    private LockableScrollLinearLayoutManager layoutManager;
    private RelativeLayout loadingLayout;
    /**
     * Holds the latest fetch task; a new search or page replaces it, and paginate checks its
     * status to avoid starting two at once.
     */
    private GetAddressesAsyncTask getAddresses;
    private ClientsFilter clientsFilter;
    /**
     * Zero-based page index; the task turns it into an offset of currentPage * 25, so page 2 asks
     * for rows from offset 50.
     */
    private int currentPage = 0;
    /**
     * Stays 0 until a ResultGetAddressesCount event arrives; checkPaginationFinished compares the
     * list size against it.
     */
    private int totalAddressCount;
    private Address selectedAddress;
    private RouteAddressListFragmentListener listener;
    /**
     * Trimmed and escaped search text, copied into clientsFilter each time a task starts.
     */
    private String searchValue = "";
    private XMLSkin xmlSkin;

    /**
     * Factory method that creates a new instance with empty arguments.
     *
     * @return RouteAddressListFragment
     */
    public static RouteAddressListFragment newInstance() {
        RouteAddressListFragment fragment = new RouteAddressListFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * OnAttach callback.
     * Save the context an parent fragment listener if exists.
     *
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must be a MyActivity, or this cast throws ClassCastException and
        // the attach fails.
        this.myActivity = (MyActivity) context;
        // A parent fragment takes precedence over the activity as listener; whichever one is
        // checked must implement RouteAddressListFragmentListener, or attaching throws
        // ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof RouteAddressListFragmentListener) {
                this.listener = (RouteAddressListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + RouteAddressListFragmentListener.class.toString());
            }
        } else {
            if (context instanceof RouteAddressListFragmentListener) {
                this.listener = (RouteAddressListFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + RouteAddressListFragmentListener.class.toString());
            }
        }
    }


    /**
     * onCreate callback.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter is built once per fragment with the default profile and ordered by "nombre";
        // each task only updates its search value.
        clientsFilter = new ClientsFilter(ClientsFilter.PROFILE_DEFAULT);
        clientsFilter.setOrderBy("nombre");
        // Relies on onAttach having already stored myActivity; the skin read here is later passed
        // to the adapter and used by setXmlSkinStyles.
        this.xmlSkin = myActivity.getXmlSkin();
    }

    /**
     * onActivityCreated callback.
     * Check if current list has elements and initialize the list.
     * Otherwise it launches a search.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView always installs a fresh empty list before this runs, so the search branch
        // normally runs, with whatever text the search field holds.
        if (list != null && !list.isEmpty()) {
            LogCp.d(LOG_TAG, "List has elements, loading list...");
            initListView();
        } else {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            performSearch(searchEditText);
        }
    }

    /**
     * onCreate dialog.
     * Prevent opening the keyboard on layer load.
     *
     * @param savedInstanceState Bundle
     * @return Dialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog first opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * onStart callback.
     * Subscribe to Otto bus events.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; setTotalAddressCount and addListElements receive bus
        // events only while the fragment is started.
        GlobalState.getBus().register(this);
    }

    /**
     * onStop callback.
     * Unsubscribe from Otto bus events.
     */
    @Override
    public void onStop() {
        super.onStop();
        GlobalState.getBus().unregister(this);
    }

    /**
     * onDestroy callback.
     * Cancel the search address AsyncTask if is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getAddresses != null) {
            // cancel(true) marks the task cancelled, so its polling loop ends; onCancelled then
            // runs instead of onPostExecute.
            getAddresses.cancel(true);
        }
    }

    /**
     * onCreateView callback.
     * Initialize the view elements.
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return Initialized View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.route_address_list_fragment, container, false);
        searchEditText = view.findViewById(R.id.selectionListSearch);
        searchClear = view.findViewById(R.id.searchClear);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search action; returning true consumes it, and other
                // actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideSoftKeyboard(v, myActivity);
                    performSearch(v);
                    return true;
                }
                return false;
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on key-up means one Enter press starts one search rather than one
                // each for key-down and key-up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    performSearch((EditText) v);
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text; it is hidden again when
                // the field becomes empty.
                if (s.length() == 0)
                    searchClear.setVisibility(View.GONE);
                else
                    searchClear.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchClear.setOnClickListener(clickedView -> {
            // Clearing the text does not start a new search, so the last results stay listed until
            // the next search is started.
            searchEditText.setText("");
            AppUtils.showSoftKeyboard(searchEditText, myActivity);
        });
        cancelButton = view.findViewById(R.id.selectionListCancel);
        cancelButton.setOnClickListener(clickedView -> dismiss());
        loadingLayout = view.findViewById(R.id.loadingLayout);
        // Each new view gets a new empty list, and the adapter created below is bound to it.
        list = new ArrayList<>();
        listView = view.findViewById(R.id.selectionListView);
        // The lockable manager lets the fragment's showLoading and dismissLoading turn user
        // scrolling off and back on.
        layoutManager = new LockableScrollLinearLayoutManager(myActivity, LinearLayout.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        DividerItemDecoration virtualizerDividerDecoration = new DividerItemDecoration(myActivity, LinearLayout.VERTICAL);
        listView.addItemDecoration(virtualizerDividerDecoration);
        // The adapter receives this fragment as its listener, so a tapped row reaches
        // selectAddress.
        listAdapter = new AddressesListAdapter(myActivity, this, xmlSkin, list, false);
        initListView();
        setXmlSkinStyles(view);
        return view;
    }

    /**
     * Initialize the list with pagination and scrolling.
     */
    private void initListView() {
        // Old scroll listeners are removed first, because initListView can run more than once, and
        // stacked listeners would each call paginate.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // The last row is on screen when the first visible position plus the visible count
                // equals the item count; for example, 10 visible rows starting at 15 out of 25
                // gives 25, so another page is requested unless the list already matches the
                // total.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount
                        && !checkPaginationFinished(list, totalAddressCount)) {
                    recyclerView.stopScroll();
                    paginate();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        listView.setAdapter(listAdapter);
    }

    /**
     * Perform a search and sets it as the elements of the list.
     *
     * @param view Search button view.
     */
    private void performSearch(TextView view) {
        // Every search path goes through here, so the keyboard is hidden even when the search is
        // started with Enter.
        AppUtils.hideSoftKeyboard(view, myActivity);
        // clear previous search information
        clearSearchData();
        LogCp.d(LOG_TAG, "Searching for: " + view.getText().toString());
        // execute search
        searchValue = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(view.getText().toString().trim());
        // Any earlier task is cancelled so its polling loop stops before a new task replaces it.
        if (getAddresses != null) {
            getAddresses.cancel(true);
        }
        getAddresses = new GetAddressesAsyncTask(myActivity);
        getAddresses.execute();
    }

    /**
     * Clear information from a previous search.
     */
    private void clearSearchData() {
        list.clear();
        currentPage = 0;
    }

    /**
     * Load more items to the list.
     */
    private void paginate() {
        // Scroll callbacks can fire many times near the bottom, so a page starts only when no task
        // is running; currentPage is raised first so onPreExecute computes the new offset, for
        // example page 1 gives offset 25.
        if (getAddresses == null || getAddresses.getStatus() != AsyncTask.Status.RUNNING) {
            currentPage++;
            getAddresses = new GetAddressesAsyncTask(myActivity);
            getAddresses.execute();
        }
    }

    /**
     * Check if the current list has all the available elements.
     *
     * @param list List of addresses
     * @param totalAddressCount Total number of addresses available for the user.
     * @return Boolean indicating if the list has loaded all available addresses
     */
    private boolean checkPaginationFinished(List<Address> list, int totalAddressCount) {
        // Loading counts as finished only when the list size exactly equals the reported total.
        return list.size() == totalAddressCount;
    }

    /**
     * Show loading layout.
     */
    public void showLoading() {
        LogCp.d(LOG_TAG, "showing loading animation");
        loadingLayout.setVisibility(View.VISIBLE);
        // Disables the list and locks scrolling through the lockable layout manager while the
        // overlay is shown.
        listView.setEnabled(false);
        layoutManager.setScrollEnabled(false);
    }

    /**
     * Hide loading layout.
     */
    public void dismissLoading() {
        LogCp.d(LOG_TAG, "dismissing loading animation");
        loadingLayout.setVisibility(View.GONE);
        listView.setEnabled(true);
        layoutManager.setScrollEnabled(true);
    }

    public String getSearchValue() {
        return searchValue;
    }

    @Subscribe
    public void setTotalAddressCount(Events.ResultGetAddressesCount event) {
        // Sets the total that checkPaginationFinished uses to decide whether scrolling may load
        // another page.
        this.totalAddressCount = event.getCount();
    }

    @Subscribe
    public void addListElements(Events.ResultGetAddresses event) {
        // Clearing the flag lets the task's polling loop end within about 200 ms, after which
        // onPostExecute hides the loading overlay.
        if (getAddresses != null) {
            getAddresses.setTaskInProgress(false);
        }
        list.addAll(event.getAddresses());
        // A full refresh, which also covers the list having been cleared earlier by a new search.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Get the current page we are loading for the list.
     *
     * @return Integer
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Interface that must be implemented by components that can call
     * this fragment as a listener.
     */
    public interface RouteAddressListFragmentListener {
        /**
         * This method will be invoked when new address is selected.
         */
        void selectRouteAddress(Address address);
    }

    /**
     * AddressesListAdapterListener selectAddress(@NonNull Address address) implementation
     *
     * @param address Address
     */
    @Override
    public void selectAddress(@NonNull Address address) {
        // Forwards the tap to the listener resolved in onAttach; the dialog is not dismissed here.
        listener.selectRouteAddress(address);
    }

    /**
     * Used as a wait rather than a worker. onPreExecute, on the UI thread, fires the JavaScript
     * request. doInBackground then polls taskInProgress every 200 ms until addListElements clears
     * it or the task is cancelled, and onPostExecute hides the overlay.
     */
    private class GetAddressesAsyncTask extends AsyncTask<String, String, String> {
        private static final String LOG_TAG = "GetAddressesAsyncTask";
        private GlobalFunctions globalFunctions;
        /**
         * Volatile because the UI thread writes the flag, in onPreExecute and addListElements,
         * while the background thread reads it in the polling loop.
         */
        private volatile boolean taskInProgress;

        /**
         * Constructor for the AsyncTask.
         *
         * @param activity Activity context
         */
        public GetAddressesAsyncTask(MyActivity activity) {
            this.globalFunctions = activity.getGlobalFunctions();
            this.taskInProgress = false;
        }

        /**
         * Show loading screen.
         * Set the flag taskInProgress as true.
         * Call the JS function to fetch the addresses and send a response.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Calls the task's own private showLoading, which only makes the overlay visible; the
            // fragment's list enabling and scroll lock are left unchanged.
            showLoading();
            this.taskInProgress = true;
            // The offset uses the same page size of 25 as the limit passed in the call; for
            // example, page 3 gives offset 75.
            int offset = currentPage * 25;
            clientsFilter.setSearchValue(searchValue);
            // The JSON is placed inside single quotes in the script, followed by the offset, the
            // limit, and the names of the two callbacks that deliver the results and the total
            // count.
            String filterString = clientsFilter.toJsonString();
            // default limit is 25
            globalFunctions.callJSFunctionNew(
                    "ClientModule.ws.getClientsAddress('" + filterString + "',"
                            + offset + ", 25, 'brasaRex.resultGetAddresses'"
                            + ", 'brasaRex.resultGetAddressesCount');"
            );
        }

        /**
         * Sleeps while task is in progress and is not cancelled.
         *
         * @param params Optional parameters
         * @return Result string
         */
        @Override
        protected String doInBackground(String... params) {
            // Ends when the in-progress flag is cleared or the task is cancelled; until then the
            // background thread sleeps in 200 ms steps.
            while (this.taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // cancel(true) interrupts the sleeping thread, so this catch is reached; the
                    // loop condition then sees isCancelled and exits.
                    e.printStackTrace();
                }
            }
            // The result is not used; onPostExecute only hides the overlay.
            return null;
        }

        /**
         * callback after executing the asynctask.
         * Dismiss the loading screen.
         *
         * @param result Result string
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Resolves to the task's private dismissLoading, which only hides the overlay.
            dismissLoading();
        }

        /**
         * Callback for cancelling the AsyncTask.
         */
        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancellation, so this task does not hide the
            // overlay here.
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        /**
         * Show the loading layout.
         */
        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Hide loading layout.
         */
        private void dismissLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        /**
         * Set this task as in progress.
         *
         * @param taskInProgressVal Boolean task in progress
         */
        public void setTaskInProgress(boolean taskInProgressVal) {
            this.taskInProgress = taskInProgressVal;
        }
    }

    /**
     * Applies colours and fonts from the skin when it supplies values, and otherwise uses the
     * app's colour resources and a bundled font.
     */
    private void setXmlSkinStyles(View view) {
        myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));
        int mainColor;
        int mainColorDisabled;
        int mainColorPressed;
        // The main, disabled and pressed colours are all derived from the skin's single profile
        // colour string; an empty string falls back to the colour resources.
        if (xmlSkin != null && !xmlSkin.getModuleProfileColor().isEmpty()) {
            mainColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            mainColorDisabled = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
            mainColorPressed = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            mainColor = getResources().getColor(R.color.client_main_color);
            mainColorDisabled = getResources().getColor(R.color.client_button_disabled_color);
            mainColorPressed = getResources().getColor(R.color.client_main_color_alpha3);
        }
        // Text views in the layout are coloured with the fixed resource colour, whether or not the
        // skin sets a colour.
        myActivity.setTextViewStyles((ViewGroup)view,
                myActivity.getResources().getColor(R.color.client_main_color));
        myActivity.paintStateListDrawableLeft(
                (EditText)view.findViewById(R.id.selectionListSearch),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_normal),
                mainColor,
                mainColor,
                mainColorDisabled);
        // Search layout
        Drawable focusedDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), mainColor);
        Drawable nonFocusedDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), mainColor);
        myActivity.paintStateEditText(view.findViewById(R.id.selectionSearchBarLayout), focusedDrawable, nonFocusedDrawable);
        ((EditText)view.findViewById(R.id.selectionListSearch)).setHighlightColor(mainColorDisabled);
        ((EditText)view.findViewById(R.id.selectionListSearch)).setHintTextColor(mainColor);
        myActivity.setEditTextDrawablesColor((EditText)view.findViewById(R.id.selectionListSearch), mainColor);

        // Cancel button
        Drawable pressBackGroundCancelDrawable = myActivity.createDrawableButton(mainColorPressed, mainColorPressed);
        Drawable normalBackGroundCancelDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), mainColor);
        Drawable disableBackGroundCancelDrawable = myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), mainColorDisabled);

        // The pressed drawable is passed in both the first and third positions, alongside the
        // normal and disabled drawables.
        cancelButton.setBackground(
                myActivity.setStateListDrawable(pressBackGroundCancelDrawable,
                        normalBackGroundCancelDrawable,
                        pressBackGroundCancelDrawable,
                        disableBackGroundCancelDrawable));

        cancelButton.setTextColor(
                myActivity.setColorListState(
                        getResources().getColor(R.color.white),
                        mainColor,
                        mainColor,
                        mainColorDisabled));

        // The skin's font family is used when it is non-empty; otherwise a font file bundled with
        // the app is applied.
        if (xmlSkin != null && !xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity)getContext()).canviarFont(cancelButton, xmlSkin.getModuleProfileFontFamily());
        } else {
            AppUtils.setFont(cancelButton, "fonts/sf-ui-display-regular-webfont.ttf", getContext());
        }
    }
}
