/*
 * Shows a client's order history in a dialog, switching between a families list, a products list
 * and the products of one chosen family. getHistory turns the current mode into a JSON parameter
 * object and sends it as a JavaScript call through CallJSAsyncTask. Replies come back as Otto bus
 * events, which refill the families and products lists shared with the adapters, attach the
 * matching adapter and rebuild the year header. filterType is the shared state:
 * updateFilterButtons sets it when a request starts, and the header and price refresh code read
 * it. Tapping a product fetches its primary product, and the reply either opens the info popup or
 * starts the units flow for the tapped reference. Results arrive only between onStart and onStop,
 * while the fragment is registered on the bus.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.HistoryYear;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BooleanTypeAdapter;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.DoubleTypeAdapter;
import com.brasarex.library.utils.GsonParser;
import com.brasarex.library.utils.IntegerTypeAdapter;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.utils.StringTypeAdapter;
import com.brasarex.library.utils.StylingUtils;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.HistoryFamiliesAdapter;
import com.brasarex.library.view.adapters.HistoryProductsAdapter;
import com.brasarex.library.view.asynctasks.CallJSAsyncTask;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DialogFragment that shows the order history of a client, grouped by families or by products.
 */
public class HistoryFragment extends DialogFragment implements ProductsGalleryInfoFragment.ProductsGalleryInfoFragmentListener, ProductsSheetFragment.ProductsSheetFragmentListener, AggregatorFragment.AggregatorFragmentListener {

    private static final String LOG_TAG = "HistoryFragment";

    /**
     * Values for filterType. FILTER_TYPE_PRODUCTS and FILTER_TYPE_FAMILIES are also sent as the
     * request's filter value, while FILTER_TYPE_FAMILY_PRODUCTS is used only in this class and
     * goes out as FILTER_TYPE_PRODUCTS plus a family id.
     */
    private static final int FILTER_TYPE_PRODUCTS = 0;
    private static final int FILTER_TYPE_FAMILIES = 1;
    private static final int FILTER_TYPE_FAMILY_PRODUCTS = 2;
    private static final int DAYS_LAST_FIVE = 5;
    private static final int DAYS_LAST_FIFTEEN = 15;
    private static final int DAYS_LAST_THIRTY = 30;
    private static final int DAYS_MORE_THAN_THIRTY = -2;
    private static final int DAYS_LAST_ORDER = -1;
    public static final int DAYS_ALL = -3;
    /**
     * Bundle key shared by newInstance and onCreate for the order type.
     */
    private static final String INTENT_EXTRA_DEFAULT_ORDER_TYPE = "defaultOrderType";

    /**
     * Keys of the JSON parameter object built in getHistory; the value under FILTER_TYPE_KEY is a
     * filter type, not a family id.
     */
    private static final String FILTER_TYPE_KEY = "family";
    private static final String FAMILY_ID_KEY = "family_id";
    private static final String MONTHLY_KEY = "monthly";
    private static final String TYPES_KEY = "types";

    /**
     * Current view mode, one of the FILTER_TYPE_ constants; set by initSections and
     * updateFilterButtons, and read by onActivityCreated, fillHeaderData and livePriceListUpdated.
     */
    private int filterType;
    private Button familiesButton, productsButton;
    private ViewGroup headerView, headerYearsContainer;
    private RecyclerView recyclerView;
    private TextView emptyListText;
    private ViewGroup loadingLayout;

    private LockableScrollLinearLayoutManager layoutManager;
    private DividerItemDecoration itemDecoration;

