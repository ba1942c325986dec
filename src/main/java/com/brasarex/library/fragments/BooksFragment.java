/*
 * Lists books in a two-row, horizontally scrolling grid inside a borderless dialog and passes the
 * tapped book to the host listener. Loading works in two halves. GetBooksAsyncTask shows the
 * spinner, asks JavaScript for the books, then polls on a background thread. The polling ends when
 * setBooks, fed by an Otto bus event, clears the task's in-progress flag. Books are requested once
 * the activity is created if the list is still empty; setBooks refills the same list, replays the
 * slide-in animation and toggles the empty view. The bus subscriber lives from onCreate to
 * onDestroy, where any running task is also cancelled.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalFunctions;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Book;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableGridLayoutManager;
import com.brasarex.library.view.adapters.BooksAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BooksFragment extends DialogFragment {

    private static final String LOG_TAG = "BooksFragment";
    /**
     * Serves both as the grid's span count and as the decoration's; in a horizontal grid that is
     * the number of rows.
     */
    private static final int ROWS_NUMBER = 2;

    private BooksFragmentListener listener;
    protected MyActivity myActivity;
    protected XMLSkin xmlSkin;

    private RecyclerView recyclerView;
    private BooksAdapter adapter;
    /**
     * Created once in onCreate and handed to the adapter; setBooks clears and refills this same
     * instance instead of assigning a new one.
     */
    private List<Book> books;

    private LockableGridLayoutManager layoutManager;
    private GridHorizontalSpacingItemDecoration spacingItemDecoration;

    private TextView emptyView;
    private ViewGroup loadingLayout;

    /**
     * Held in a field so the very instance registered on the bus can be unregistered in onDestroy.
     */
    protected Object busEventListener;
    private GetBooksAsyncTask getBooksAsyncTask;

    public interface BooksFragmentListener{
        void goToBook(Book book);
    }

    public static BooksFragment newInstance(XMLSkin xmlSkin){
        BooksFragment fragment = new BooksFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("xmlSkin", xmlSkin );

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Unchecked cast: the activity must be a MyActivity whether or not it is the listener.
        myActivity = (MyActivity) context;

        // When nested, the parent fragment must implement the listener; otherwise the activity
        // must, or attaching throws.
        if (getParentFragment() != null){
            if (getParentFragment() instanceof BooksFragmentListener) {
                listener = (BooksFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + BooksFragmentListener.class.toString());
            }
        }else {
            if (context instanceof  BooksFragmentListener) {
                listener = (BooksFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + BooksFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every GetBooksResult posted on the shared bus reaches setBooks while this fragment is
        // registered.
        busEventListener = new Object() {
            @Subscribe
            public void getBooksResult(Events.GetBooksResult event) {
                setBooks(event.getBooks());
            }
        };
        GlobalState.getBus().register(busEventListener);

        Bundle args = getArguments();
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");

        // Starting empty is what makes onActivityCreated issue the first request.
        books = new ArrayList<>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.books_fragment, null, false);
        Drawable colorDrawable = new ColorDrawable(Color.GRAY);
        // Alpha 20 out of 255 keeps the gray backdrop barely visible.
        colorDrawable.setAlpha(20);
        builder.getWindow().setBackgroundDrawable(colorDrawable);
        builder.getWindow().setContentView(view);
        WindowManager.LayoutParams wlp = builder.getWindow().getAttributes();
        // Uses the same popup size as the chapters dialog, centred, cancelled by an outside tap.
        wlp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        wlp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        wlp.gravity = Gravity.CENTER;
        builder.setCanceledOnTouchOutside(true);
        builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.books_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);
        emptyView = (TextView) view.findViewById(R.id.emptyView);

        // The adapter and the decoration both depend on the views found above, so the lookups must
        // come first.
        initRecyclerView();
        setXmlSkinStyles();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (books.isEmpty()){
            // no books loaded yet, request them
            getBooks();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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

        // Unregistering stops late results from updating the views of a destroyed fragment.
        GlobalState.getBus().unregister(busEventListener);

        if (getBooksAsyncTask != null){
            // Cancelling ends the polling loop, which checks isCancelled; passing true also
            // interrupts a sleeping worker, and the catch lets the loop recheck.
            getBooksAsyncTask.cancel(true);
        }
    }

    protected void initRecyclerView(){
        // Context, int spanCount, int orientation, boolean reverseLayout
        layoutManager = new LockableGridLayoutManager(getContext(), ROWS_NUMBER, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // includeEdge true puts spacing on the outer edges as well; see getItemOffsets for the
        // numbers.
        spacingItemDecoration = new GridHorizontalSpacingItemDecoration(ROWS_NUMBER,
                getContext().getResources().getDimensionPixelSize(R.dimen.books_list_item_spacing),
                true);
        recyclerView.addItemDecoration(spacingItemDecoration);

        adapter = new BooksAdapter(myActivity, this, xmlSkin, books);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((View view, int position, Book book) -> {
            LogCp.d(LOG_TAG, "Click on: " + position);
            // Only the book is handed on; the position is logged.
            listener.goToBook(book);
        });
    }

    private void getBooks() {
        // Only one request is tracked: a running task is cancelled before a new one takes its
        // place.
        if (getBooksAsyncTask != null){
            getBooksAsyncTask.cancel(true);
        }
        getBooksAsyncTask = new GetBooksAsyncTask(myActivity);
        // The thread pool executor keeps this polling loop from blocking other AsyncTasks queued
        // on the default serial executor.
        getBooksAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void setBooks(List<Book> books) {
        // The elements are copied into the fragment's own list, which the adapter was built with.
        this.books.clear();
        this.books.addAll(books);

        adapter.notifyDataSetChanged();
        // The layout animation is scheduled after the data change, so the items slide in on the
        // next layout.
        runLayoutEnterAnimation(recyclerView);

        // Tests the argument, which after addAll holds the same contents as this.books.
        if (books.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }

        // Clearing the flag is what lets doInBackground leave its loop, after which onPostExecute
        // hides the spinner; with no task, the books are still shown.
        if (getBooksAsyncTask != null){
            getBooksAsyncTask.setTaskInProgress(false);
        }
    }

    // --------------------------------------------------------------------------------------------
    //                                      ASYNC TASK
    // --------------------------------------------------------------------------------------------
    // Requests the books through JS and waits until the bus result arrives
    private class GetBooksAsyncTask extends AsyncTask<String, String, String> {

        private final static String LOG_TAG = "GetBooksAsyncTask";

        GlobalFunctions globalFunctions;

        /**
         * Volatile because setBooks writes it on the main thread while doInBackground reads it on
         * the worker thread.
         */
        private volatile boolean taskInProgress;

        public GetBooksAsyncTask(MyActivity myActivity) {
            globalFunctions = myActivity.getGlobalFunctions();

            taskInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread, so the loading layout can be shown here.
            showLoading();

            // Set before the JavaScript call, so a result that clears it during the call is not
            // overwritten back to true.
            taskInProgress = true;
            JSONObject jsonObject = new JSONObject();
            // The empty JSON object is the first argument and the quoted name is passed as the
            // second; the books return through the bus, not through this call.
            globalFunctions.callJSFunctionNew("BookModule.getBooks(" + jsonObject.toString()
                    + ",'brasaRex.resultGetBooks');");
        }

        @Override
        protected String doInBackground(String... params) {
            // Polls every 200 ms until setBooks clears the flag or the task is cancelled; it
            // returns null because the books arrive through the bus.
            while (taskInProgress && !isCancelled()){
                try {
                    LogCp.d(LOG_TAG, "doInBackground");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt from cancel(true) lands here, and the loop condition then sees
                    // isCancelled.
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread only after the loop ends without cancellation; a cancelled
            // task goes to onCancelled instead.
            dismissLoading();
        }

        @Override
        protected void onCancelled() {
            LogCp.d(LOG_TAG, "onCancelled");
            super.onCancelled();
        }

        private void showLoading(){
            loadingLayout.setVisibility(View.VISIBLE);
        }

        private void dismissLoading(){
            loadingLayout.setVisibility(View.GONE);
        }

        public void setTaskInProgress(boolean taskInProgress) {
            this.taskInProgress = taskInProgress;
        }
    }

    // --------------------------------------------------------------------------------------------
    //                                           ANIMATIONS
    // --------------------------------------------------------------------------------------------

    private void runLayoutEnterAnimation(final RecyclerView mRecyclerView) {
        // The layout animation is loaded and set on every call, so each refresh replays the slide
        // from the right.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(mRecyclerView.getContext(), R.anim.slide_from_right_animation_layout);
        mRecyclerView.setLayoutAnimation(animation);
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.scheduleLayoutAnimation();
    }

    // --------------------------------------------------------------------------------------------
    //                        ITEM DECORATION (custom spacing between grid)
    // --------------------------------------------------------------------------------------------

    public class GridHorizontalSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridHorizontalSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge){
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Worked example with 2 rows and 10 px spacing, includeEdge true. Position 0 is row 0
            // and gets top 10, bottom 5, left 10, right 10. Position 1 is row 1 and gets top 5,
            // bottom 10. The gap between rows then adds up to 10, the same as the outer edges.
            int position = parent.getChildAdapterPosition(view); // item position
            // This is the row only while each item spans one cell, because a horizontal grid fills
            // the rows of one column before moving to the next.
            int gridPosition = (position) % spanCount; // item row

            if (includeEdge) {
                outRect.top = spacing - gridPosition * spacing / spanCount; // item top
                outRect.bottom = (gridPosition + 1) * spacing / spanCount; // item bottom

                // The first spanCount positions form the first column, the only one given a left
                // margin here.
                if (position < spanCount) { // left edge
                    outRect.left = spacing;
                }

                outRect.right = spacing; // right
            } else {
                // Without edges, the same example gives position 0 top 0, bottom 5 and position 1
                // top 5, bottom 0; only columns after the first get a left gap.
                outRect.top = gridPosition * spacing / spanCount; // item top
                outRect.bottom = spacing - (gridPosition + 1) * spacing / spanCount; // item bottom

                if (position >= spanCount) {
                    outRect.left = spacing; // item left
                }
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    //                                             STYLES
    // --------------------------------------------------------------------------------------------

    private void setXmlSkinStyles(){
        // ProgressBar loading
        ProgressBar progressBar = (ProgressBar) loadingLayout.findViewById(R.id.progressBar);
        // The activity applies the progress bar colour and the empty-view font; the font is given
        // as an asset path.
        myActivity.setProgressBarColor(progressBar);

        // emptyView
        myActivity.setProfileFontFamily(emptyView, "fonts/sf-ui-display-regular-webfont.ttf");

    }
}
