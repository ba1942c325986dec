/*
 * Shows a paged, filterable list of outboxes, fetching rows through a JavaScript call and
 * receiving them as bus events. performSearch empties the list, resets to page 0, rebuilds the
 * filter from the search text and the checked statuses, and calls getOutboxes. getOutboxes starts
 * a GetOutboxesAsyncTask, which issues the call and then polls until the setOutboxes subscriber
 * marks it done. Scrolling to the end calls paginate, which fetches the next page of 50 with the
 * same filter until the row count equals the total reported to setOutboxesCount. Deletion follows
 * the same issue-then-poll pattern through DeleteOutboxAsyncTask, and the filter controls,
 * deletions and queue events each lead back to performSearch.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.outboxes.Outboxes;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.OutboxesFilter;
import com.brasarex.library.model.SpinnerItem;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.GenericArrayAdapter;
import com.brasarex.library.view.adapters.GenericMultiSelectionSpinnerAdapter;
import com.brasarex.library.view.adapters.OutboxesListFragmentAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives status toggles from the multi-select adapter, date choices from DatePickerFragment, and
 * delete or info requests from the row adapter. The host context must be a MyActivity. Either the
 * parent fragment or, when there is none, that activity must implement
 * OutboxesListFragmentListener, or onAttach throws.
 */
