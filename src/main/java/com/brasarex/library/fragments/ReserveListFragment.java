/*
 * Shows a client's reserves as a list inside a centered popup and lets the user confirm, remove or
 * cancel each one. Loading is delegated: performSearch asks the listener (the parent fragment if
 * there is one, otherwise the host activity) to run the "getReserve" task. Results are fed back in
 * from outside through the public methods addListElements, setTotalSearchResults, updateOrderLine,
 * resultCancelReserve and updateProductUnitsFailed. The adapter reports taps through
 * setProductUnits and cancelReserve. These confirm with a popup and then either call
 * MyActivity.updateProductUnits or call a JavaScript function, passing the name of the callback
 * that reports the result. listElements is the same list instance the adapter holds, so each
 * change to it is followed by an adapter notification.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrderDetail;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.ReserveListFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display reserve
 */
public class ReserveListFragment extends DialogFragment implements ReserveListFragmentAdapter.ReserveListFragmentAdapterListener
{
    private static final String LOG_TAG = "ReserveListFragment";

    private XMLSkin xmlSkin;
    private ClientObject client;
    /**
     * Total number of reserves for the search, set through setTotalSearchResults and compared with
     * the loaded count when the list is scrolled to its end.
     */
    private int totalSearchResults;
    /**
     * Read from the arguments and passed to the adapter when the list is built.
     */
    private boolean orderIsOpen;
    private MyActivity myActivity;

    // Pagination data
    private boolean isPagination;
    /**
     * Starts at 0 and is raised by one in paginate before each further "getReserve" request;
     * outside callers read it through getCurrentPage.
     */
    private int currentPage;

    // --- Views ---
    private RecyclerView listView;
    private TextView emptyListText;

    /**
     * Created in onCreateView and given to the adapter by reference, so it must be changed in
     * place and never replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<Object> listElements;
    /**
     * Resolved in onAttach; every data request goes through its executeAsyncTask with this
     * fragment as the first argument.
     */
    private ReserveListFragmentListener listener;

    // for current layout manager and adapter
    private LockableScrollLinearLayoutManager layoutManager;
    private ReserveListFragmentAdapter listAdapter;

    /**
     * The last line passed to addProductEvent, kept so updateProductUnitsFailed can reset it.
     */
    private OrderLine selectedOrderLine; // Reserve selected to update and added
    private ProductReference selectedProduct;