    /**
     * Family whose products are requested in family-products mode; the families list click sets it
     * just before getHistory reads its id.
     */
    private Family selectedFamily;
    private HistoryFamiliesAdapter familiesAdapter;
    private HistoryProductsAdapter productsAdapter;
    /**
     * Lists handed to the adapters in initRecyclerView; result handlers clear and refill these
     * same instances, so the adapters keep seeing the current data without being rebuilt.
     */
    private List<Family> families;
    private List<Product> products;
    private ClientObject clientObject;
    private XMLSkin xmlSkin;
    /**
     * Latest history request only; result handlers clear its in-progress flag and onStop cancels
     * it. Each new request overwrites this field.
     */
    private CallJSAsyncTask getHistYearsAsyncTask;
    /**
     * Sent as the single element of the types array in every history request.
     */
    private int defaultOrderType;
    private Button backButton;
    /**
     * Primary product shown in the info popup and returned to child fragments through the listener
     * getters.
     */
    private ProductPrimary activeProduct;
    /**
     * Holds the id captured when a product is tapped; a non-zero id sends getProductPrimaryResult
     * into the units flow, zero opens the info popup. setProductUnits then replaces it with the
     * matched reference used by setUnits.
     */
    private ProductReference toAddToCart;

    /**
     * Filter button colours, read from resources in onCreate and possibly overridden by the skin.
     */
    private int filterBgNormal, filterBgActive, filterTextNormal, filterTextActive;
    /**
     * Parent fragment, or the activity when there is no parent fragment, supplying section labels,
     * visibility and field formats.
     */
    private HistoryFragmentListener listener;
    private MyActivity myActivity;

    // Implement this interface in the parent to handle the internal events
    public interface HistoryFragmentListener {
        boolean isSectionHidden(String section, boolean hidden);
        String getSectionLabel(String section, String defaultLabel);
        boolean isFieldHidden(String section, String field, boolean hidden);
        String getFieldFormat(String section, String field);
    }

    /**
     * Creates a new instance of HistoryFragment.
     *
     * @param xmlSkin Skin of application.
     * @param clientObject Client to look his history.
     * @param defaultOrderType Order type sent in the history request.
     * @return An instance of this fragment.
     */
    public static HistoryFragment newInstance(XMLSkin xmlSkin, ClientObject clientObject, int defaultOrderType) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();

        // Both objects are stored as Serializable and read back in onCreate under the same keys.
        bundle.putSerializable("xmlSkin", xmlSkin);
        bundle.putSerializable("client", clientObject);
        bundle.putInt(INTENT_EXTRA_DEFAULT_ORDER_TYPE, defaultOrderType);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must be a MyActivity; otherwise this cast throws and is not caught
        // here.
        myActivity = (MyActivity) context;

