/*
 * Shows a paged, searchable list of notifications, either as a bottom-left dialog or embedded in a
 * parent, and leaves all data loading to a host listener (the parent fragment if there is one,
 * otherwise the activity). A search or refresh goes through performSearch, which resets to page 0
 * and starts NotificationsAsyncTask. That task shows the loading overlay, asks the listener for a
 * page, then waits on a background thread until the host pushes results back through loadList,
 * which sets isAsyncTaskFinished and lets the task hide the overlay. Scrolling to the bottom calls
 * paginate, which sets isPagination so that loadList appends rather than replaces. Read-state
 * changes go to the listener, and the server sync that follows them is debounced through a shared
 * Handler.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Note;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.Animations;
import com.brasarex.library.view.adapters.GenericListAdapter;
import com.brasarex.library.view.adapters.NotificationsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends DialogFragment implements View.OnClickListener {
    private static final String LOG_TAG = "NotificationsFragment";

    /**
     * Number of notifications requested per page; the listener receives currentPage * 50 as its
     * first argument, so page 2 asks for 50 items starting at 100.
     */
    private static final int NOTIFICATIONS_PAGE_SIZE = 50;
    /**
     * Debounce delay in milliseconds before the server sync runs after the last read-state change.
     */
    private static final int DELAY_TO_SERVER = 1000;

    /**
     * Bundle key shared by newInstance and onCreate for the serialized skin.
     */
    private static final String INTENT_EXTRA_XML_SKIN = "xmlSkin";

    /**
     * Kept in fields so setNotificationRead can remove the pending runnable before posting it
     * again; that is what gives the debounce.
     */
    private Handler handlerToServer;
    private Runnable runnableToServer;

    private NotificationsListener listener;

    private ListView listView;
    private RelativeLayout loadingView;

    private GenericListAdapter listAdapter;

    /**
     * Set by paginate and cleared by loadList; it tells loadList whether to append the incoming
     * page or replace the list.
     */
    private boolean isPagination;
    /**
     * Reset to false in loadList on every new list; while true, the scroll listener never calls
     * paginate.
     */
    private boolean blockPagination;
    /**
     * Server-side total pushed in by the host through setTotalResults; paginate stops once the
     * loaded count equals it.
     */
    private int totalResults;
    /**
     * Zero-based page index, reset to 0 by performSearch and loadList and incremented only in
     * paginate.
     */
    private int currentPage;

    /**
     * Backing list shared with the adapter; loadList mutates it in place with clear and addAll,
     * and onCreateView creates it only once, so it outlives view recreation.
     */
    private List<BrasaRexObject> listElements;

    private XMLSkin xmlSkin;

    private MyActivity myActivity;

    /**
     * Passes the skin through the arguments bundle so it survives fragment recreation; onCreate
     * reads it back.
     */
    public static NotificationsFragment newInstance(XMLSkin xmlSkin) {
        NotificationsFragment fragment = new NotificationsFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_EXTRA_XML_SKIN, xmlSkin);

        fragment.setArguments(bundle);

        return fragment;
    }

    public interface NotificationsListener {
        void closeNotifications();

        void getNotifications(int page, int size);

        void refreshNotifications();

        void setNotificationRead(Note note);

        void canviarFont(TextView tv, String tipusFont);
    }

    /**
     * The parent fragment takes priority over the activity as listener, and either one must
     * implement NotificationsListener or a ClassCastException is thrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Check the parent to check casting correctly
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof NotificationsListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + NotificationsListener.class.toString());
            }

            listener = (NotificationsListener) getParentFragment();
        } else {
            if (!(context instanceof NotificationsListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + NotificationsListener.class.toString());
            }

            listener = (NotificationsListener) context;
        }

        // Cast even when the listener is the parent fragment, because the server sync and the
        // progress-bar colouring go through MyActivity; a host activity of any other type throws
        // here.
        myActivity = (MyActivity) context;

        // Set null first - To check if the skin comes from arguments
        xmlSkin =  null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            LogCp.d(LOG_TAG, "Getting skin from arguments...");

            if (bundle.containsKey(INTENT_EXTRA_XML_SKIN)) {
                LogCp.d(LOG_TAG, "Entering WITH Skin!");
                xmlSkin = (XMLSkin) bundle.getSerializable(INTENT_EXTRA_XML_SKIN);
            } else {
                LogCp.w(LOG_TAG, "Entering WITHOUT Skin!");
            }
        } else {
            // Normal Fragment
            LogCp.w(LOG_TAG, "Entering Fragment without arguments!");
        }

        // Create the handler here to send the read states to the server
        handlerToServer = new Handler();
        // Built once per onCreate so the same instance can be cancelled and reposted by
        // setNotificationRead.
        runnableToServer = () -> {
            myActivity.performToServer("webservice.sincro.toServer(false, false);", false);
        };
    }

    /**
     * Uses a translucent grey background (alpha 20 of 255) and dimension-resource sizing, anchored
     * bottom-left; touching outside cancels the dialog, which ends in onDismiss.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog dialog = new Dialog(getActivity(), R.style.NotificationsDialogStyle);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.notifications_fragment, null, false);

        Drawable colorDrawable = new ColorDrawable(Color.GRAY);
        colorDrawable.setAlpha(20);

        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(dialogView);

        // Set the size
        WindowManager.LayoutParams lpWindow = dialog.getWindow().getAttributes();

        lpWindow.width = getResources().getDimensionPixelSize(R.dimen.notifications_fragment_width);
        lpWindow.height = getResources().getDimensionPixelSize(R.dimen.notifications_fragment_height);

        lpWindow.gravity = Gravity.BOTTOM | Gravity.LEFT;

        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notifications_fragment, container, false);

        loadingView = rootView.findViewById(R.id.loadingLayout);

        // Close
        rootView.findViewById(R.id.closeButton).setOnClickListener(this);

        // Refresh
        rootView.findViewById(R.id.refreshButton).setOnClickListener(this);

        // Buscar
        rootView.findViewById(R.id.searchTextView).setOnClickListener(this);

        // Edit Text Buscar
        EditText et = rootView.findViewById(R.id.searchEditText);
        // Typing only filters the items already loaded, through the adapter's filter; no request
        // reaches the listener until a search action.
        et.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchValueChanged(s);
            }
        });
        // The keyboard's search action and the search button both run the same full reload.
        et.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });
        // Reacts only to ACTION_UP, so one Enter press triggers one search instead of one on
        // key-down and another on key-up.
        et.setOnKeyListener((v, keyCode, event) -> {
            // If the event is ACTION_UP && KEYCODE_ENTER
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                performSearch();
                return true;
            }
            return false;
        });

        // Null only on the first view creation; later views reuse the loaded list.
        if (listElements == null) {
            listElements = new ArrayList<>();
        }

        listAdapter = new NotificationsListAdapter(getActivity(), this, listElements, xmlSkin);

        listView = rootView.findViewById(R.id.notificationsListView);
        Animations.setListViewStepsAnimation(listView);

        listView.setEmptyView(rootView.findViewById(R.id.emptyListView));
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {

        });
        // onScroll sets completed when the last row is visible, for example first 40 plus 10
        // visible equals total 50. Pagination fires only when scrolling then settles to idle with
        // that flag set, and clearing the flag first means one stop loads one page.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentVisibleItemCount;
            private int currentScrollState;
            private boolean completed = false;

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentVisibleItemCount = visibleItemCount;

                // When the last item is reached, refresh list
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    completed = true;
                    LogCp.d(LOG_TAG, "Scroll COMPLETED!...");
                } else {
                    completed = false;
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;

                // Check if scroll is stopped and completed
                if (this.isScrollStopped() && completed && !blockPagination) {
                    LogCp.d(LOG_TAG, "Scroll stopped & completed!...");

                    completed = false;
                    paginate();
                }
            }

            // Requiring visible rows keeps a list that has not been laid out, or is empty, from
            // triggering pagination.
            private boolean isScrollStopped() {
                return this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE;
            }
        });

        // If embedded, the close button is hidden
        if (getDialog() == null) {
            rootView.findViewById(R.id.closeButton).setVisibility(View.GONE);
        }

        // Set the styles from skin
        setStyleFromXmlSkin(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs on a fresh start, and again on recreation from saved state because
        // the list itself is not saved.
        if (savedInstanceState == null || listElements.isEmpty()) {
            // Perform the first search load
            performSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The listener is told to close before the superclass finishes dismissing the dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.closeNotifications();
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        int idView = v.getId();

        if (idView == R.id.searchTextView) {
            performSearch();
        } else if (idView == R.id.closeButton) {
            closeEvent();
        } else if (idView == R.id.refreshButton) {
            refreshEvent();
        }
    }

    /**
     * Returns early when the loaded count equals totalResults; otherwise moves to the next page
     * and reuses the same task path as a search.
     */
    private void paginate() {
        // Check if all the elements are loaded from server
        if (checkPaginationFinished(listElements, totalResults)) {
            LogCp.d(LOG_TAG, "All elements loaded - pagination cancelled");
            return;
        }

        isPagination = true;
        ++currentPage;

        LogCp.d(LOG_TAG, "Performing pagination!");

        getNotifications();
    }

    // First request
    NotificationsAsyncTask notificationsAsyncTask;

    /**
     * Runs on THREAD_POOL_EXECUTOR so that the polling doInBackground does not hold AsyncTask's
     * default serial executor.
     */
    private void getNotifications() {
        notificationsAsyncTask = new NotificationsAsyncTask();
        notificationsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Volatile because it is written on the main thread (onPreExecute, loadList) and read by the
     * background polling loop.
     */
    volatile boolean isAsyncTaskFinished;

    private class NotificationsAsyncTask extends AsyncTask<String, Void, Boolean> {

        public NotificationsAsyncTask() {

        }

        /**
         * Runs on the main thread before doInBackground, so the flag is reset before the request
         * goes out; if the listener calls loadList synchronously inside getNotifications, the flag
         * is already true and the polling loop exits at once.
         */
        @Override
        protected void onPreExecute() {
            isAsyncTaskFinished = false;

            LogCp.d(LOG_TAG, "NotificationsAsyncTask - Showing loading layout");
            showLoading();

            // Request the current page of notifications from the listener
            int page = getCurrentPage();
            int pageSize = NOTIFICATIONS_PAGE_SIZE;

            // Sends an item offset and a size, for example currentPage 3 gives
            // getNotifications(150, 50).
            listener.getNotifications(page * pageSize, pageSize);
        }

        /**
         * Sleeps in 200 ms steps until loadList sets the flag, and returns false if interrupted;
         * the overlay stays visible until one of these happens.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // Poll the Fragment to check if this is finished
            while (!isAsyncTaskFinished) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return true;
        }

        /**
         * Runs on the main thread once polling ends and hides the overlay shown in onPreExecute.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            LogCp.d(LOG_TAG, "NotificationsAsyncTask - Dismissing loading layout");

            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            LogCp.d(LOG_TAG, "NotificationsAsyncTask - cancelled!");
            dismissLoading();
        }
    }

    /**
     * Exact equality, for example 100 loaded of 100 total means finished.
     */
    private boolean checkPaginationFinished(List<BrasaRexObject> listElements, int totalResults) {
        return listElements.size() == totalResults;
    }

    /**
     * Entry point for the host to deliver one page of results in answer to a listener
     * getNotifications request.
     */
    public void loadList(List<BrasaRexObject> listElements) {
        // clears data if it's a new search
        LogCp.d(LOG_TAG, "Setting " + listElements.size() + " elements");

        // A non-pagination result (a search or refresh) replaces the list and reopens pagination;
        // a pagination result only clears the flag that paginate set.
        if (!isPagination) {
            LogCp.d(LOG_TAG, "Loading new list...");
            currentPage = 0;

            // Unblock pagination again
            blockPagination = false;

            // Clear the elements and data set if it's not pagination
            this.listElements.clear();

            // Start the adapter animation only if it's a new list
            listView.startLayoutAnimation();
        } else {
            LogCp.d(LOG_TAG, "Loading pagination...");
            isPagination = false;
        }

        // Appended to the shared list, so the adapter sees the change once notified.
        this.listElements.addAll(listElements);
        listAdapter.notifyDataSetChanged();

        // Only logs the counts.
        refreshResultsCount(this.listElements.size(), totalResults);

        // Set last, after the list is updated, so the waiting task hides the overlay only once the
        // new data is in place.
        isAsyncTaskFinished = true;
    }

    private void refreshResultsCount(int pageResults, int totalResults) {
        LogCp.d(LOG_TAG, "List page results: " + pageResults);
        LogCp.d(LOG_TAG, "List total results: " + totalResults);
    }

    /**
     * Called for every full reload: the first load, a search, and a successful refresh.
     */
    public void performSearch() {
        // Restarts at offset 0; loadList then treats the result as a new list.
        currentPage = 0;
        isPagination = false;

        AppUtils.hideSoftKeyboard(getView(), getActivity());

        getNotifications();
    }

    private void searchValueChanged(CharSequence s) {
        listAdapter.getFilter().filter(s);
    }

    /**
     * Only dismisses in dialog mode; when embedded it only logs.
     */
    private void closeEvent() {
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, "Back for dialog");
            dismiss();
        } else {
            LogCp.d(LOG_TAG, "Back for embedded");
            // NO Dialog - Embedded
        }
    }

    /**
     * Does nothing without a connection. Otherwise the overlay shown here is hidden by
     * refreshNotificationsFinished, through performSearch's task on success or directly on
     * failure.
     */
    public void refreshEvent() {
        LogCp.d(LOG_TAG, "Refresh Notifications");

        if (AppUtils.checkConnection(getActivity())) {
            showLoading();
            listener.refreshNotifications();
        }
    }

    public void refreshNotificationsFinished(boolean success) {
        if (success) {
            LogCp.d(LOG_TAG, "Refresh Notifications SUCCESS- reloading list");
            performSearch();
        } else {
            LogCp.d(LOG_TAG, "Refresh Notifications FAILED - showing message");

            // Skips the toast if the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                // Show the toast with error message
                Toast.makeText(getActivity(), R.string.notifications_refresh_error, Toast.LENGTH_LONG).show();
            }

            dismissLoading();
        }
    }

    public void changeFontFamily(TextView v, String fontFamily) {
        listener.canviarFont(v, fontFamily);
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void showLoading() {
        LogCp.d(LOG_TAG, "Showing loading");

        loadingView.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
    }

    public void dismissLoading() {
        LogCp.d(LOG_TAG, "Dismissing loading");

        loadingView.setVisibility(View.GONE);
        listView.setEnabled(true);
    }

    /**
     * Toggles the read state, so a read note becomes unread and the reverse.
     */
    public void notificationReadEvent(Note note) {
        note.setRead(!note.isRead());
        setNotificationRead(note);
    }

    /**
     * Only marks a note as read; an already read note triggers no listener call and no server
     * sync.
     */
    public void notificationReadTrueEvent(Note note) {
        if (note.isRead()) {
            LogCp.d(LOG_TAG, "Note already read, do nothing");
            // Do not perform anything - Already read
        } else {
            note.setRead(true);
            setNotificationRead(note);
        }
    }

    /**
     * Each call cancels the pending sync and schedules it again, so three changes within a second
     * produce a single performToServer call 1000 ms after the last one. The adapter redraw runs
     * 100 ms later on its own Handler.
     */
    private void setNotificationRead(Note note) {
        // Notify the listener
        listener.setNotificationRead(note);

        // Reset the postDelay
        handlerToServer.removeCallbacks(runnableToServer);
        // Post the launch to server again
        handlerToServer.postDelayed(runnableToServer, DELAY_TO_SERVER);

        // Change the layout after a delay
        new Handler().postDelayed(() -> {
            // Reload the layout to refresh the state
            listAdapter.notifyDataSetChanged();
        }, 100);
    }

    private void setStyleFromXmlSkin(View v) {
        // Progress dialog
        this.myActivity.setProgressBarColor((ProgressBar)this.loadingView.findViewById(R.id.progressBar));

        // Change the fonts
        if (!xmlSkin.getDefaultFontFamily().isEmpty()) {
            // Fragment main
            TextView headerTextView = v.findViewById(R.id.notificationsHeaderTextView);
            // Fonts are applied only when the skin names a non-empty default family; otherwise the
            // layout's fonts stay.
            listener.canviarFont(headerTextView, xmlSkin.getDefaultFontFamily());

            // Empty list textView
            TextView emptyListView = v.findViewById(R.id.emptyListView);
            listener.canviarFont(emptyListView, xmlSkin.getDefaultFontFamily());
        }
    }
}