    /**
     * Values go into the arguments bundle rather than fields so they survive fragment recreation;
     * the keys must match the ones read in onCreate.
     */
    public static ReserveListFragment newInstance(XMLSkin xmlSkin, boolean orderIsOpen, ClientObject clientObject)
    {
        ReserveListFragment fragment = new ReserveListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("xmlSkin", xmlSkin);
        bundle.putSerializable("client", clientObject);
        bundle.putBoolean("orderIsOpen", orderIsOpen);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The context is cast to MyActivity with no check, so any other host throws
     * ClassCastException. A parent fragment takes priority over the activity as the listener, and
     * whichever is chosen must implement ReserveListFragmentListener or attaching fails.
     */
    public void onAttach(Context context)
    {
        super.onAttach(context);

        myActivity = (MyActivity) context;

        // get parent from parameters fragment
        // have permitted MyActivity or Fragment as parent
        if (getParentFragment() != null)
        {
            if (!(getParentFragment() instanceof ReserveListFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ReserveListFragmentListener.class.toString());
            }
            else {
                this.listener = (ReserveListFragmentListener) getParentFragment();
            }
        }
        else
        {
            if (!(context instanceof ReserveListFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ReserveListFragmentListener.class.toString());
            }
            else {
                this.listener = (ReserveListFragmentListener) context;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments, xmlSkin and client stay null and orderIsOpen stays false.
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
            client = (ClientObject) bundle.getSerializable("client");
            orderIsOpen = bundle.getBoolean("orderIsOpen");
        }
        else
            LogCp.w(LOG_TAG, "Entering without arguments!");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // The content view is set on the dialog window here; onCreateView inflates the same layout
        // again for the fragment view.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.reserve_list_fragment, null, false);

        // set background behind dialog (dim)
        final Drawable d = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 gives a faint gray behind the popup.
        d.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(view);
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width and height come from dimension resources, so the popup size is fixed rather than
        // wrapping its content.
        params.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        params.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.reserve_list_fragment, container, false);

        // The new-reserve button starts hidden; addListElements decides whether to show it once
        // results arrive.
        view.findViewById(R.id.newReserveOrderLayout).setVisibility(View.GONE);
        view.findViewById(R.id.newReserveOrderLayout).setOnClickListener(v -> newReserveOrderEvent());

        listView = view.findViewById(R.id.reservesListView);
        emptyListText = view.findViewById(R.id.emptyView);

        // A fresh empty list is created every time the view is built, so onActivityCreated always
        // finds it empty and starts a new search.
        listElements = new ArrayList<>();

        initListView();

        // Set profile styles
        setStyles(view);

        return view;
    }

    private void setStyles(View view)
    {
        // A non-empty skin color string is converted with rgbaToColor; an empty one falls back to
        // the orders color resource.
        int profileColor = !xmlSkin.getModuleProfileColor().isEmpty() ?
                myActivity.rgbaToColor(xmlSkin.getModuleProfileColor()) : getResources().getColor(R.color.orders_main_color);

        // Recolors the first child of the button's state-list background. This requires that
        // background to be a StateListDrawable whose first child is a GradientDrawable; any other
        // shape makes the casts throw.
        GradientDrawable gradientBackground = (GradientDrawable) ((DrawableContainer.DrawableContainerState) ((StateListDrawable) view.findViewById(R.id.newReserveOrderLayout).getBackground()).getConstantState()).getChildren()[0];
        gradientBackground.setColor(profileColor);

        myActivity.setProfileFontFamily((TextView) view.findViewById(R.id.addNewReserveOrderTextView), "fonts/sf-ui-display-regular-webfont.ttf");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");

        // perform search if list is null
        if (listElements == null || listElements.isEmpty()) {
            LogCp.d(LOG_TAG, "List is null or empty, performing search...");
            performSearch();
        }
    }

    /**
     * No list data is saved; the list is rebuilt by a new search instead.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void initListView()
    {
        layoutManager = new LockableScrollLinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecor = new DividerItemDecoration(this.getContext(), RecyclerView.VERTICAL);
        listView.addItemDecoration(itemDecor);

        // Existing scroll listeners are cleared first so only one pagination listener is ever
        // attached.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LockableScrollLinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // True when the last item is on screen. For example, first visible position 10
                // plus 5 visible children equals a total of 15.
                if ((pastVisibleItems + visibleItemCount) == totalItemCount) {
                    checkPaginationFinished(listElements, totalSearchResults);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Create the custom adapter to bind the array to the RecyclerView
        listAdapter = new ReserveListFragmentAdapter(xmlSkin, myActivity, this, listElements, orderIsOpen);
        listView.setAdapter(listAdapter);
    }

    /**
     * Loading is finished when the list holds exactly the total: 20 of 20 gives true, 20 of 45
     * gives false.
     */
    private boolean checkPaginationFinished(ArrayList<Object> listElements, int totalSearchResults)
    {
        if (listElements.size() == totalSearchResults)
            return true;

        return false;
    }

    /**
     * The page is raised before the request, so during the task getCurrentPage already returns the
     * page being fetched.
     */
    private void paginate()
    {
        isPagination = true;
        currentPage++;

        listener.executeAsyncTask(this, "getReserve", false); // get reserve
    }

    /**
     * Execute event for add new product to order
     */
    private void newReserveOrderEvent()
    {
        listener.executeAsyncTask(this, "newReserveOrder", false);
    }

    /**
     * Obtain filter data from current fragment and execute new search
     */
    public void performSearch() {
        listener.executeAsyncTask(this, "getReserve", false);
    }

    /**
     * Only a non-empty batch is appended and notified. An empty batch still updates the button and
     * the empty-text visibility below.
     */
    public void addListElements(List<BrasaRexObject> brasaRexObjects)
    {
        // notify adapter
        if (!brasaRexObjects.isEmpty()) {
            listElements.addAll(brasaRexObjects);
            listAdapter.notifyDataSetChanged();
        }

        // The new-reserve button appears only when nothing is loaded and the host activity is not
        // OrderDetail.
        getView().findViewById(R.id.newReserveOrderLayout).setVisibility(listElements.isEmpty() && !(getActivity() instanceof OrderDetail) ? View.VISIBLE : View.GONE);

        // Controls if list is empty and have no more result
        emptyListText.setVisibility(listElements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    //-------------- implements ReserveListFragmentAdapterListener methods ---------------------//

    @Override
    public void setProductUnits(OrderLine product)
    {
        // check client active
        if (!(myActivity.getActiveOrder() == null) && (getClientId() != myActivity.getActiveOrder().getClientId()) && myActivity.getActiveOrder().isOpen(myActivity)) {
            // Raised when there is an active order that is open and belongs to a different client
            // than this fragment's. getClientId gives 0 when no client is set, so any active open
            // order with a positive client id triggers this.
            addingProductErrorPopup();
        }
        else {
            // A nonzero unit count asks to confirm the reserve and then calls addProductEvent;
            // zero units asks to confirm deleting the order line.
            if (product.getOrderItems() != 0) {
                Dialog dialog = AppUtils.buildPopupDialog(getActivity(), getResources().getString(R.string.reserve_title), getResources().getString(R.string.reserve_message) + " " + product.getName() + "?", getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
                Button yesButton = dialog.findViewById(R.id.but_ok);
                yesButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    addProductEvent(product);
                });
                Button noButton = dialog.findViewById(R.id.but_cancel);
                noButton.setOnClickListener(v -> dialog.dismiss());
                dialog.show();
            } else {
                Dialog dialog = AppUtils.buildPopupDialog(getActivity(), getResources().getString(R.string.reserve_title), getResources().getString(R.string.reserve_delete_message), getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_question, false, true, false, false);
                Button yesButton = dialog.findViewById(R.id.but_ok);
                yesButton.setOnClickListener(v -> {
                    // The popup is dismissed before the JavaScript call, so its result arrives
                    // only through the named callback.
                    dialog.dismiss();
                    // The JS side answers through the brasaRex.resultUpdateProductUnits
                    // callback named here.
                    myActivity.getGlobalFunctions().callJSFunctionNew("OrderCartModule.clicks.add.del_line(" + product.getOrderLineId() + ",'brasaRex.resultUpdateProductUnits')");
                });
                Button noButton = dialog.findViewById(R.id.but_cancel);
                noButton.setOnClickListener(v -> dialog.dismiss());
                dialog.show();
            }
        }
    }

    /**
     * Confirms first, then asks JavaScript to delete the reservation by order line id. The row is
     * removed from the list only later, in resultCancelReserve.
     */
    @Override
    public void cancelReserve(OrderLine product) {
        Dialog dialog = AppUtils.buildPopupDialog(getActivity(), getResources().getString(R.string.cancel_reserve_title), getResources().getString(R.string.cancel_reserve_message), getString(R.string.yes), getString(R.string.no), R.drawable.ic_popup_alert, false, true, false, false);
        Button yesButton = dialog.findViewById(R.id.but_ok);
        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
            // The result comes back through the brasaRex.resultCancelReserve callback named
            // here.
            myActivity.getGlobalFunctions().callJSFunctionNew("OrderModule.sincro.reservationDelete(" + product.getOrderLineId() + ",'brasaRex.resultCancelReserve')");
        });
        Button noButton = dialog.findViewById(R.id.but_cancel);
        noButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Only the OK button gets a listener, and it just closes the popup.
     */
    private void addingProductErrorPopup(){
        Dialog dialog = AppUtils.buildPopupDialog(getActivity(), getResources().getString(R.string.add_product_failed_unknown_message), getResources().getString(R.string.add_reserve_failed_different_client), getString(R.string.accept), getString(R.string.no), R.drawable.ic_popup_alert, true, true, false, false );
        Button yesButton = dialog.findViewById(R.id.but_ok);
        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Remembers the line so updateProductUnitsFailed can undo the parent id set here.
     */
    private void addProductEvent(OrderLine product)
    {
        selectedOrderLine = product;
        product.setParentProductOrderLineId(product.getOrderLineId());

        // With no open active order, this fragment's client is made the active client first, so
        // the update applies to this client.
        if (myActivity.getActiveOrder() != null && myActivity.getActiveOrder().isOpen(myActivity)) {
            myActivity.updateProductUnits(product);
        } else {
            myActivity.setActiveClient(client);
            myActivity.updateProductUnits(product);
        }
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public void setTotalSearchResults(int totalSearchResults)
    {
        this.totalSearchResults = totalSearchResults;
    }

    /**
     * Returns 0 both when no client is set and when its id is 0 or negative.
     */
    public long getClientId() {
        if (client != null && client.getId() > 0)
            return client.getId();
        else
            return 0;
    }

    /**
     * For each list element, the first incoming line with the same product id is applied and the
     * inner loop stops. A parent order line id of 0 means the reserve was removed, so the
     * element's units are reset to its parent order units. A toast reports the deletion only when
     * the incoming line has a nonzero order line id; any nonzero parent id reports success.
     */
    public void updateOrderLine(List<OrderLine> orderLines){
        int i = 0;
        for (Object object : listElements){
            for (OrderLine orderLine : orderLines){
                if (object instanceof  OrderLine && ((OrderLine) object).getProductId() == orderLine.getProductId()){
                    // update element outline selected
                    ((OrderLine) object).setParentProductOrderLineId(orderLine.getParentProductOrderLineId());
                    if(orderLine.getParentProductOrderLineId() == 0){
                        if(orderLine.getOrderLineId() != 0){
                            Toast.makeText(myActivity, getResources().getString(R.string.deleted_reserve_success_message), Toast.LENGTH_SHORT).show();
                        }
                        ((OrderLine) object).setOrderItems(((OrderLine) object).getParentOrderItems());
                    }
                    else{
                        Toast.makeText(myActivity, getResources().getString(R.string.add_product_success_message), Toast.LENGTH_SHORT).show();
                    }
                    // i counts every element, including ones that are not OrderLine, so it stays
                    // equal to the adapter position.
                    listAdapter.notifyItemChanged(i);
                    break;
                }
            }
            i++;
        }
    }

    /**
     * Removes the first OrderLine whose order line id matches; nothing changes when there is no
     * match.
     */
    public void resultCancelReserve(OrderLine orderLine){
        Object objectToDelete = null;
        int i = 0;
        int position = 0;
        for (Object object : listElements) {
            if (object instanceof OrderLine && ((OrderLine) object).getOrderLineId() == orderLine.getOrderLineId()) {
                i = position;
                objectToDelete = object;
                break;
            }
            position++;
        }
        if(objectToDelete != null){
            // The position is taken from the search loop and the element is then removed by
            // identity.
            listAdapter.notifyItemRemoved(i);
            listElements.remove(objectToDelete);
        }
    }

    /** Interface that have to implement MyActivity to load products */
    public interface ReserveListFragmentListener
    {
        /**
         * taskName selects the work to run ("getReserve" or "newReserveOrder" here), and
         * currentFragment is the fragment that made the request.
         */
        void executeAsyncTask(Fragment currentFragment, String taskName, boolean mandatoryAsyncTask);
    }

    /**
     * call method from activity instance and have to send selected product order line
     */
    public void updateProductUnitsFailed()
    {
        // Clears the parent id set in addProductEvent and redraws the whole list, since the
        // position of that line is not tracked.
        if (selectedOrderLine != null)
            selectedOrderLine.setParentProductOrderLineId(0);
        listAdapter.notifyDataSetChanged();
    }

}
