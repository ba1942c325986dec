/*
 * Shows the items of the current outbox in a paged RecyclerView inside a dialog, and lets the user
 * delete one item, delete all items or open tracking info. The fragment loads and deletes nothing
 * itself: it asks an OutboxListFragmentListener, taken from the parent fragment or else the host
 * activity, and its public methods such as addListElements, setTotalOutboxItemsCount,
 * resultDeleteOutboxItem and deleteAllOutboxItems take the results. The item list belongs to the
 * OutboxObject returned by the listener; loads, deletes and clears mutate that list and then
 * refresh the adapter. currentPage and isPagination decide whether incoming items are a further
 * page or a fresh list.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.OutboxItem;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.model.PortfolioTrackingInfo;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.OutboxListFragmentAdapter;

import java.util.List;

public class OutboxListFragment extends DialogFragment implements View.OnClickListener, OutboxListFragmentAdapter.OutboxListFragmentAdapterListener,
        PortfolioTrackingInfoFragment.PortfolioTrackingInfoFragmentListener {

    private static final String LOG_TAG = "OutboxListFragment";

    private MyActivity activity;
    /**
     * Arguments key for the list mode; a value of 1 hides the search bar header with its date and
     * author in initListsHeader.
     */
    public static final String INTENT_EXTRA_LIST_VIEW_TYPE = "listViewType";

    // Globale elements
    private int viewType;
    private XMLSkin xmlSkin;
    private TextView emptyListText;
    private RelativeLayout loadingLayout;
    private RecyclerView listView;
    private OutboxListFragmentAdapter listAdapter;
    private LockableScrollLinearLayoutManager layoutManager;
    private DividerItemDecoration itemDecoration;
    private OutboxObject outboxObject;

    // Pagination
    private int totalOutboxItemsCount;
    /**
     * True only between paginate and the next addListElements call, which then appends quietly
     * instead of refreshing the empty view and replaying the enter animation.
     */
    private boolean isPagination;
    /**
     * Zero-based page index: reset to 0 on attach and by clearData, advanced by one in paginate.
     */
    private int currentPage;

    private PortfolioTrackingInfoFragment portfolioTrackingInfoFragment;
    private OutboxListFragmentListener listener;
    /**
     * Item passed to showTrackingInfo, kept so it can be read back through
     * getOutboxItemToTrackInfo.
     */
    private OutboxItem outboxItemToTrackInfo;
    /**
     * Item whose delete was requested from the adapter; resultDeleteOutboxItem uses it to pick the
     * refresh flags and to remove the row, so it must be set before that result is applied.
     */
    private OutboxItem outboxItemToDelete;

    /**
     * Computed in setXmlSkinStyles and read by setButtonStyle, so the skin styling has to set them
     * before any button is styled.
     */
    private int profileColor;
    private int disabledColor;
    private Button deleteAllLinesButton;

    public interface OutboxListFragmentListener {

        /**
         * methodName names the request to run for the given fragment; this class passes only
         * "getOutboxItems".
         */
        void outboxExecuteAsyncTask(Fragment fragment, String methodName);

        void deleteOutboxItem(long itemNum);

        void deleteAllOutboxItems();

        OutboxObject getOutboxObject();

        void cancelButton();

        void showTrackingInfo(Fragment fragment, OutboxItem elem);
    }

    //use this constructor
    public static OutboxListFragment newInstance(XMLSkin xmlSkin, int viewType) {
        OutboxListFragment fragment = new OutboxListFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putInt(INTENT_EXTRA_LIST_VIEW_TYPE, viewType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        // A parent fragment takes precedence over the activity as listener; whichever is chosen
        // must implement OutboxListFragmentListener or attaching fails with ClassCastException.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof OutboxListFragmentListener) {
                listener = (OutboxListFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement "
                        + OutboxListFragmentListener.class.toString());
            }
        } else {
            if (context instanceof OutboxListFragmentListener) {
                listener = (OutboxListFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement "
                        + OutboxListFragmentListener.class.toString());
            }
        }
        //set starting page
        currentPage = 0;

        // Each attach starts again from the first page with no pagination pending.
        isPagination = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getting extras
        Bundle args = getArguments();
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        viewType = args.getInt(INTENT_EXTRA_LIST_VIEW_TYPE);

        // The outbox comes from the listener, not from the arguments, so onAttach must have set
        // the listener before this runs.
        outboxObject = listener.getOutboxObject();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View rootView = inflater.inflate(R.layout.outbox_list_fragment, null, false);
        // Same faint gray window as the other popups: alpha 20 of 255 on the background, fixed
        // width and height from dimension resources, and closing on an outside touch.
        ColorDrawable buttonDrawable = new ColorDrawable(Color.GRAY);
        buttonDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(buttonDrawable);
        dialog.getWindow().setContentView(rootView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        lp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // inflate layout
        final View v = inflater.inflate(R.layout.outbox_list_fragment, container, false);

        emptyListText = v.findViewById(R.id.emptyView);

        loadingLayout = v.findViewById(R.id.loadingLayout);

        // initialize header elements
        initListsHeader((ViewGroup) v);

        listView = v.findViewById(R.id.outboxListView);

        // set adapter for product/referze listView
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        // Using DividerItemDecoration.
        itemDecoration = new DividerItemDecoration(getContext(), 1);
        listView.addItemDecoration(itemDecoration);

        // The adapter is built from outboxObject.getItems(); the rest of the class changes that
        // list and then calls notifyDataSetChanged or remove on the adapter.
        listAdapter = new OutboxListFragmentAdapter(activity, xmlSkin, outboxObject.getItems(), viewType, this);

        // init listviews
        initListView();

        // initialize empty view (if needed)
        setEmptyView();

        // Must follow initListView, which attaches the adapter that runLayoutEnterAnimation reads
        // through rv.getAdapter().
        runLayoutEnterAnimation(listView, itemDecoration);

        // A missing or closed outbox makes the list read-only: the delete-all button is hidden and
        // the adapter is disabled.
        if (outboxObject == null || !outboxObject.isOpen()) {
            disableAllViews();
        }

        // set styles by xmlSkin
        setXmlSkinStyles(v);

        // return view
        return v;
    }

    // Set empty view elements to display in case of empty listView
    private void setEmptyView() {
        // Delete-all shows only for an enabled adapter with at least one item, so disableAllViews
        // stays in effect after later refreshes; the empty text shows only at zero items.
        deleteAllLinesButton.setVisibility(listAdapter != null && !listAdapter.isDisabled() && outboxObject.getItems().size() > 0 ? View.VISIBLE : View.GONE);
        emptyListText.setVisibility(outboxObject.getItems().size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
        }

        // load list items
        if (outboxObject.getItems().isEmpty()) {
            // Loads only when the list is empty; if the outbox already holds items, for example
            // after recreation, they are shown as they are without a new request.
            LogCp.d(LOG_TAG, "List is null, getting outbox items...");
            getOutboxItems();
        } else {
            // nothing to do
            LogCp.d(LOG_TAG, "List has elements, nothing to do");
        }
    }

    public void getOutboxItems() {
        LogCp.d(LOG_TAG, "List type: getOutboxItems");
        // clearData first empties the list and resets page and pagination flag, so the request
        // starts again from page 0.
        clearData();
        listener.outboxExecuteAsyncTask(this, "getOutboxItems");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeButton) {
            closeEvent();
        }
    }

    private void closeEvent() {
        // Only a fragment shown as a dialog can be dismissed; when embedded the close action only
        // logs.
        if (getDialog() != null) {
            LogCp.d(LOG_TAG, "Back for dialog");
            dismiss();
        } else {
            LogCp.d(LOG_TAG, "Back for embedded");
        }
    }
    /**
     * Also the only place deleteAllLinesButton is assigned, so onCreateView calls this before
     * setEmptyView and setXmlSkinStyles, which both use the button.
     */
    private void initListsHeader(ViewGroup v) {
        deleteAllLinesButton = v.findViewById(R.id.deleteAllLines);
        if (viewType == 1) {
            v.findViewById(R.id.outboxSearchBarLayout).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.outboxSearchBarLayout).setVisibility(View.VISIBLE);

            // A sent date of 0 counts as not sent and shows a dash, as does a null outbox.
            if (outboxObject != null && outboxObject.getSentDate() != 0) {
                ((TextView) v.findViewById(R.id.outboxDate)).setText(AppUtils.timestampToStringDate(outboxObject.getSentDate()));
            } else {
                ((TextView) v.findViewById(R.id.outboxDate)).setText("-");
            }

            // For a closed or null outbox the author row is hidden and the delete-all button gets
            // no click listener.
            if (outboxObject == null || !outboxObject.isOpen()) {
                v.findViewById(R.id.outboxAuthorLayout).setVisibility(View.GONE);
            } else {
                ((TextView) v.findViewById(R.id.outboxAuthor)).setText(AppUtils.getUserName(getContext()));

                deleteAllLinesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.deleteAllOutboxItems();
                    }
                });
            }
        }
    }

    // Initialize list view display and interaction
    private void initListView() {

        // Init adapter listener
        listAdapter.setOnItemClickListener(new OutboxListFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj) {
                LogCp.d(LOG_TAG, "Click list position: " + obj.toString());
                // Clicking a row requests deletion of that item; it is remembered here because the
                // row removal and refresh flags are applied later in resultDeleteOutboxItem.
                outboxItemToDelete = ((OutboxItem) obj);
                listener.deleteOutboxItem(outboxItemToDelete.getId());
            }
        });

        // Remove eventually previous onScrollListeners
        listView.clearOnScrollListeners();

        // List onScrollListener
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The end check holds when the last adapter position is on screen: first visible
                // 15 plus 5 children equals 20 items. With totalOutboxItemsCount 45 only 20 are
                // loaded, so scrolling stops and page 1 is requested; with a total of 20 or less
                // nothing happens.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItem = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();

                //condition to check if the list has reached the end for pagination
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    //check if pagination was already executed
                    if (!checkPaginationFinished(outboxObject.getItems(), totalOutboxItemsCount)) {
                        //if there are more items to download then we suspend the scrolling until recyclerview is populated with the new elements
                        recyclerView.stopScroll();
                        paginate();
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        listView.setAdapter(listAdapter);
    }

    /**
     * Hides the keyboard from the given text view, then clears all data and requests page 0 again;
     * the text itself is only logged in this method.
     */
    private void performSearch(TextView v) {
        AppUtils.hideSoftKeyboard(v, getContext());
        clearData();
        LogCp.d(LOG_TAG, "Searching for: " + v.getText().toString());
        LogCp.d(LOG_TAG, "List type: getOutboxItems");
        // Get elements
        listener.outboxExecuteAsyncTask(OutboxListFragment.this, "getOutboxItems");
    }

    /**
     * Sets isPagination before the request so that addListElements appends the page without
     * replaying the enter animation.
     */
    private void paginate() {
        // Get elements
        isPagination = true;
        currentPage++;
        listener.outboxExecuteAsyncTask(this, "getOutboxItems");
    }

    /**
     * totalOutboxItemsCount stays 0 until setTotalOutboxItemsCount is called, so before that any
     * list size counts as finished and scrolling never paginates.
     */
    private boolean checkPaginationFinished(List<OutboxItem> outboxItems, int total) {
        // Finished once the loaded count reaches or passes the total.
        return outboxItems.size() >= total;
    }

    // Clear listView data
    private void clearData() {
        // Mutates the outbox's own list in place, then updates the empty view so the empty text
        // appears and delete-all is hidden.
        outboxObject.getItems().clear();
        currentPage = 0;
        isPagination = false;
        setEmptyView();
    }

    @Override
    public void showTrackingInfo(OutboxItem elem) {
        // Kept so getOutboxItemToTrackInfo can return it; resultGetPortfolioTrackingInfo then
        // shows the details through the child fragment manager, nested in this dialog.
        outboxItemToTrackInfo = elem;
        listener.showTrackingInfo(OutboxListFragment.this, elem);
    }

    public void resultGetPortfolioTrackingInfo(PortfolioTrackingInfo portfolioTrackingInfo) {
        portfolioTrackingInfoFragment = PortfolioTrackingInfoFragment.Companion.newInstance(portfolioTrackingInfo, outboxObject);
        portfolioTrackingInfoFragment.show(getChildFragmentManager(), "portfolioTrackingInfoFragment");
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public OutboxItem getOutboxItemToTrackInfo() {
        return outboxItemToTrackInfo;
    }

    public long getOutboxObjectId() {
        return outboxObject.getId();
    }

    public void showLoading() {
        LogCp.d(LOG_TAG, "showing loading animation");
        // Shows the overlay and, through setEnabled and the lockable manager's
        // setScrollEnabled(false), holds the list still until dismissLoading turns both back on.
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        layoutManager.setScrollEnabled(false);
    }

    public void dismissLoading() {
        LogCp.d(LOG_TAG, "dismissing loading animation");
        loadingLayout.setVisibility(View.GONE);
        listView.setEnabled(true);
        layoutManager.setScrollEnabled(true);
    }

    public void resultDeleteOutboxItem() {
        // Primary and reference product items raise the shared products-list refresh flag plus the
        // matching product view flag; other types raise none.
        if (outboxItemToDelete.getTypeId() == OutboxItem.TYPE_ID_OUTBOX_ITEM_PRODUCT_PRIMARY) {
            activity.getGlobalState().setRefreshProductsList(true);
            activity.getGlobalState().setRefreshProductViewPrimary(true);
        } else if (outboxItemToDelete.getTypeId() == OutboxItem.TYPE_ID_OUTBOX_ITEM_PRODUCT_REFERENCE) {
            activity.getGlobalState().setRefreshProductsList(true);
            activity.getGlobalState().setRefreshProductViewReference(true);
        }

        // Removes the row through the adapter, then rechecks the empty view so delete-all hides
        // and the empty text shows when the last item goes.
        listAdapter.remove(outboxItemToDelete);
        setEmptyView();
    }

    // Add new elements to the list
    public void addListElements(List<BrasaRexObject> items) {
        for (BrasaRexObject item : items) {
            // Every item must be an OutboxItem; the cast throws ClassCastException otherwise.
            outboxObject.getItems().add((OutboxItem) item);
        }
        listAdapter.notifyDataSetChanged();
        // A first or refreshed load shows the empty state and replays the entry animation; a page
        // load just clears the flag set by paginate.
        if (!isPagination) {
            setEmptyView();
            runLayoutEnterAnimation(listView, itemDecoration);
        } else {
            isPagination = false;
        }
    }

    private void runLayoutEnterAnimation(final RecyclerView rv, DividerItemDecoration itemDecoration) {
        final Context context = rv.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);

        rv.setLayoutAnimation(controller);
        // The layout animation plays on the next layout pass, which notifyDataSetChanged and
        // scheduleLayoutAnimation trigger.
        rv.getAdapter().notifyDataSetChanged();
        rv.scheduleLayoutAnimation();
        // The divider decoration is absent only while the entry animation runs; onAnimationEnd
        // adds the same instance back.
        rv.removeItemDecoration(itemDecoration);
        rv.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                rv.addItemDecoration(itemDecoration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setTotalOutboxItemsCount(int totalOutboxItemsCount) {
        this.totalOutboxItemsCount = totalOutboxItemsCount;
    }

    public void deleteAllOutboxItems() {
        // Collects refresh flags for every type present before clearing, since clearData empties
        // the list this loop reads.
        for (OutboxItem item : outboxObject.getItems()) {
            if (item.getTypeId() == OutboxItem.TYPE_ID_OUTBOX_ITEM_PRODUCT_PRIMARY) {
                activity.getGlobalState().setRefreshProductsList(true);
                activity.getGlobalState().setRefreshProductViewPrimary(true);
            } else if (item.getTypeId() == OutboxItem.TYPE_ID_OUTBOX_ITEM_PRODUCT_REFERENCE) {
                activity.getGlobalState().setRefreshProductsList(true);
                activity.getGlobalState().setRefreshProductViewReference(true);
            }
        }
        clearData();
        listAdapter.notifyDataSetChanged();
    }

    public void disableAllViews() {
        deleteAllLinesButton.setVisibility(View.GONE);
        // Disabling the adapter also keeps setEmptyView from showing delete-all again later.
        listAdapter.disableViews(true);
        listAdapter.notifyDataSetChanged();
    }

    // Set xmlSkin styles on fragment layout elements
    private void setXmlSkinStyles(View v) {
        //progress bar color style
        ProgressBar progressBar = loadingLayout.findViewById(R.id.progressBar);
        activity.setProgressBarColor(progressBar);
        // Colors
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            // A non-empty skin color sets both fields; otherwise the outbox resource colors are
            // used, unlike the client colors in the info dialog.
            profileColor  = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.outbox_main_color);
            disabledColor = getResources().getColor(R.color.outbox_disabled_color);
        }
        // Textviews font and colors
        ((MyActivity) getActivity()).setTextViewStyles((ViewGroup) v, getResources().getColor(R.color.outbox_main_color));

        // Runs after the two color fields are set above, since setButtonStyle reads them.
        setButtonStyle(deleteAllLinesButton);
    }

    /**
     * Same four-slot pattern as the info dialog's close button: transparent or profile first
     * colors, profile or disabled second colors, and profile, white, profile, disabled as text
     * colors.
     */
    private void setButtonStyle(Button button) {
        //button styles
        button.setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(profileColor, profileColor),
                activity.createDrawableButton(getResources().getColor(android.R.color.transparent), disabledColor)
        ));
        button.setTextColor(activity.setColorListState(profileColor, getResources().getColor(R.color.white), profileColor, disabledColor));
    }
}