        // A nested fragment takes its listener from its parent fragment, a top-level one from the
        // activity; a failed cast is rethrown with a message naming the class that must implement
        // the interface.
        if(getParentFragment() == null) {
            try {
                listener = (HistoryFragmentListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + HistoryFragmentListener.class.toString());
            }
        }
        else {
            try {
                listener = (HistoryFragmentListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + HistoryFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the bundle built by newInstance; every value below is read from it.
        Bundle bundle = getArguments();

        xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
        clientObject = (ClientObject) bundle.getSerializable("client");
        defaultOrderType = bundle.getInt(INTENT_EXTRA_DEFAULT_ORDER_TYPE);
        // Families is the starting mode; initSections may switch it to products when only the
        // products section is visible.
        filterType = FILTER_TYPE_FAMILIES;
        families = new ArrayList<>();
        products = new ArrayList<>();
        // Empty objects so the fields are not null before any tap or reply.
        selectedFamily = new Family();
        activeProduct = new ProductPrimary();
        toAddToCart = new ProductReference();

        filterBgNormal = myActivity.getResources().getColor(R.color.sales_filter_bg_color_normal);
        filterBgActive = myActivity.getResources().getColor(R.color.sales_filter_bg_color_selected);
        filterTextNormal = myActivity.getResources().getColor(R.color.sales_filter_text_color_normal);
        filterTextActive = myActivity.getResources().getColor(R.color.sales_filter_text_color_selected);

        // A skin profile colour overrides both the selected background and the normal text colour,
        // so the selected button is filled with it and unselected buttons use it for text.
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            filterBgActive = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            filterTextNormal = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG,  "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.history_fragment, null, false);

        //Sets an almost transparent gray background for the popup window
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // Alpha 20 out of 255 is about 8% opacity, giving a faint gray tint behind the popup.
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Popup size comes from fixed dimension resources, and the popup is centered.
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.template_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;
        // Touching outside closes the dialog, and the soft keyboard starts hidden.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment, container, false);

        familiesButton = (Button) view.findViewById(R.id.historyFamiliesButton);
        productsButton = (Button) view.findViewById(R.id.historyProductsButton);
        backButton = (Button) view.findViewById(R.id.backButton);
        headerView = (ViewGroup) view.findViewById(R.id.headerView);
        headerYearsContainer = (ViewGroup) view.findViewById(R.id.headerYearsContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyListText = (TextView) view.findViewById(R.id.emptyView);
        loadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);

        // Tapping the mode already shown sends nothing. In family-products mode filterType is not
        // FILTER_TYPE_FAMILIES, so this button reloads the families list just like back.
        familiesButton.setOnClickListener(v -> {
            if(filterType != FILTER_TYPE_FAMILIES) {
                getHistory(FILTER_TYPE_FAMILIES);
            }
        });

        productsButton.setOnClickListener(v -> {
            if(filterType != FILTER_TYPE_PRODUCTS) {
                getHistory(FILTER_TYPE_PRODUCTS);
            }
        });

        // Back always returns to the families list; updateFilterButtons shows it only in
        // family-products mode.
        backButton.setOnClickListener(v -> getHistory(FILTER_TYPE_FAMILIES));

        // initSections has to run before updateFilterButtons and initRecyclerView because it may
        // switch filterType to products; fillHeaderData then draws the header for that mode from
        // the lists currently held.
        initSections();
        updateFilterButtons(filterType);
        initRecyclerView(filterType);
        fillHeaderData();
        setXmlSkinStyles(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Get families (by default) or products when the current list is empty
        if((filterType == FILTER_TYPE_FAMILIES && families.isEmpty()) || (filterType == FILTER_TYPE_PRODUCTS && products.isEmpty()) || (filterType == FILTER_TYPE_FAMILY_PRODUCTS && products.isEmpty())) {
            getHistory(filterType);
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

        // Register this handler to get bus events
        GlobalState.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister bus event handler
        GlobalState.getBus().unregister(this);

        // The pending request task is cancelled along with unregistering, since its reply could no
        // longer be received.
        if(getHistYearsAsyncTask != null) {
            getHistYearsAsyncTask.cancel(true);
        }
    }

    private void initSections() {
        // Labels come from the listener, with the string resources as defaults.
        familiesButton.setText(listener.getSectionLabel("history_families", getString(R.string.families)));
        productsButton.setText(listener.getSectionLabel("history_products", getString(R.string.products)));

        boolean familiesSectionVisible = !listener.isSectionHidden("history_families", false);
        boolean productsSectionVisible = !listener.isSectionHidden("history_products", false);

        // Both visible or both hidden show both buttons with a margin between them and start on
        // families. Example: families hidden and products shown leaves only the products button
        // and switches filterType to products.
        if(familiesSectionVisible && productsSectionVisible || (!familiesSectionVisible && !productsSectionVisible)) {
            familiesButton.setVisibility(View.VISIBLE);
            productsButton.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams)(familiesButton.getLayoutParams())).rightMargin = getResources().getDimensionPixelSize(R.dimen.history_top_button_margin);
            ((LinearLayout.LayoutParams)(productsButton.getLayoutParams())).leftMargin = getResources().getDimensionPixelSize(R.dimen.history_top_button_margin);

            filterType = FILTER_TYPE_FAMILIES;
        }
        else if(familiesSectionVisible) {
            familiesButton.setVisibility(View.VISIBLE);
            productsButton.setVisibility(View.GONE);

            filterType = FILTER_TYPE_FAMILIES;
        }
        else {
            familiesButton.setVisibility(View.GONE);
            productsButton.setVisibility(View.VISIBLE);

            filterType = FILTER_TYPE_PRODUCTS;
        }
    }

    /**
     * Initializes the list of families or products.
     * @param filterType Filter type
     */
    private void initRecyclerView(int filterType) {
        // Both adapters are created once over the shared lists, so later replies only change which
        // one is attached.
        layoutManager = new LockableScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Vertical list divider
        itemDecoration = new DividerItemDecoration(getContext(), 1);
        recyclerView.addItemDecoration(itemDecoration);

        familiesAdapter = new HistoryFamiliesAdapter(myActivity, xmlSkin, families);
        productsAdapter = new HistoryProductsAdapter(myActivity, xmlSkin, products);

        // Any mode other than families, including family products, starts on the products adapter.
        if(filterType == FILTER_TYPE_FAMILIES) {
            recyclerView.setAdapter(familiesAdapter);
        }
        else {
            recyclerView.setAdapter(productsAdapter);
        }

        // The family is stored before getHistory because the request reads selectedFamily's id.
        familiesAdapter.setOnItemClickListener((view, position, family) -> {
            LogCp.d(LOG_TAG, "Click on: " + position);
            selectedFamily = family;
            getHistory(FILTER_TYPE_FAMILY_PRODUCTS);
        });

        // The tap passes the reference id to add to cart, recorded in getProductInfo before the
        // primary product is fetched.
        productsAdapter.setOnItemClickListener((view, position, product, idToAddToCart) -> {
            LogCp.d(LOG_TAG, "Click on: " + position);
            getProductInfo(product, idToAddToCart);
        });
    }

    /**
     * Requests to get the list of products/families from the history list.
     * @param filterType Type of history window (families or products).
     */
    private void getHistory(int filterType) {
        // Also stores the new filterType, which the reply handlers read when rebuilding the
        // header.
        updateFilterButtons(filterType);

        // Example: client 7, family 3 tapped, order type 1 gives parameters like client_id 7,
        // family 0, family_id [3], monthly 0, types [1].
        JSONArray typeList = new JSONArray();
        typeList.put(defaultOrderType);
        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("client_id", clientObject.getId());

            if(filterType == FILTER_TYPE_FAMILY_PRODUCTS) {
                jsonParams.put(FILTER_TYPE_KEY, FILTER_TYPE_PRODUCTS);

                JSONArray familyId = new JSONArray();
                familyId.put(selectedFamily.getId());
                jsonParams.put(FAMILY_ID_KEY, familyId);
            }
            else {
                jsonParams.put(FILTER_TYPE_KEY, filterType);
            }

            jsonParams.put(MONTHLY_KEY, 0);  // false
            jsonParams.put(TYPES_KEY, typeList);
        } catch (JSONException e) {
            // A JSONException is only logged; the call still goes out with whatever keys were
            // added before the failure.
            LogCp.e(LOG_TAG,  e.getMessage(), e);
        }

        // Names the JavaScript callback for the reply: the families callback for families mode,
        // the products callback for both product modes.
        String javascriptParams = "brasaRex.resultGetHistoryProducts";

        if(filterType == FILTER_TYPE_FAMILIES) {
            javascriptParams = "brasaRex.resultGetHistoryFamilies";
        }

        // The JSON object is embedded as a literal in the script, and the callback name is quoted
        // as a string argument.
        String getHistYears = "OrderModule.ws.getHistYears(" + jsonParams.toString() + ",'" + javascriptParams + "');";
        getHistYearsAsyncTask = new CallJSAsyncTask(loadingLayout, myActivity, getHistYears);
        // The thread pool executor lets this run alongside other AsyncTasks instead of waiting on
        // the serial executor.
        getHistYearsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests the product primary of the given product; the result is handled in
     * getProductPrimaryResult.
     */
    private void getProductInfo(@NonNull Product product, int idToAddToCart) {
        // A primary id of 0 means there is nothing to fetch, so a toast is shown instead.
        if(product.getProductPrimaryId() != 0) {
            // The id is recorded before the request so getProductPrimaryResult can tell this reply
            // belongs to a list tap.
            toAddToCart = new ProductReference(Integer.valueOf(idToAddToCart));
            myActivity.executeGetProductPrimaryAsyncTask(product.getProductPrimaryId());
        }
        else {
            Toast.makeText(myActivity, getString(R.string.no_info), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateFilterButtons(int filterType) {
        this.filterType = filterType;
        familiesButton.setSelected(false);
        productsButton.setSelected(false);

        // Family-products mode keeps the families tab selected and shows back; any other unknown
        // value is stored as given but displayed like families.
        switch(filterType) {
            case FILTER_TYPE_PRODUCTS:
                productsButton.setSelected(true);
                backButton.setVisibility(View.GONE);
                break;
            case FILTER_TYPE_FAMILIES:
                familiesButton.setSelected(true);
                backButton.setVisibility(View.GONE);
                break;
            case FILTER_TYPE_FAMILY_PRODUCTS:
                familiesButton.setSelected(true);
                backButton.setVisibility(View.VISIBLE);
                break;
            default: familiesButton.setSelected(true);
                backButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Bus event called after loading all families of history.
     */
    @Subscribe
    public void getHistoryFamiliesResult(Events.GetHistoryFamiliesResult event) {
        // The task's in-progress flag is cleared now that its reply has come in.
        if(getHistYearsAsyncTask != null) {
            getHistYearsAsyncTask.setTaskInProgress(false);
        }

        // The families adapter is attached before the data changes, so families show even if a
        // products list was attached.
        recyclerView.setAdapter(familiesAdapter);
        families.clear();
        families.addAll(event.getFamilies());
        familiesAdapter.notifyDataSetChanged();
        // Besides animating, this also notifies the attached adapter again.
        runLayoutEnterAnimation(recyclerView, itemDecoration);
        emptyListText.setVisibility(families.isEmpty() ? View.VISIBLE : View.GONE);
        // Header years are rebuilt for families, since filterType was set when the request
        // started.
        this.fillHeaderData();
    }

    /**
     * Bus event called after loading the products of history.
     */
    @Subscribe
    public void getHistoryProductsResult(Events.GetHistoryProductsResult event) {
        if(getHistYearsAsyncTask != null) {
            getHistYearsAsyncTask.setTaskInProgress(false);
        }

        // Serves both products mode and family-products mode, which share the products adapter and
        // list.
        recyclerView.setAdapter(productsAdapter);
        products.clear();
        products.addAll(event.getProducts());
        productsAdapter.notifyDataSetChanged();
        runLayoutEnterAnimation(recyclerView, itemDecoration);
        emptyListText.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        fillHeaderData();
    }

    @Subscribe
    public void getProductPrimaryResult(Events.GetProductPrimaryResult event) {
        // Only replies to requests made by this fragment's activity are handled; the event carries
        // the activity that asked.
        if(myActivity.equals(event.getMyActivity())) {
            // With a recorded id, the reference with the same id is looked up among the primary's
            // references and its units flow starts; if none matches, nothing happens.
            if(toAddToCart.getIdToAddToCart() != 0) {
                for(ProductReference productReference : event.getProductPrimary().getProductReferences()) {
                    if(toAddToCart.getIdToAddToCart() == productReference.getIdToAddToCart()) {
                        setProductUnits(productReference);
                        break;
                    }
                }
            }
            else {
                // Without a recorded id, the primary becomes active and its info popup opens in
                // this fragment's child manager with focus 0.
                activeProduct = event.getProductPrimary();
                myActivity.showProductInfoPopup(activeProduct, getChildFragmentManager(), 0);
            }
        }
    }

    public void livePriceListUpdated() {
        // Only the products adapter is refreshed, and only while a product mode is shown.
        if(filterType == FILTER_TYPE_FAMILY_PRODUCTS || filterType == FILTER_TYPE_PRODUCTS) {
            productsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the calculator for the product, or adds it directly when products are added without calculator.
     */
    private void setProductUnits(ProductReference productReference) {
        LogCp.d(LOG_TAG,  "Set units for product: " + productReference.getName());
        // The matched reference replaces the id-only placeholder, so setUnits later acts on the
        // full reference.
        this.toAddToCart = productReference;

        if(!myActivity.isAddProductWithoutCalculator()) {
            // The calculator opens as a child dialog of this fragment, which receives its
            // callbacks through AggregatorFragmentListener, ending in setUnits.
            AggregatorFragment aggregatorFragment = AggregatorFragment.newInstance(xmlSkin, productReference, AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, productReference.getInitialAggregatorOrderItems(myActivity), false);
            aggregatorFragment.show(getChildFragmentManager(), aggregatorFragment.getClass().toString());
        }
        else {
            // Sets the quantity for the product (units, packagings, pallets, discount value, etc.)
            // and add the product automatically to the order/
            myActivity.addProductWithoutCalculator(productReference);
        }
    }

    /**
     * Fills the header of the list depending of the selected filter type,
     * for 'families' filter show family data and for products filter show product data.
     */
    private void fillHeaderData() {
        // Year columns come from the first item only; with an empty list the header shows no
        // years.
        List<HistoryYear> years = new ArrayList<>();
        String name;

        if(filterType == FILTER_TYPE_FAMILIES) {
            name = getString(R.string.family);
            // The date column is shown only in the product modes.
            headerView.findViewById(R.id.headerDateTextView).setVisibility(View.GONE);

            if(!families.isEmpty()) {
                years.addAll(families.get(0).getHistoryYears());
            }
        }
        else {
            name = getString(R.string.product);
            headerView.findViewById(R.id.headerDateTextView).setVisibility(View.VISIBLE);

            if(!products.isEmpty()) {
                years.addAll(products.get(0).getHistoryYears());
            }
        }

        ((TextView) headerView.findViewById(R.id.headerNameTextView)).setText(name);
        inflateYears(years);
    }

    /**
     * Inflates textViews to draw year values in the corresponding column.
     * @param years List of years to inflate.
     */
    private void inflateYears(List<HistoryYear> years) {
        // Old year views are removed first, so repeated calls do not stack columns.
        headerYearsContainer.removeAllViews();

        for(int i = 0; i < years.size(); i++) {
            HistoryYear historyYear = years.get(i);
            // Each year label is themed with the header text style through a ContextThemeWrapper
            // and given a fixed width.
            TextView yearTextView = new TextView(new ContextThemeWrapper(myActivity, R.style.historyHeaderTextStyle), null, 0);
            yearTextView.setText(String.valueOf(historyYear.getYear()));
            yearTextView.setWidth(myActivity.getResources().getDimensionPixelSize(R.dimen.history_year_date_width));

            headerYearsContainer.addView(yearTextView);
        }

        //Applies the text styles to the year textViews
        myActivity.setTextViewStyles(headerYearsContainer, false);
    }

    /**
     * Layout enter animation.
     */
    private void runLayoutEnterAnimation(final RecyclerView recyclerView, DividerItemDecoration itemDecoration) {
        Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);

        // The animation is set and scheduled, and notifyDataSetChanged lays the items out again so
        // they play it.
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

        // The divider is removed while rows slide in and added back when the animation ends, so it
        // is not drawn during the animation.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recyclerView.addItemDecoration(itemDecoration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Sets the styles of controls depending on xmlSkin configuration.
     *
     * @param rootView Fragment root view.
     */
    private void setXmlSkinStyles(View rootView) {
        // Header text styles come from the activity; a skin profile colour also replaces the
        // header background.
        myActivity.setTextViewStyles(headerView, false);

        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            headerView.setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }

        // Set loading progressbar color.
        myActivity.setProgressBarColor((ProgressBar) loadingLayout.findViewById(R.id.progressBar));

        // Both filter buttons share the same colour set from onCreate.
        StylingUtils.setFilterButtonStyle(myActivity, familiesButton, filterBgActive, filterBgNormal, filterTextNormal, false);
        StylingUtils.setFilterButtonStyle(myActivity, productsButton, filterBgActive, filterBgNormal, filterTextNormal, false);

        setBackButtonStyle(backButton);
    }

    /**
     * Builds a state list background from four shapes made from transparent and the active colour,
     * and a text colour list switching between the normal text colour and white.
     */
    private void setBackButtonStyle(Button button) {
        // Set background color
        Drawable transparentShape =  myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), filterBgActive);
        Drawable coloredShape =  myActivity.createDrawableButton(filterBgActive, filterBgActive);

        Drawable coloredPressedShape =  myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent), filterBgActive);
        Drawable transparentPressedShape =  myActivity.createDrawableButton(filterBgActive, filterBgActive);

        button.setBackground(myActivity.setStateListDrawable(transparentShape, coloredShape, coloredPressedShape, transparentPressedShape));

        // Set text color
        button.setTextColor(myActivity.setColorListState(filterTextNormal, getResources().getColor(R.color.white),
                filterTextNormal, getResources().getColor(R.color.white)));

        // The skin's font is used when set, otherwise a bundled font asset.
        if(!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            myActivity.canviarFont(button, xmlSkin.getModuleProfileFontFamily());
        }
        else {
            AppUtils.setFont(button, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }
    }

    @Override
    public void updateProductUnits(Product product, boolean update) {
        //Update product that has been added from HistoryFragment
        myActivity.updateProductUnits(product);
    }

    @Override
    public boolean hasModule(String module) {
        return myActivity.hasModule(module);
    }

    @Override
    public Product getProductReference(int index) {
        // Always answers from the current activeProduct.
        return activeProduct.getProductReference();
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return activeProduct;
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        return null;
    }

    @Override
    public void productReferenceSelected(ProductReference productReference, ProductPrimary productPrimary) {

    }

    @Override
    public void paginate() {

    }

    @Override
    public boolean checkPaginationFinished() {
        return false;
    }

    @Override
    public void fragmentCreated() {

    }

    @Override
    public void fragmentDismissed(ProductPrimary productPrimary) {

    }

    @Override
    public void setUnits(float units) {
        LogCp.d(LOG_TAG, "Set Units: " + units);

        // Called by the calculator; the units are applied through the activity to the reference
        // stored in setProductUnits.
        if(toAddToCart != null) {
            myActivity.setUnits(toAddToCart, units);
        }
        else {
            LogCp.e(LOG_TAG, "No product selected");
        }
    }

    @Override
    public void setNumber(float value) {

    }

    @Override
    public void showProductInfoPopup(@NonNull ProductPrimary productPrimary, FragmentManager fragmentManager, int productFocus) {
        // Whatever manager is passed, the popup opens in this fragment's child manager with focus
        // 0, and the product becomes active so the getters return it.
        activeProduct = productPrimary;
        myActivity.showProductInfoPopup(activeProduct, getChildFragmentManager(), 0);
    }

    @Override
    public ProductPrimary getActiveProduct() {
        return activeProduct;
    }

    @Override
    public void setDiscount(float value, int discountType) {

    }

    @Override
    public boolean isFieldHidden(String section, String field, boolean removeBrackets) {
        // Field visibility and formats are delegated to the parent listener.
        return listener.isFieldHidden(section, field, removeBrackets);
    }

    @Override
    public String getFieldFormat(String section, String field) {
        return listener.getFieldFormat(section, field);
    }

    public static List<Family> parseHistoryFamilies(String result) {
        // The raw reply is first validated as JSON array text, then parsed with Gson using custom
        // adapters for String and for both boxed and primitive int, double and boolean fields.
        String jsonText = GsonParser.validateJsonString(result, GsonParser.JSON_LIST_TYPE_ARRAY);

        GsonBuilder gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());

        // Parse the JSON string to a list of families
        return gsonBuilder.create().fromJson(jsonText, new TypeToken<List<Family>>() {}.getType());
    }

    public static List<Product> parseHistoryProducts(String result) {
        // Same pipeline as parseHistoryFamilies, producing Product items; both are static, so they
        // can be called without a fragment instance.
        String jsonText = GsonParser.validateJsonString(result, GsonParser.JSON_LIST_TYPE_ARRAY);

        GsonBuilder gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(String.class, new StringTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());

        // Parse the JSON string to a list of products
        return gsonBuilder.create().fromJson(jsonText, new TypeToken<List<Product>>() {}.getType());
    }
}