public class OutboxesListFragment extends Fragment implements GenericMultiSelectionSpinnerAdapter.GenericMultiSelectionSpinnerAdapterListener, DatePickerFragment.DatePickerFragmentListener,
        OutboxesListFragmentAdapter.OutboxesListFragmentAdapterListener {

    private final static String LOG_TAG = "OutboxesListFragment";

    /**
     * newInstance writes the filter and new-outbox flag under these keys, and onCreate reads them
     * back under the same keys.
     */
    private final static String INTENT_EXTRA_OUTBOXES_FILTER = "outboxesFilterIntentExtra";
    private static final String INTENT_EXTRA_SHOW_NEW_OUTBOX = "showNewOutboxIntentExtra";
    /**
     * Delay in milliseconds before a queue result triggers a search. Each new queue event restarts
     * the wait, so a burst of events produces a single search.
     */
    private static final int DELAY_RESULT_QUEUE = 200;

    /**
     * Values of currentTime. They record which end of the date range the next picker result sets;
     * DATE_TODAY marks a fixed range that has no picker.
     */
    private static final int DATE_START = 0;
    private static final int DATE_END = 1;
    private static final int DATE_TODAY = 2;

    /**
     * Labels of the time popup. Indices 2 and 3 are overwritten with the picked dates by
     * updateDate, and resetTimeItems restores the original labels in place.
     */
    private List<String> timeItems;
    private List<String> readItems;
    /**
     * Comes from the arguments and is changed in place by every filter control. It is serialized
     * to JSON afresh for each fetch.
     */
    private OutboxesFilter outboxesFilter;
    /**
     * Zero-based page index. The fetch offset is currentPage * 50, so page 2 requests rows from
     * offset 100.
     */
    private int currentPage;

    /**
     * Backing list of the status multi-select adapter. setStatusFilterValues reads each item's
     * checked state on every search.
     */
    private ArrayList<SpinnerItem> statusItems;

    /**
     * Its scrolling is locked by GetOutboxesAsyncTask while a page loads.
     */
    private LockableScrollLinearLayoutManager layoutManager;
    private RecyclerView listView;
    /**
     * Rows shown by the adapter. onAttach creates the list; after that, this class only clears it
     * or appends to it.
     */
    private ArrayList<OutboxObject> listElements;
    private OutboxesListFragmentAdapter listAdapter;
    private TextView emptyListText;

    private ViewGroup loadingLayout;
    private ViewGroup addNewLayout;

    /**
     * Set by paginate and cleared by performSearch. getOutboxes uses it to decide whether a
     * request made during a running fetch is dropped (page) or queued (search).
     */
    private boolean isPagination;
    private int currentTime;

    private XMLSkin xmlSkin;
    private int profileColor;

    private ImageButton searchClear;
    private EditText searchEditText;

    private GetOutboxesAsyncTask getOutboxesAsyncTask;
    private DeleteOutboxAsyncTask deleteOutboxAsyncTask;

    private OutboxesListFragmentListener listener;

    /**
     * onAttach defaults this to true. onCreate, which runs after onAttach, then overrides it with
     * the argument value.
     */
    private boolean showNewOutbox;
    /**
     * Total from the latest count event for this activity. It stays 0 until a count arrives.
     */
    private int totalResults;
    private boolean blockPagination;
    /**
     * Set when a search is requested while a fetch is running. While set, setOutboxes ignores the
     * rows of that fetch. GetOutboxesAsyncTask.onPostExecute then clears it and starts the fetch
     * again.
     */
    private boolean searchPending;

    /**
     * Created in configSearchEvent on the main thread. resultResultQueue uses it to delay
     * performSearch through runnableFinalizedQueue.
     */
    private Handler handlerQueue;
    private Runnable runnableFinalizedQueue;
    /**
     * Set in onAttach. The cast fails with ClassCastException if the host is not a MyActivity.
     */
    private MyActivity activity;

    /**
     * Stores the skin and the filter as Serializable extras. Calling setArguments before filling
     * the Bundle still works, because the fragment keeps the same Bundle object that is filled
     * afterwards.
     */
    public static final OutboxesListFragment newInstance(XMLSkin xmlSkin, OutboxesFilter outboxesFilter, boolean showNewOutbox) {
        OutboxesListFragment fr = new OutboxesListFragment();
        Bundle bundle = new Bundle();
        fr.setArguments(bundle);
        bundle.putSerializable("xmlSkin", xmlSkin);
        bundle.putSerializable(INTENT_EXTRA_OUTBOXES_FILTER, outboxesFilter);
        bundle.putBoolean(INTENT_EXTRA_SHOW_NEW_OUTBOX, showNewOutbox);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "Inflating layout for manager");

        View layout = inflater.inflate(R.layout.outboxes_list_fragment, container, false);

        loadingLayout = layout.findViewById(R.id.loadingLayout);
        addNewLayout = layout.findViewById(R.id.addNewLayout);

        //Hacemos que la barra de búsquedas se esconda al hacer scroll en el listado y volver a salir con el scroll
        LinearLayout subCatTitleLayout = layout.findViewById(R.id.outboxesListSearchLayout);
        // The cast requires the search layout to sit directly in an AppBarLayout. SCROLL lets the
        // bar leave with the list, and ENTER_ALWAYS brings it back on any downward scroll.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) subCatTitleLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        subCatTitleLayout.setLayoutParams(params);

        // Must run before setStyleFromXmlSkin and before the first performSearch, because both
        // read searchEditText.
        configSearchEvent(layout);

        listView = layout.findViewById(R.id.outboxesListView);
        emptyListText = layout.findViewById(R.id.emptyView);

        // Built here so that initStatusSpinner, called later from onActivityCreated, has items to
        // bind.
        statusItems = initStatusItems();

        // Reads showNewOutbox, which onCreate has already set from the arguments.
        initVisibilities();
        // Must come before any search, because performSearch notifies listAdapter and the fetch
        // task locks layoutManager.
        initListView();

        setStyleFromXmlSkin(layout);

        return layout;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (MyActivity) context;

        // A parent fragment takes precedence as listener. The activity is used only when the
        // fragment is hosted directly.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof OutboxesListFragmentListener) {
                listener = (OutboxesListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement "
                        + OutboxesListFragmentListener.class.toString());
            }
        } else {
            if (context instanceof OutboxesListFragmentListener) {
                listener = (OutboxesListFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement "
                        + OutboxesListFragmentListener.class.toString());
            }
        }

        // Reset on every attach. The fresh empty list makes onActivityCreated start a search.
        showNewOutbox = true;
        listElements = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the @Subscribe methods receive result events. onDestroy unregisters the fragment
        // again.
        GlobalState.getBus().register(this);

        Bundle args = getArguments();

        // Without arguments, xmlSkin and outboxesFilter stay null, yet styling and every fetch
        // read them. The fragment therefore expects to be created through newInstance.
        if (args != null) {
            LogCp.d(LOG_TAG, "Getting arguments...");
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            outboxesFilter = (OutboxesFilter) args.getSerializable(INTENT_EXTRA_OUTBOXES_FILTER);
            showNewOutbox = args.getBoolean(INTENT_EXTRA_SHOW_NEW_OUTBOX);
        } else {
            LogCp.w(LOG_TAG, "No arguments!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A search runs automatically whenever the list is empty. On restore a list that still
        // holds rows is left as is.
        if (savedInstanceState != null && !listElements.isEmpty()) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
        } else if (listElements == null || listElements.isEmpty()) {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            performSearch(searchEditText);
        } else {
            LogCp.d(LOG_TAG, "List is not null nor empty, loading list...");
        }

        // The popups are wired only once the view exists. The status popup uses the statusItems
        // built in onCreateView.
        if (getView() != null) {
            initStatusSpinner(getView());
            initTimeSpinner(getView());
            initReadSpinner(getView());
        }
    }

    /**
     * Diálogo para eliminar un outbox
     *
     * @param outboxObject el outbox a eliminar
     */
    @Override
    public void deleteOutbox(final OutboxObject outboxObject) {
        final Dialog dialog = AppUtils.buildPopupDialog(activity, getString(R.string.sliding_menu_interests), getString(R.string.outbox_message_delete_message), getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
        Button btn_dialog = dialog.findViewById(R.id.but_ok);
        // Deletion starts only from the confirm button. The cancel button only closes the dialog.
        btn_dialog.setOnClickListener(view -> {
            LogCp.d(LOG_TAG, "Yes, delete outbox");
            dialog.dismiss();
            executeDeleteOutbox(outboxObject);
        });
        btn_dialog = dialog.findViewById(R.id.but_cancel);
        btn_dialog.setOnClickListener(view -> {
            LogCp.d(LOG_TAG, "No, do not delete outbox");
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void showInfo(OutboxObject outboxObject) {
        LogCp.d(LOG_TAG, "showInfo: " + outboxObject.getId());
        // Calling show with a transaction adds the info dialog under the tag "OutboxInfoFr" and
        // commits it.
        FragmentManager fManager = getFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();

        OutboxInfoFr outboxInfoFr = OutboxInfoFr.newInstance(xmlSkin, outboxObject);
        outboxInfoFr.show(fTransaction, "OutboxInfoFr");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogCp.d(LOG_TAG, "onDestroy");

        // Paired with the register call in onCreate, so no result events reach this fragment after
        // it is destroyed.
        GlobalState.getBus().unregister(this);

        // Drops any queue-triggered search still waiting on the handler.
        if (handlerQueue != null) handlerQueue.removeCallbacks(runnableFinalizedQueue);

        if (getOutboxesAsyncTask != null) {
            // cancel(true) interrupts the polling sleep. The loop then sees isCancelled and exits,
            // and AsyncTask calls onCancelled instead of onPostExecute.
            getOutboxesAsyncTask.cancel(true);
        }

        if (deleteOutboxAsyncTask != null) {
            deleteOutboxAsyncTask.cancel(true);
        }
    }

    private void getOutboxes() {
        // Only one fetch runs at a time. A page request made while a fetch is RUNNING is dropped, so
        // a pagination scroll during a load does not start a second fetch. A search made then is
        // sent when the running fetch ends, and that fetch's rows are dropped.
        if (getOutboxesAsyncTask == null || getOutboxesAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            // An AsyncTask instance can run only once, so each fetch gets a new one.
            // THREAD_POOL_EXECUTOR lets this polling task and the delete task run at the same
            // time; on the default serial executor, one would wait for the other to end.
            getOutboxesAsyncTask = new GetOutboxesAsyncTask(activity);
            getOutboxesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!isPagination) {
            searchPending = true;
        }
    }

    private void executeDeleteOutbox(OutboxObject outboxObject) {
        LogCp.d(LOG_TAG, "deleteOutbox: " + outboxObject.getId());

        // If the outbox being deleted is the active one, it is deactivated before the delete call
        // is issued.
        if (activity.isActiveOutbox() && activity.getActiveOutbox().getId() == outboxObject.getId()) activity.deactivateOutbox();

        deleteOutboxAsyncTask = new DeleteOutboxAsyncTask(activity, outboxObject);
        deleteOutboxAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * AsyncTask que realiza las llamadas al core para recoger los outboxes y espera hasta recibir la respuesta
     */
    private class GetOutboxesAsyncTask extends AsyncTask<String, String, String> {

        private static final String LOG_TAG = "GetOutboxesAsyncTask";

        /**
         * Rows per page. For example, page 3 gives offset 150 and requests rows 150 to 199.
         */
        private final static int OUTBOXES_PAGE_SIZE = 50;

        /**
         * Volatile because setOutboxes writes it on the main thread while doInBackground reads it
         * on a pool thread.
         */
        private volatile boolean taskInProgress;

        GlobalFunctions globalFunctions;

        public GetOutboxesAsyncTask(MyActivity context) {
            this.globalFunctions = context.getGlobalFunctions();
            taskInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();

            taskInProgress = true;

            // The filter is serialized when the task starts, so filter changes made while it runs
            // only affect the next fetch. The JSON string is placed inside single quotes in the
            // JavaScript call.
            String outboxesFilterString = outboxesFilter.toJsonString();
            int offset = currentPage * OUTBOXES_PAGE_SIZE;

            LogCp.d(LOG_TAG, "Getting outboxes with offset: " + offset);

            // Passes the filter, the offset, the page size and the names of the two callbacks for
            // rows and count. The wait ends when setOutboxes receives a GetOutboxesResult.
            String getDocOrdersME = "ProductViewModule.clicks.docorder.getDocOrders('" + outboxesFilterString +
                    "'," + offset + "," + OUTBOXES_PAGE_SIZE + ", 'brasaRex.resultGetOutboxes','brasaRex.resultOutboxesCount');";

            globalFunctions.callJSFunctionNew(getDocOrdersME);
        }

        @Override
        protected String doInBackground(String... params) {

            // Checks every 200 ms. The loop ends when the result subscriber clears taskInProgress
            // or when the task is cancelled. After an interrupt it rechecks isCancelled, so
            // cancel(true) also ends it.
            while (taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    LogCp.e(LOG_TAG, "InterruptedException: " + e.getMessage(), e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissLoading();
            // The task only reaches FINISHED after onPostExecute returns, so getOutboxesAsyncTask
            // is nulled here. Otherwise getOutboxes would still see RUNNING and only set
            // searchPending again. The restarted fetch uses the current filter and page 0.
            if (searchPending) {
                searchPending = false;
                getOutboxesAsyncTask = null;
                getOutboxes();
            }
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        /**
         * Hace visible la barra de carga y bloquea el scroll del listado
         */
        private void showLoading() {
            // Locking the scroll stops the user from driving more pagination while a page loads.
            layoutManager.setScrollEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Eliminar el loading y desbloquear el scroll
         */
        private void dismissLoading() {
            layoutManager.setScrollEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        }

        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }
    }

    /**
     * Recogemos el resultado de la función getDocOrders y la añadimos al adapter de la lista
     *
     * @param outboxesResult el resultado con la lista con los outboxes
     */
    @Subscribe
    public void setOutboxes(Events.GetOutboxesResult outboxesResult) {
        // Result events reach every registered subscriber, so only results posted for this
        // activity are appended to the list. Rows are always appended, never replaced;
        // performSearch empties the list first, so a new search starts from page 0 with no rows.
        // The rows of a fetch that a newer search has outdated are dropped.
        if (activity.equals(outboxesResult.getMyActivity()) && !searchPending) {

            LogCp.d(LOG_TAG, "Adding " + outboxesResult.getOutboxes().size() + " outboxes to the list");

            listElements.addAll(outboxesResult.getOutboxes());
            listAdapter.notifyDataSetChanged();

            refreshResultsCount(listElements.size(), totalResults);

            emptyListText.setVisibility(listElements.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // This runs for any result, including results from other activities and rows dropped
        // because searchPending is set. The running fetch therefore always finishes, and
        // onPostExecute can replay a pending search.
        if (getOutboxesAsyncTask != null) getOutboxesAsyncTask.setTaskInProgress(false);
    }

    @Subscribe
    public void setOutboxesCount(Events.GetOutboxesCountResult outboxesCountResult) {
        // Only counts posted for this activity are kept. The stored value drives the results label
        // and checkPaginationFinished.
        if (activity.equals(outboxesCountResult.getMyActivity())) {
            totalResults = outboxesCountResult.getCount();
        }
    }

    @Subscribe
    public void deleteOutboxResult(Events.DeleteOutboxResult deleteOutboxResultEvent) {

        // Any delete result releases the running delete task's wait, whichever activity posted it.
        if (deleteOutboxAsyncTask != null) deleteOutboxAsyncTask.setTaskInProgress(false);

        // For a delete done here, the list reloads from page 0 so the deleted row disappears. For
        // another activity, RefreshOutboxes is posted unless that activity is an Outboxes. A
        // result from an Outboxes activity does nothing here.
        if (activity.equals(deleteOutboxResultEvent.getMyActivity())) {
            performSearch(searchEditText);
        } else if (!(deleteOutboxResultEvent.getMyActivity() instanceof Outboxes)){
            GlobalState.getBus().post(new Events.RefreshOutboxes(true));
        }
    }

    /**
     * Ejecuta la búsqueda haciendo clic en la lupa del EditText o al pulsar Enter en el puntero
     */
    private void configSearchEvent(View view) {


        // A tap anywhere on the search bar focuses the field and opens the keyboard.
        view.findViewById(R.id.outboxesListSearchBarLayout).setOnClickListener(v -> {
            searchEditText.requestFocus();
            AppUtils.showSoftKeyboard(searchEditText, getActivity());
        });

        searchEditText = view.findViewById(R.id.outboxesListSearch);
        searchClear = view.findViewById(R.id.searchClear);

        // The IME search action and a hardware Enter released in the field both run the search.
        // Both return true to consume the event.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch((EditText) v);
                return true;
            }
            return false;
        });

        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                performSearch((EditText) v);
                return true;
            }
            return false;
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if (s.length() == 0) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clearing the text hides the clear button through onTextChanged but does not search. The
        // list keeps its old results until the user submits again.
        searchClear.setOnClickListener(v -> {
            searchEditText.setText("");
            AppUtils.showSoftKeyboard(searchEditText, getActivity());
        });

        // new Handler() binds to the current thread's looper, the main thread here, so the delayed
        // performSearch runs on the UI thread.
        handlerQueue = new Handler();
        runnableFinalizedQueue = () -> performSearch(searchEditText);
    }

    private void initVisibilities() {
        if (showNewOutbox) {
            addNewLayout.setVisibility(View.VISIBLE);
            addNewLayout.setOnClickListener(v -> newOutboxEvent());
        } else {
            addNewLayout.setVisibility(View.GONE);
        }
    }

    private void newOutboxEvent() {
        // Stops any fling before the host takes over through executeAsyncTask.
        listView.stopScroll();
        listener.executeAsyncTask(this, 30, false);
    }

    /**
     * Configura el listview, define el comportamiento de los botones dentro de los items y el click sobre cada item
     */
    private void initListView() {
        // The lockable manager lets GetOutboxesAsyncTask freeze scrolling during a load.
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        //Añadimos divisores entre los items de la lista
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), 1);
        listView.addItemDecoration(itemDecoration);

        // The adapter gets this fragment as its listener, so row actions come back to deleteOutbox
        // and showInfo.
        listAdapter = new OutboxesListFragmentAdapter(this.activity, this, xmlSkin, listElements);

        LogCp.d(LOG_TAG, "Loading list adapter...");

        listView.setAdapter(listAdapter);

        // Keeps exactly one pagination listener on the list.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount;
                int totalItemCount;
                int firstVisibleItem;

                visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                totalItemCount = recyclerView.getLayoutManager().getItemCount();
                firstVisibleItem = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                boolean paginationFinished = checkPaginationFinished(listElements, totalResults);

                // This fires when the last adapter row is visible and more results remain. For
                // example, 10 visible rows starting at position 40 with 50 rows in total gives 10
                // + 40 = 50, so the next page loads unless totalResults is also 50.
                if ((visibleItemCount + firstVisibleItem) == totalItemCount && !paginationFinished) {
                    recyclerView.stopScroll();
                    paginate();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        listAdapter.SetOnItemClickListener((v, position) -> {
            // The position indexes listElements directly, so the list and the adapter must stay in
            // the same order.
            OutboxObject selectedOutbox = listElements.get(position);

            activity.goToOutbox(selectedOutbox);
        });

        // Shows the empty text before the first result arrives.
        emptyListText.setVisibility(listElements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Paginamos sumando 1 a la página actual y lanzando la búsqueda con la página +1
     */
    private void paginate() {
        // With isPagination set, a request made while a fetch runs is dropped rather than queued.
        isPagination = true;
        // Incremented before the fetch, so page 1 fetches from offset 50.
        currentPage++;

        LogCp.d(LOG_TAG, "Performing pagination!");

        getOutboxes();
    }

    /**
     * Ejecuta la búsqueda cargando el outboxes
     *
     * @param searchEditText Puntero usado para teclear el valor a buscar
     */
    private void performSearch(EditText searchEditText) {
        //Ocultar el teclado
        AppUtils.hideSoftKeyboard(searchEditText, activity);

        //Reseteamos los contadores y la lista de los outboxes
        listElements.clear();
        // The adapter is notified right after clearing, so it holds no positions beyond the
        // now-empty list.
        listAdapter.notifyDataSetChanged();
        isPagination = false;
        currentPage = 0;

        LogCp.d(LOG_TAG, "Searching for: " + searchEditText.getText().toString());

        // The status filter is rebuilt from the checkboxes on every search.
        setStatusFilterValues();

        //Escapamos los carácteres y saltos de línea de la búsqueda
        String textEscaped = AppUtils.escapeSpecialCharsAndNewLinesAndQuotes(searchEditText.getText().toString().trim());
        // The trimmed, escaped text becomes part of the JSON that onPreExecute places inside a
        // quoted JavaScript argument.
        outboxesFilter.setSearchValue(textEscaped);

        getOutboxes();
    }

    private void initStatusSpinner(View view) {
        final RelativeLayout statusSpinner = (RelativeLayout) view.findViewById(R.id.statusFilterSpinner);
        TextView spinnerSelectBox = statusSpinner.findViewById(R.id.statusFilterSpinnerText);

        //Inicializamos el spinner
        final GenericMultiSelectionSpinnerAdapter spinnerAdapter = new GenericMultiSelectionSpinnerAdapter(getContext(), this, statusItems);

        statusSpinner.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Click on status spinner!");

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout popUpView = (LinearLayout) layoutInflater.inflate(R.layout.order_lists_spinner_drop_down_list,
                    (ViewGroup) getActivity().findViewById(R.id.PopUpView));

            // The popup matches the spinner's measured width. The last argument makes it
            // focusable, so it takes input and closes on back.
            final PopupWindow popup = new PopupWindow(popUpView, statusSpinner.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);

            popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);

            // A touch outside the popup dismisses it and is consumed.
            popup.setTouchInterceptor((arg0, event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }

                return false;
            });

            popup.setContentView(popUpView);

            popup.showAsDropDown(statusSpinner);

            ListView listView = popUpView.findViewById(R.id.orderListsSpinnerDropDownList);
            // One adapter instance is reused on every opening, so checked states persist between
            // openings. Toggles are reported through itemClicked.
            listView.setAdapter(spinnerAdapter);

        });

        // The label always reads the status title, whatever is checked.
        spinnerSelectBox.setText(getString(R.string.status));
    }

    /**
     * Four items, all checked at first. The "all" item maps to no status in setStatusFilterValues;
     * only the other three do.
     */
    private ArrayList<SpinnerItem> initStatusItems() {
        ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();

        String allText = getString(R.string.task_all);
        SpinnerItem allItem = new SpinnerItem(allText, true);

        String draftText = getString(R.string.status_pending);
        SpinnerItem draftItem = new SpinnerItem(draftText, true);

        String liveText = getString(R.string.status_realized);
        SpinnerItem liveItem = new SpinnerItem(liveText, true);

        String sentText = getString(R.string.status_sent);
        SpinnerItem sentItem = new SpinnerItem(sentText, true);

        items.add(allItem);
        items.add(draftItem);
        items.add(liveItem);
        items.add(sentItem);

        return items;
    }

    /**
     * Añade a los valores del filtro de estados los items de status que se han quedado seleccionados
     */

    private void setStatusFilterValues() {
        // Clearing first ensures unchecked statuses drop out. With everything checked, three
        // statuses are added; with none checked, the status list stays empty.
        outboxesFilter.delAllStatus();

        for (SpinnerItem status : statusItems) {
            // Items are matched by display text, so names must equal these same string resources.
            if (status.getName().equals(getString(R.string.status_pending)) && status.isChecked()) {
                outboxesFilter.addStatus(OutboxObject.STATUS_PENDING);
            }

            if (status.getName().equals(getString(R.string.status_realized)) && status.isChecked()) {
                outboxesFilter.addStatus(OutboxObject.STATUS_REALIZED);
            }

            if (status.getName().equals(getString(R.string.status_sent)) && status.isChecked()) {
                outboxesFilter.addStatus(OutboxObject.STATUS_SENT);
            }
        }
    }

    /**
     * The order must match the positions handled in updateTimeValue.
     */
    private List<String> initTimeItems() {
        List<String> items = new ArrayList<>();

        items.add(getString(R.string.date_all));
        items.add(getString(R.string.today));
        items.add(getString(R.string.date_start));
        items.add(getString(R.string.date_end));

        return items;
    }

    private void updateTimeValue(String timeText, int position) {
        if (getView() != null) {
            TextView selectBox = getView().findViewById(R.id.timeSpinnerSelectBox);
            selectBox.setText(timeText);
        }

        // Posiciones: 0 todas, 1 hoy, 2 fecha inicio, 3 fecha fin
        if (position == 0) {
            // "All" clears both dates and restores the labels that updateDate replaced.
            outboxesFilter.setDate(0);
            outboxesFilter.setDateEnd(0);
            resetTimeItems();

            performSearch(searchEditText);
        } else if (position == 1) {
            // "Today" sets both ends of the range from AppUtils and searches at once.
            currentTime = DATE_TODAY;
            if (getView() != null) {
                TextView selectBox = getView().findViewById(R.id.timeSpinnerSelectBox);
                selectBox.setText(getString(R.string.today));
            }
            outboxesFilter.setDate(AppUtils.todayInitTimestamp());
            outboxesFilter.setDateEnd(AppUtils.todayEndTimestamp());
            performSearch(searchEditText);
        } else if (position == 2) {
            // Opens the picker seeded with the current start timestamp. The filter changes and the
            // search runs only when updateDate is called back.
            currentTime = DATE_START;
            DatePickerFragment datePickerFragment = new DatePickerFragment();

            Bundle args = new Bundle();
            args.putLong("timestamp", outboxesFilter.getDate());//DateActive time

            datePickerFragment.setArguments(args);
            datePickerFragment.show(getChildFragmentManager(), "datePicker");
        } else if (position == 3) {
            currentTime = DATE_END;
            DatePickerFragment datePickerFragment = new DatePickerFragment();

            Bundle args = new Bundle();
            args.putLong("timestamp", outboxesFilter.getDateEnd());//DateActive end time

            datePickerFragment.setArguments(args);
            datePickerFragment.show(getChildFragmentManager(), "datePicker");
        }
    }

    private void initTimeSpinner(View view) {
        timeItems = initTimeItems();
        // The popup adapter shows timeItems, the list that updateDate and resetTimeItems edit in
        // place.
        final GenericArrayAdapter spinnerAdapter = new GenericArrayAdapter(getContext(), xmlSkin, timeItems, 0);
        final TextView selectBox = view.findViewById(R.id.timeSpinnerSelectBox);
        selectBox.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Click on time spinner!");

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout popUpView = (LinearLayout) layoutInflater.inflate(R.layout.order_lists_spinner_drop_down_list,
                    (ViewGroup) getActivity().findViewById(R.id.PopUpView));

            final PopupWindow popup = new PopupWindow(popUpView, selectBox.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);

            popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);

            popup.setTouchInterceptor((arg0, event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }

                return false;
            });

            popup.setContentView(popUpView);

            popup.showAsDropDown(selectBox);

            ListView listView = popUpView.findViewById(R.id.orderListsSpinnerDropDownList);
            listView.setAdapter(spinnerAdapter);
            // The clicked position, not the text, decides the action in updateTimeValue.
            listView.setOnItemClickListener((parent, v1, position, id) -> {
                String timeText = (String) parent.getItemAtPosition(position);
                LogCp.d(LOG_TAG, "Time clicked: " + timeText);
                popup.dismiss();
                updateTimeValue(timeText, position);
            });
        });

        selectBox.setText(timeItems.get(0));
    }

    /**
     * Refills the same list object rather than replacing it, so code holding timeItems sees the
     * restored labels.
     */
    private void resetTimeItems() {
        timeItems.clear();
        timeItems.add(activity.getResources().getString(R.string.date_all));
        timeItems.add(activity.getResources().getString(R.string.today));
        timeItems.add(activity.getResources().getString(R.string.date_start));
        timeItems.add(activity.getResources().getString(R.string.date_end));
    }

    /**
     * The order must match the positions in the updateReadValue switch.
     */
    private List<String> initReadItems() {
        List<String> items = new ArrayList<>();

        items.add(getString(R.string.outboxes_read_filter_all));
        items.add(getString(R.string.outboxes_read_filter_read));
        items.add(getString(R.string.outboxes_read_filter_unread));

        return items;
    }

    private void initReadSpinner(View view) {
        readItems = initReadItems();
        final GenericArrayAdapter spinnerAdapter = new GenericArrayAdapter(getContext(), xmlSkin, readItems, 0);
        final TextView selectBox = view.findViewById(R.id.readSpinnerSelectBox);
        selectBox.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Click on read spinner!");

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout popUpView = (LinearLayout) layoutInflater.inflate(R.layout.order_lists_spinner_drop_down_list,
                    (ViewGroup) getActivity().findViewById(R.id.PopUpView));

            final PopupWindow popup = new PopupWindow(popUpView, selectBox.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);

            popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);

            popup.setTouchInterceptor((arg0, event) -> {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }

                return false;
            });

            popup.setContentView(popUpView);

            popup.showAsDropDown(selectBox);

            ListView listView = popUpView.findViewById(R.id.orderListsSpinnerDropDownList);
            listView.setAdapter(spinnerAdapter);
            listView.setOnItemClickListener((parent, v1, position, id) -> {
                String readText = (String) parent.getItemAtPosition(position);
                LogCp.d(LOG_TAG, "Read clicked: " + readText);
                popup.dismiss();
                updateReadValue(readText, position);
            });
        });

        selectBox.setText(readItems.get(0));
    }

    /**
     * Actualiza el filtro de lectura de los outboxes en función del valor seleccionado
     *
     * @param readText texto del valor seleccionado
     * @param position posición seleccionada en la selectBox
     */
    private void updateReadValue(String readText, int position) {
        if (getView() != null) {
            TextView selectBox = getView().findViewById(R.id.readSpinnerSelectBox);
            selectBox.setText(readText);
        }

        switch (position) {
            case 0:
                outboxesFilter.setReadStatus(OutboxesFilter.READ_STATUS_ALL);
                break;
            case 1:
                outboxesFilter.setReadStatus(OutboxesFilter.READ_STATUS_READ);
                break;
            case 2:
                outboxesFilter.setReadStatus(OutboxesFilter.READ_STATUS_UNREAD);
                break;
            // Any position outside 0 to 2 falls back to showing all.
            default:
                outboxesFilter.setReadStatus(OutboxesFilter.READ_STATUS_ALL);
                break;
        }

        performSearch(searchEditText);
    }

    /**
     * Actualiza el contador de resultados mostrados y resultados totales
     */
    private void refreshResultsCount(int currentResults, int totalResults) {
        if (getView() != null) {
            TextView resultsCountText = getView().findViewById(R.id.outboxesListCount);
            // With 50 rows loaded and a count of 120, the label shows 50 and 120 joined by the
            // "of" string, in parentheses.
            resultsCountText.setText("(" + currentResults + " " + getString(R.string.of) + " " + totalResults + ")");
        }
    }

    /**
     * Lets the host reload from page 0 with the current filters.
     */
    public void refreshList() {
        performSearch(searchEditText);
    }

    /**
     * Comprueba si la paginación debe parar o continuar
     *
     * @param listMarkers listado de items mostrados
     * @param foundItems  número total de items
     * @return true/false
     */
    private boolean checkPaginationFinished(List<OutboxObject> listMarkers, int foundItems) {
        // Exact equality. For a total of 120, loads of 50, 100 and 120 rows end pagination at 120.
        // An empty list with a total of 0 also counts as finished.
        return listMarkers.size() == foundItems;
    }

    @Override
    public void updateDate(String date, long time) {
        // currentTime, set when the picker was opened, decides which end of the range the date
        // fills. The matching label at index 2 or 3 then shows the formatted date. The search runs
        // in every case.
        if (currentTime == DATE_START) {
            outboxesFilter.setDate(time);
            timeItems.set(2, AppUtils.timestampToStringDate(time));
        } else if (currentTime == DATE_END) {
            outboxesFilter.setDateEnd(time);
            timeItems.set(3, AppUtils.timestampToStringDate(time));
        }
        performSearch(searchEditText);
    }

    @Override
    public void updateDate(String date, long start, long end) {
        // Nada
    }

    /**
     * Cancelling the picker leaves the filter and labels unchanged and runs no search.
     */
    @Override
    public void cancelDate() {
        // Nada
    }

    @Override
    public void resetDate() {
        // Nada
    }

    /**
     * Each status toggle reruns the search with the statuses read from statusItems.
     */
    @Override
    public void itemClicked(String itemText) {
        performSearch(searchEditText);
    }

    @Subscribe
    public void resultResultQueue(Events.ResultQueueEvent result) {
        if (!result.isUpdating()) {
            //Si la cola se ha resuelto y NO está siendo actualizada
            if (result.getQueueResult().getType() == 1) {
                //Si el tipo de procesamiento es datacollection

                //Lanzamos el runnable con un delay
                handlerQueue.removeCallbacks(runnableFinalizedQueue);
                // Removing the callback before posting restarts the wait. Events 100 ms apart
                // therefore cause one search, 200 ms after the last of them.
                handlerQueue.postDelayed(runnableFinalizedQueue, DELAY_RESULT_QUEUE);
            }
        }
    }

    private void setStyleFromXmlSkin(View layout) {

        activity.setProgressBarColor((ProgressBar) (loadingLayout.findViewById(R.id.progressBar)));

        int normalColor;
        int disabledColor;

        // A non-empty module colour sets the profile, pressed and disabled colours. Otherwise all
        // three come from outbox colour resources.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            this.profileColor = this.activity.rgbaToColor(xmlSkin.getModuleProfileColor());
            normalColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            this.profileColor = getResources().getColor(R.color.outbox_main_color);
            normalColor = getResources().getColor(R.color.outbox_disabled_color);
            disabledColor = getResources().getColor(R.color.outbox_disabled_color);
        }

        // The search icon uses the skin colour when one is set, and otherwise a default resource.
        int searchBarIconColor = !xmlSkin.getSearchBarIconColor().isEmpty() ? this.activity.rgbaToColor(xmlSkin.getSearchBarIconColor()) : this.activity.getResources().getColor(R.color.product_search_bar_default_icon_color);

        this.activity.setTextViewStyles((ViewGroup) layout, getResources().getColor(R.color.outbox_main_color));

        activity.paintStateListDrawableLeft(searchEditText, getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                this.profileColor,
                this.profileColor,
                searchBarIconColor);

        Drawable searchBarEditText = activity.createDrawableButton(activity.getResources().getColor(android.R.color.transparent), this.profileColor);
        activity.paintStateEditText((layout.findViewById(R.id.outboxesListSearchBarLayout)), searchBarEditText, searchBarEditText);

        searchEditText.setHighlightColor(normalColor);
        searchEditText.setHintTextColor(this.profileColor);

        activity.setEditTextDrawablesColor(searchEditText, this.profileColor);

        newOutboxLayoutStyle(layout);
    }

    private void newOutboxLayoutStyle(View layout) {
        float btn_crn_radius = getResources().getDimension(R.dimen.button_corner_radius);

        float[] cornersAux = {btn_crn_radius, btn_crn_radius, btn_crn_radius, btn_crn_radius, btn_crn_radius, btn_crn_radius,
                btn_crn_radius, btn_crn_radius, btn_crn_radius, btn_crn_radius, btn_crn_radius, btn_crn_radius};

        // Assumes the new-outbox background is a StateListDrawable whose first state is a
        // GradientDrawable. Only that first state is recoloured and rounded.
        GradientDrawable buttonBackground = (GradientDrawable) ((DrawableContainer.DrawableContainerState) ((StateListDrawable) addNewLayout.getBackground()).getConstantState()).getChildren()[0];

        buttonBackground.setColor(this.profileColor);
        // GradientDrawable reads x and y radii for four corners from the first eight entries, so
        // every corner gets the same rounding.
        buttonBackground.setCornerRadii(cornersAux);
    }


    /**
     * Same issue-then-poll pattern as the fetch, without locking the list scroll.
     * deleteOutboxResult ends the wait through setTaskInProgress(false).
     */
    private class DeleteOutboxAsyncTask extends AsyncTask<String, String, String> {

        private static final String LOG_TAG = "DeleteOutboxAsyncTask";

        private OutboxObject outboxObject;

        private volatile boolean taskInProgress;

        GlobalFunctions globalFunctions;

        public DeleteOutboxAsyncTask(MyActivity context, OutboxObject outboxObject) {
            
            this.outboxObject = outboxObject;
            this.globalFunctions = context.getGlobalFunctions();
            taskInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();

            taskInProgress = true;

            //Llamamos a la función de borrado
            String deleteDocOrderME = "ProductViewModule.clicks.docorder.deleteDocOrder(" + this.outboxObject.getId()
                    + ",'brasaRex.resultDeleteOutboxObject');";

            globalFunctions.callJSFunctionNew(deleteDocOrderME);
        }

        @Override
        protected String doInBackground(String... params) {

            while (taskInProgress && !isCancelled()) {
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    LogCp.e(LOG_TAG, "InterruptedException: " + e.getMessage(), e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only hides the loader. The list reload is driven by deleteOutboxResult.
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        /**
         * Hace visible la barra de carga
         */
        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Eliminar el loading
         */
        private void dismissLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }
    }

    /**
     * Implemented by the host. newOutboxEvent hands the new-outbox action to it through
     * executeAsyncTask.
     */
    public interface OutboxesListFragmentListener {
        void executeAsyncTask(Fragment fragment, int code, boolean isUpload);
    }

}
