/*
 * Shows a numeric keypad, as a dialog or embedded, for entering a quantity, a discount or a plain
 * number for an optional product, and hands the value to a listener that is either the parent
 * fragment or the host activity. onCreate reads the arguments packed by newInstance and loads the
 * product's promotions; onCreateView then wires the keys, the product rows (unit, warehouse,
 * attribute selector, promotions) and the discount-type picker. Selection and promotion fragments
 * are swapped into placeholders and report back through the listener interfaces implemented here.
 * Confirming sends the value out through setDiscount, setNumber or setUnits. setUnits keeps a
 * loading overlay up until an AggregatorSetUnitsResult arrives on the event bus, which is
 * registered between onStart and onStop. Closing without confirmation puts the product's initial
 * unit and stock selection back.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductUnit;
import com.brasarex.library.model.Promotion;
import com.brasarex.library.model.Stock;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.parsersXML.ParserProductSax;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements the listener interfaces of the selection list, percent promotion and product
 * promotion fragments it places in its own child fragment manager, so their callbacks land in
 * selectObject, percentPromotionApply, selectedPromotion and the related methods below.
 */
public class AggregatorFragment extends DialogFragment implements View.OnClickListener,
                                    SelectionListFragment.SelectionListFragmentListener,
                                    PercentPromotionsFr.PercentPromotionsFrListener,
                                    ProductPromotionsListFragment.ProductPromotionsListFragmentListener {

    private static final String LOG_TAG = "AggregatorFragment";

    /**
     * Values for calculatorType. NORMAL_TYPE enables the product unit row, the attribute selector
     * and the no-priced toggle. PRICES_DISCOUNTS_TYPE forces the decimal key and replaces the
     * presets/numpad switch with the discount-type picker. NUMBER_TYPE keeps the sign/decimal key
     * enabled even for presets and, with SET_UNITS_FUNCTION, delivers through setNumber.
     */
    public static final int NORMAL_TYPE = 1;
    public static final int PRICES_DISCOUNTS_TYPE = 2;
    public static final int NUMBER_TYPE = 3;

    /**
     * Argument keys written by newInstance and read back in onCreate; the skin uses the literal
     * key "xmlSkin" in both places.
     */
    private static final String INTENT_EXTRA_PRODUCT = "intentExtraProduct";
    private static final String INTENT_EXTRA_CALCULATOR_TYPE = "calculatorType";
    private static final String INTENT_EXTRA_CALCULATOR_FUNCTION = "calculatorFunction";
    private static final String INTENT_EXTRA_CALCULATOR_DEFAULT_VALUE = "calculatorDefaultValue";
    private static final String INTENT_EXTRA_IS_PRESET = "calculatorIsPreset";

    /**
     * Values for calculatorFunction, which decides what the confirm key does in
     * confirmButtonClicked.
     */
    public static final int SET_DISCOUNT_FUNCTION = 1;
    public static final int SET_UNITS_FUNCTION = 2;

    /**
     * Values for calculatorSettings: PRESETS_SETTING relabels the keys with fixed quantities, or
     * opens the percent promotions when any exist. NUMPAD_SETTINGS shows the digits 0 to 9.
     */
    public static final int PRESETS_SETTING = 1;
    public static final int NUMPAD_SETTINGS = 2;

    /**
     * When isPreset is true, the sign/decimal key is disabled (except for NUMBER_TYPE) and the
     * no-priced row is hidden. setUnitsEvent then only checks for a non-zero value and closes
     * without calling setUnits.
     */
    public static final boolean IS_PRESET = true;
    public static final boolean NOT_PRESET = false;
    /**
     * Stored in a float argument, so it reads back as 0f; the display then starts at "0".
     */
    public static final int NO_DEFAULT_VALUE = 0;

    private int calculatorType;
    private int calculatorFunction;
    private float defaultValue;
    private boolean isPreset;
    private ModuleConfigurations moduleConfigurations;
    private AggregatorFragment.AggregatorFragmentListener listener;
    private Product product;
    private ViewGroup row1;
    private ViewGroup row2;
    private ViewGroup row3;
    private ViewGroup row4;
    private ImageButton clearDisplayButton;
    private EditText display;
    private LinearLayout displayLayout;
    /**
     * Decimal separator as a one-character string. It is empty from onAttach until onCreate fills
     * it from the activity's decimals configuration. It serves both as the label of the
     * sign/decimal key and as the text buttonClicked compares against.
     */
    private String dotDisplay;
    private ImageButton closeButton;
    private ViewGroup loadingLayout;
    private ViewGroup loadingUnits;
    private Button signDecimalsButton;
    private Button presetsButton;
    private Button numPadButton;
    private FrameLayout promotionsLayout;
    private ViewGroup noPricedLayout;
    private ToggleButton noPricedToggleButton;
    private TextView productUnitTextView;
    private TextView discountTypeText;
    private ViewGroup warehouseLayout;
    private Button attributeSelector;
    private LinearLayout discountLayout;
    private Button resetPriceButton;
    private XMLSkin xmlSkin;
    /**
     * Derived in onCreate from the skin's module colour, or from fixed cyan resources when the
     * skin gives none; profileColor drives almost every style below and disabledColor is used only
     * for the toggle.
     */
    private int profileColor;
    private int disabledColor;
    /**
     * Both lists start empty in onAttach and are replaced in initProduct only when a product
     * exists, so later code can call isEmpty on them without null checks.
     */
    private List<Promotion> promotions;
    private List<Promotion> promotionsPercentual;
    /**
     * Current key mode, one of PRESETS_SETTING or NUMPAD_SETTINGS; buttonClicked reads it to
     * choose between replacing and appending digits.
     */
    private int calculatorSettings;
    private Button promotionSelectorButton;
    /**
     * Discount type id 1 to 5, matching the rows of the discount list. It stays 0 unless the
     * calculator type is PRICES_DISCOUNTS_TYPE, and setDiscount receives it as the type.
     */
    private int selectedDiscount;
    private LinearLayout numbersLayout;
    private SelectionListFragment selectionListFragment;
    private FrameLayout selectionLayout;
    private PercentPromotionsFr percentPromotionsFr;
    private ProductPromotionsListFragment productPromotionsListFr;
    private LinearLayout inputSettingsLayout;
    private ViewGroup productLayout;
    private ImageView productImageView;
    private TextView productNameTextView;
    /**
     * Set only when the unit row or the warehouse row is shown. restoreProduct uses them to undo
     * selections when the user leaves without confirming.
     */
    private int initialProductUnitId;
    private long initialStockId;
    private LinearLayout inputNumbersLayout;

    private MyActivity myActivity;

    /**
     * Packs every setting into the arguments Bundle, the only source onCreate reads from. Example:
     * newInstance(skin, null, NUMBER_TYPE, SET_UNITS_FUNCTION, 0, NOT_PRESET) hides every product
     * row, starts the display at "0", and on confirm calls listener.setNumber with the typed
     * value.
     */
    public static AggregatorFragment newInstance(XMLSkin xmlSkin, Product product, int calculatorType,
                                                 int calculatorFunction, float defaultValue, boolean isPreset) {
        AggregatorFragment calculatorFragment = new AggregatorFragment();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable(INTENT_EXTRA_PRODUCT, product);
        args.putInt(INTENT_EXTRA_CALCULATOR_TYPE, calculatorType);
        args.putInt(INTENT_EXTRA_CALCULATOR_FUNCTION, calculatorFunction);
        args.putFloat(INTENT_EXTRA_CALCULATOR_DEFAULT_VALUE, defaultValue);
        args.putBoolean(INTENT_EXTRA_IS_PRESET, isPreset);

        calculatorFragment.setArguments(args);

        return calculatorFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MyActivity; any other context fails here with a ClassCastException
        // before the listener checks run.
        myActivity = (MyActivity) context;

        // A parent fragment takes precedence: when one exists it must implement the listener, and
        // the activity is then not consulted at all.
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof AggregatorFragment.AggregatorFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + AggregatorFragmentListener.class.toString());
            }

            listener = (AggregatorFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof AggregatorFragment.AggregatorFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + AggregatorFragmentListener.class.toString());
            }

            listener = (AggregatorFragmentListener) context;
        }

        // Initialised here, before onCreate, so promotion checks in changeSettings and
        // initProductView work even when no product is passed.
        dotDisplay = "";
        promotions = new ArrayList<>();
        promotionsPercentual = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced without a check, so the fragment must be created through
        // newInstance.
        moduleConfigurations = Configurations.newInstance(myActivity, "ORDERS");
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        product = (Product) getArguments().getSerializable(INTENT_EXTRA_PRODUCT);
        calculatorType = getArguments().getInt(INTENT_EXTRA_CALCULATOR_TYPE, NORMAL_TYPE);
        calculatorFunction = getArguments().getInt(INTENT_EXTRA_CALCULATOR_FUNCTION, SET_DISCOUNT_FUNCTION);
        defaultValue = getArguments().getFloat(INTENT_EXTRA_CALCULATOR_DEFAULT_VALUE, NO_DEFAULT_VALUE);
        isPreset = getArguments().getBoolean(INTENT_EXTRA_IS_PRESET);
        // The skin colour string must be non-null; an empty string selects the bundled cyan
        // colours instead of parsing the skin value.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.strong_cyan);
            disabledColor = getResources().getColor(R.color.strong_cyan_alpha3);
        }

        // Reset on every creation so a new instance starts in the "dismissed without confirming"
        // state until closeEvent(true) runs.
        closeWithConfirmation = false;
        dotDisplay = String.valueOf(myActivity.getDecimalsConfiguration().getDecimalSeparator(myActivity));

        // Must run before onCreateView, because initProductView and changeSettings read the
        // promotion lists it fills.
        initProduct();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The subscription exists only while started. An AggregatorSetUnitsResult posted while the
        // fragment is stopped does not reach setUnitsResult here, so the loading overlay would
        // stay up.
        GlobalState.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GlobalState.getBus().unregister(this);
    }

    /**
     * Written by closeEvent. false means the close button, the back key or a touch outside ended
     * the dialog, so onDismiss rolls the product selections back.
     */
    boolean closeWithConfirmation;
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal of the dialog, including back and outside touches that never
        // pass through closeEvent.
        if (!closeWithConfirmation) {
            restoreProduct();
        }

        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        // While the loading overlay is visible the back key is swallowed, so the dialog cannot be
        // closed during a pending setUnits request.
        Dialog dialog = new Dialog(myActivity) {
            @Override
            public void onBackPressed() {
                if (loadingLayout == null || loadingLayout.getVisibility() != View.VISIBLE) {
                    super.onBackPressed();
                }
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View view = myActivity.getLayoutInflater().inflate(R.layout.aggregator_fragment, null, false);
        dialog.getWindow().setContentView(view);
        // Width is the aggregator_width dimension unless the screen is narrower, in which case it
        // fills the width. Example: with a 720 px screen and a 900 px dimension, the width becomes
        // MATCH_PARENT.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = AppUtils.getScreenWidth(myActivity) < getResources().getDimensionPixelSize(R.dimen.aggregator_width) ?
            LinearLayout.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.aggregator_width);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        // Outside touches cancel the dialog; showLoading switches this off while a request is
        // running, and dismissLoading switches it back on.
        dialog.setCanceledOnTouchOutside(true);
        // Keeps the soft keyboard closed when the dialog opens; all input comes from the on-screen
        // keys.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every id looked up below must exist in aggregator_fragment; a missing one only fails
        // later, when the field is first used.
        final View view = inflater.inflate(R.layout.aggregator_fragment, container, false);

        closeButton = (ImageButton) view.findViewById(R.id.closeButton);
        loadingLayout = (ViewGroup) view.findViewById(R.id.loadingLayout);
        loadingUnits = (ViewGroup) view.findViewById(R.id.loadingUnitsLayout);
        productLayout = (ViewGroup) view.findViewById(R.id.productLayout);
        productImageView = (ImageView) view.findViewById(R.id.productImageView);
        productNameTextView = (TextView) view.findViewById(R.id.productNameTextView);
        productUnitTextView = (TextView) view.findViewById(R.id.productUnitTextView);
        warehouseLayout = (ViewGroup) view.findViewById(R.id.warehouseLayout);
        attributeSelector = (Button) view.findViewById(R.id.attributeSelectorButton);
        clearDisplayButton = (ImageButton) view.findViewById(R.id.clearDisplayButton);
        display = (EditText) view.findViewById(R.id.displayEditText);
        displayLayout = (LinearLayout) view.findViewById(R.id.displayLayout);
        presetsButton = (Button) view.findViewById(R.id.presetsButton);
        numPadButton = (Button) view.findViewById(R.id.numPadButton);
        inputNumbersLayout = (LinearLayout) view.findViewById(R.id.inputNumbersLayout);
        selectionLayout = (FrameLayout) view.findViewById(R.id.selection_placeholder);
        signDecimalsButton = (Button) view.findViewById(R.id.aggregatorSignButton);
        discountLayout = (LinearLayout) view.findViewById(R.id.discountLayout);
        resetPriceButton = (Button) view.findViewById(R.id.resetPriceButton);
        discountTypeText = (TextView) view.findViewById(R.id.discountTypeText);
        inputSettingsLayout = (LinearLayout) view.findViewById(R.id.inputSettingsLayout);
        numbersLayout = (LinearLayout) view.findViewById(R.id.numbersLayout);
        promotionsLayout = (FrameLayout) view.findViewById(R.id.promotions_placeholder);
        promotionSelectorButton = (Button) view.findViewById(R.id.promotionSelectorButton);
        noPricedLayout = (ViewGroup) view.findViewById(R.id.noPricedLayout);
        noPricedToggleButton = (ToggleButton) view.findViewById(R.id.noPricedToggleButton);
        row1 = (ViewGroup) view.findViewById(R.id.row1);
        row2 = (ViewGroup) view.findViewById(R.id.row2);
        row3 = (ViewGroup) view.findViewById(R.id.row3);
        row4 = (ViewGroup) view.findViewById(R.id.row4);


        closeButton.setOnClickListener(this);
        clearDisplayButton.setOnClickListener(this);
        presetsButton.setOnClickListener(this);
        numPadButton.setOnClickListener(this);
        productUnitTextView.setOnClickListener(this);
        attributeSelector.setOnClickListener(this);
        promotionSelectorButton.setOnClickListener(this);

        // The loop bound comes from row1 alone, so rows 2 to 4 need at least as many children.
        // Every child is cast to Button when clicked, and buttonClicked handles digits, sign,
        // decimal separator and confirm alike.
        for (int i = 0; i < row1.getChildCount(); i++) {
            row1.getChildAt(i).setOnClickListener(view12 -> buttonClicked((Button) view12));
            row2.getChildAt(i).setOnClickListener(view12 -> buttonClicked((Button) view12));
            row3.getChildAt(i).setOnClickListener(view12 -> buttonClicked((Button) view12));
            row4.getChildAt(i).setOnClickListener(view12 -> buttonClicked((Button) view12));
        }

        // The label depends on calculatorType and isPreset, both set in onCreate, and on the
        // separator, which is also set there.
        initSignDecimalsButton(signDecimalsButton);

        // Only discount calculators choose a discount type; for the other types selectedDiscount
        // stays 0.
        if (calculatorType == PRICES_DISCOUNTS_TYPE) {
            discountDefault();
            initDiscountView();
        }

        initProductView();
        // initDisplay must come before initInputSettings, because changeSettings selects all of
        // the display text.
        initDisplay();
        initNoPriced();
        // Starts in numpad mode on every view creation, whatever mode was active before.
        initInputSettings();
        setXmlSkinStyles(view);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatch by view id. warehouseLayout reaches here only when initWarehouseView attached this
     * listener. resetPriceButton and discountTypeText reach here only after initDiscountView ran.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == closeButton.getId()) {
            closeEvent(false);
        } else if (viewId == clearDisplayButton.getId()) {
            clearDisplayEvent();
        } else if (viewId == presetsButton.getId()) {
            changeSettings(PRESETS_SETTING);
        } else if (viewId == numPadButton.getId()) {
            changeSettings(NUMPAD_SETTINGS);
        } else if (viewId == productUnitTextView.getId()) {
            changeProductUnitEvent();
        } else if (viewId == warehouseLayout.getId()) {
            changeWarehouseEvent();
        } else if (viewId == attributeSelector.getId()) {
            attributeSelectorEvent();
        } else if (viewId == promotionSelectorButton.getId()) {
            promotionsEvent();
        } else if (viewId == resetPriceButton.getId()) {
            LogCp.d(LOG_TAG, "Reset Price Discount");
            // Reset sends a zero discount with type 0 and closes as confirmed, so the product
            // selections are kept.
            listener.setDiscount(0, 0);
            closeEvent(true);
        } else if (viewId == discountTypeText.getId()) {
            initDiscountListView();
        }
    }

    /**
     * Clears any chosen percent promotion on the product, then splits its promotions:
     * getPromotions(false) feeds the promotions button and getPromotions(true) feeds the presets
     * view.
     */
    private void initProduct() {
        if (product != null) {
            product.clearSelectedPromotions(true);
            promotions = product.getPromotions(false);
            promotionsPercentual = product.getPromotions(true);
        }
    }

    /**
     * The key shows the decimal separator when decimals are allowed and the sign label otherwise.
     * It is disabled for presets unless the type is NUMBER_TYPE. Example: isPreset with
     * NORMAL_TYPE gives a disabled key; isPreset with NUMBER_TYPE gives an enabled one.
     */
    private void initSignDecimalsButton(Button button) {
        if (showDecimalsButton()) {
            button.setText(dotDisplay);
        }
        else {
            button.setText(getString(R.string.aggregator_sign));
        }

        button.setEnabled(!isPreset || calculatorType == NUMBER_TYPE);
    }

    /**
     * Discount calculators always show the decimal key; for other types the orders_settings
     * preference decides.
     */
    private boolean showDecimalsButton() {
        return (calculatorType == PRICES_DISCOUNTS_TYPE || showDecimalsButtonFromConfig(myActivity));
    }

    private static boolean showDecimalsButtonFromConfig(MyActivity myActivity) {
        SharedPreferences sharedPreferences = myActivity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
        // The preference is stored as a string, so only the exact text "true" enables decimals; a
        // missing key reads as "false".
        return sharedPreferences.getString("orders_show_decimals_calculator", "false").equals("true");
    }

    /**
     * Builds the product header and its optional rows from the product; with no product, every row
     * tied to a product is hidden.
     */
    private void initProductView() {
        if (product != null) {
            productLayout.setVisibility(View.VISIBLE);

            // Loads the medium photo into the header, falling back to the empty-photo drawable
            // when loading fails.
            GlideApp.with(AggregatorFragment.this)
                .load(myActivity.getPhotoMedium(product.getPhoto()))
                .error(R.drawable.ic_empty_photo)
                .into(productImageView);
            productNameTextView.setText(product.getName());

            // The unit row appears only for NORMAL_TYPE with at least one unit.
            // initialProductUnitId is therefore set only in that case, which restoreProduct relies
            // on through the row's visibility.
            if (calculatorType != NORMAL_TYPE || product.getProductUnitsList().isEmpty()) {
                productUnitTextView.setVisibility(View.GONE);
            } else {
                initProductUnitsView();
            }

            // The warehouse row needs three things: visible stock, a module with multiple or user
            // warehouses, and at least one stock entry.
            if (product.isStockVisible(myActivity) && (Warehouse.Companion.hasModuleMultiOrUserWarehouses(myActivity))
                && !product.getStocks().isEmpty()) {
                warehouseLayout.setVisibility(View.VISIBLE);
                initWarehouseView();
            } else {
                warehouseLayout.setVisibility(View.GONE);
            }

            if (calculatorType == NORMAL_TYPE) {
                initAttributeSelector();
            } else {
                attributeSelector.setVisibility(View.GONE);
            }

            // The promotions button needs non-percentual promotions and permission from
            // Promotion.canApplyPromotion; its visibility also lets setUnitsEvent assume a product
            // exists once productPromotionsListFr is created.
            promotionSelectorButton.setVisibility(!promotions.isEmpty() && Promotion.canApplyPromotion(myActivity) ? View.VISIBLE : View.GONE);
        } else {
            productLayout.setVisibility(View.GONE);
            productUnitTextView.setVisibility(View.GONE);
            warehouseLayout.setVisibility(View.GONE);
            attributeSelector.setVisibility(View.GONE);
            promotionSelectorButton.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the product's attribute selector from its parsed XML file when a primary id is
     * set. When the selector has values, the selector button replaces the presets button.
     */
    private void initAttributeSelector() {
        if (product.getProductPrimaryId() != 0) {
            // The file name is the primary id plus ".xml", e.g. primary id 42 reads "42.xml" for
            // the activity's code and catalog.
            XMLProduct xmlProduct = new ParserProductSax().parseProduct(myActivity, product.getProductPrimaryId() + ".xml", ((MyActivity) getContext()).getCode(), ((MyActivity) getContext()).getCatalog());
            product.setAttributeSelector(xmlProduct.getAttributeSelector());
        }

        if (product.getAttributeSelector().getValues().isEmpty()) {
            attributeSelector.setVisibility(View.GONE);
        } else {
            attributeSelector.setText(product.getAttributeSelector().getName());
            attributeSelector.setVisibility(View.VISIBLE);
            presetsButton.setVisibility(View.GONE);
        }
    }


    /**
     * Inserts a default unit at position 0 when the product reports none: id -1, quantity 1, and
     * the product's minimum quantity. It is selected only if no other unit is. The product's own
     * list is changed in place.
     */
    private void initProductUnitsView() {
        if (!product.hasDefaultProductUnit()) {
            ProductUnit defaultProductUnit = new ProductUnit();
            defaultProductUnit.setName(getString(R.string.aggregator_default_product_unit));
            defaultProductUnit.setUnitsId(-1);
            defaultProductUnit.setQuantity(1.0F);
            defaultProductUnit.setMinQuantity(product.getMinQuantity());
            defaultProductUnit.setProductId(product.getProductId());
            defaultProductUnit.setSelected(!product.hasSelectedProductUnit());
            product.getProductUnitsList().add(0, defaultProductUnit);
        }

        productUnitTextView.setVisibility(View.VISIBLE);
        ProductUnit productUnit = product.getSelectedProductUnit();
        // Recorded for restoreProduct, so leaving without confirming re-selects this unit.
        initialProductUnitId = productUnit.getUnitsId();
        updateProductUnitTextView(productUnit);
    }

    /**
     * Label format: tag, name, then quantity in parentheses, e.g. "<tag> Box (12)" for a unit
     * named Box with quantity 12.
     */
    private void updateProductUnitTextView(ProductUnit productUnit) {
        String unitTag = getString(R.string.aggregator_product_unit_tag);
        String unitName = productUnit.getName();
        String unitQuantity = AppUtils.toStringNumber(myActivity, productUnit.getQuantity());
        productUnitTextView.setText(unitTag + " " + unitName + " (" + unitQuantity + ")");
    }

    /**
     * Opens the unit list; the chosen unit comes back through selectObject.
     */
    private void changeProductUnitEvent() {
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, product, SelectionListFragment.TYPE_PRODUCT_UNIT, -1, false, false, false);
        initSelectorFragment();
    }

    /**
     * The row is clickable, with its expand arrow, only when the product allows choosing a
     * warehouse; otherwise the click listener is cleared so onClick never sees it.
     */
    private void initWarehouseView() {
        if (product.selectableWarehouse(myActivity)) {
            warehouseLayout.setOnClickListener(this);
            warehouseLayout.findViewById(R.id.warehouseExpandImageView).setVisibility(View.VISIBLE);
        } else {
            warehouseLayout.setOnClickListener(null);
            warehouseLayout.findViewById(R.id.warehouseExpandImageView).setVisibility(View.GONE);
        }

        Stock stock = product.getSelectedStock();
        // Recorded for restoreProduct, so leaving without confirming re-selects this stock.
        initialStockId = stock.getCpObjectId();
        updateWarehouseTextView(stock);
    }

    /**
     * Shows the stock quantity as text unless the activity hides stock display, in which case a
     * coloured stock indicator from the product is shown instead.
     */
    private void updateWarehouseTextView(Stock stock) {
        ImageView stockImageView = (ImageView) warehouseLayout.findViewById(R.id.warehouseStockImage);
        TextView stockTextView = (TextView) warehouseLayout.findViewById(R.id.warehouseStockText);
        TextView warehouseTextView = (TextView) warehouseLayout.findViewById(R.id.warehouseTextView);
        warehouseTextView.setText(getString(R.string.warehouse) + ": " + stock.getName());

        if (!((MyActivity)getActivity()).isStockDisplayHidden()) {
            stockTextView.setVisibility(View.VISIBLE);
            String stockString = myActivity.getResources().getString(R.string.stock_tag) + " " + AppUtils.toStringNumber(myActivity, stock.getQuantity());
            stockTextView.setText(stockString);
            stockImageView.setVisibility(View.GONE);
        } else {
            stockImageView.setVisibility(View.VISIBLE);
            stockTextView.setVisibility(View.GONE);
            stockImageView.setImageDrawable(product.getStockColor(myActivity));
        }
    }

    /**
     * Opens the stock list; the chosen stock comes back through selectObject.
     */
    private void changeWarehouseEvent() {
        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, product, SelectionListFragment.TYPE_STOCK, -1, false, false, false);
        initSelectorFragment();
    }

    /**
     * Marks the selector tab as active; for order lines, the current value is preselected from the
     * line's comments before the list opens.
     */
    private void attributeSelectorEvent() {
        numPadButton.setSelected(false);
        presetsButton.setSelected(false);
        attributeSelector.setSelected(true);

        if (product instanceof OrderLine) {
            product.selectAttributeSelector(((OrderLine) product).getComments());
        }

        selectionListFragment = SelectionListFragment.newInstance(xmlSkin, product, SelectionListFragment.TYPE_ATTRIBUTE_SELECTOR, -1, false, false, false);
        initSelectorFragment();
    }

    /**
     * Replaces whatever the selection placeholder holds with the current selectionListFragment.
     */
    private void initSelectorFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.selection_placeholder, selectionListFragment);
        fragmentTransaction.commit();
    }

    /**
     * TYPE_NULL blocks the system keyboard, so only the on-screen keys change the text. Select-all
     * on focus and on taps lets the next digit replace the value instead of appending to it.
     */
    private void initDisplay() {
        display.setInputType(InputType.TYPE_NULL);
        display.setSelectAllOnFocus(true);
        display.setOnClickListener(v -> display.selectAll());
        displayLayout.setOnClickListener(v -> display.selectAll());
        String textValue;

        // The display shows quantities in the selected unit. Example: defaultValue 24 with a unit
        // factor of 12 shows "2"; setUnitsEvent multiplies by the factor again on confirm.
        if (calculatorType == NORMAL_TYPE && product != null) {
            float productUnitFactor = product.getProductUnitQuantityFactor();
            textValue = AppUtils.toStringNumber(myActivity, defaultValue / productUnitFactor);
        } else {
            textValue = AppUtils.toStringNumber(myActivity, defaultValue);
        }

        display.setText(textValue);
    }

    /**
     * The toggle starts from the product's no-priced flag and writes each change straight back to
     * the product; without a product it starts unchecked and changes nothing.
     */
    private void initNoPriced() {
        noPricedLayout.setVisibility(isNoPricedVisible() ? View.VISIBLE : View.GONE);

        if (product != null) {
            noPricedToggleButton.setChecked(product.isNoPriced());
        } else {
            noPricedToggleButton.setChecked(false);
        }

        noPricedToggleButton.setOnClickListener(v -> {
            if (product != null) {
                product.setNoPriced(noPricedToggleButton.isChecked());
            }
        });
    }

    /**
     * Visible only for normal, non-preset calculators whose no-priced field is not hidden in the
     * ORDERS module configuration.
     */
    private boolean isNoPricedVisible() {
        return calculatorType == NORMAL_TYPE && !isPreset &&
            !moduleConfigurations.isFieldHidden(getString(R.string.no_priced_code), "hiddenEdit", false);
    }

    private void initInputSettings() {
        calculatorSettings = NUMPAD_SETTINGS;
        changeSettings(calculatorSettings);
    }

    /**
     * Selecting all first makes the next key press replace the current value. Presets with percent
     * promotions show the promotion list; in every other case the number keys are shown and
     * relabelled.
     */
    private void changeSettings(int calculatorSettings) {
        display.selectAll();
        this.calculatorSettings = calculatorSettings;

        if (this.calculatorSettings == NUMPAD_SETTINGS) {
            numPadButton.setSelected(true);
            presetsButton.setSelected(false);
        } else {
            numPadButton.setSelected(false);
            presetsButton.setSelected(true);
        }

        attributeSelector.setSelected(false);
        promotionSelectorButton.setSelected(false);

        if (calculatorSettings == PRESETS_SETTING && !promotionsPercentual.isEmpty()) {
            promotionsPercentEvent();
        } else {
            updateInputButtons(this.calculatorSettings);
        }
    }

    /**
     * Creates the percent promotions fragment once and reuses it: the first time it is placed into
     * the promotions placeholder, and later it is only shown.
     */
    private void promotionsPercentEvent() {
        numbersLayout.setVisibility(View.GONE);
        promotionsLayout.setVisibility(View.VISIBLE);

        if (percentPromotionsFr == null) {
            percentPromotionsFr = PercentPromotionsFr.Companion.newInstance(xmlSkin, promotionsPercentual);
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (!percentPromotionsFr.isAdded()){
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(promotionsLayout.getId(), percentPromotionsFr);
        } else {
            fragmentTransaction.show(percentPromotionsFr);
        }
        
        fragmentTransaction.commit();
    }

    /**
     * Same pattern as promotionsEvent for percent promotions, but for the product's other
     * promotions; selectedPromotion is called back when one is chosen.
     */
    private void promotionsEvent() {
        numPadButton.setSelected(false);
        presetsButton.setSelected(false);
        attributeSelector.setSelected(false);
        promotionSelectorButton.setSelected(true);

        numbersLayout.setVisibility(View.GONE);
        promotionsLayout.setVisibility(View.VISIBLE);

        if (productPromotionsListFr == null) {
            productPromotionsListFr = ProductPromotionsListFragment.newInstance(xmlSkin, false,
                false, true);
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (!productPromotionsListFr.isAdded()) {
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(promotionsLayout.getId(), productPromotionsListFr);
        } else {
            fragmentTransaction.show(productPromotionsListFr);
        }

        fragmentTransaction.commit();
    }

    /**
     * Relabels the number keys for the mode: presets read 1, 2, 5, 6, 10, 12, 20, 25, 50, 100
     * across the rows, while the numpad reads 1 to 9 and 0. The other row4 keys keep their labels.
     */
    private void updateInputButtons(int calculatorSettings) {
        numbersLayout.setVisibility(View.VISIBLE);
        promotionsLayout.setVisibility(View.GONE);

        ((Button) row1.getChildAt(0)).setText("1");
        ((Button) row1.getChildAt(1)).setText("2");
        ((Button) row1.getChildAt(2)).setText(calculatorSettings == NUMPAD_SETTINGS ? "3" : "5");
        ((Button) row2.getChildAt(0)).setText(calculatorSettings == NUMPAD_SETTINGS ? "4" : "6");
        ((Button) row2.getChildAt(1)).setText(calculatorSettings == NUMPAD_SETTINGS ? "5" : "10");
        ((Button) row2.getChildAt(2)).setText(calculatorSettings == NUMPAD_SETTINGS ? "6" : "12");
        ((Button) row3.getChildAt(0)).setText(calculatorSettings == NUMPAD_SETTINGS ? "7" : "20");
        ((Button) row3.getChildAt(1)).setText(calculatorSettings == NUMPAD_SETTINGS ? "8" : "25");
        ((Button) row3.getChildAt(2)).setText(calculatorSettings == NUMPAD_SETTINGS ? "9" : "50");
        ((Button) row4.getChildAt(1)).setText(calculatorSettings == NUMPAD_SETTINGS ? "0" : "100");
    }

    /**
     * Clearing the display also drops any chosen percent promotion, so the two cannot disagree.
     */
    private void clearDisplayEvent() {
        display.setText("");

        clearPercentPromotions();
    }

    /**
     * Refreshes the percent list only when it is attached, so its selection marks match the
     * cleared product state.
     */
    private void clearPercentPromotions() {
        if (product != null) {
            product.clearSelectedPromotions(true);
        }

        if (percentPromotionsFr != null && percentPromotionsFr.isAdded()) {
            percentPromotionsFr.notifyDataSetChanged();
        }
    }

    /**
     * Digit keys are recognised by parsing their label as an int. Any exception, such as
     * NumberFormatException for the sign, separator or confirm label, falls through to the catch
     * block below.
     */
    private void buttonClicked(Button button) {
        try {
            int number = Integer.parseInt(button.getText().toString());

            // Presets in normal mode replace the value, so tapping 10 then 25 gives "25" and not
            // "1025".
            if (calculatorType == NORMAL_TYPE && calculatorSettings == PRESETS_SETTING) {
                display.setText("" + number);
            } else {

                int startIndex = display.getSelectionStart();
                int endIndex = display.getSelectionEnd();

                // If the selection covers the whole text, the digit replaces it; otherwise it is
                // appended. Example: "12" fully selected plus 3 gives "3", then 4 gives "34". An
                // empty display has selection 0..0, which counts as whole, so it is replaced.
                if (display.getText().toString().substring(startIndex, endIndex).length() != display.getText().length()) {
                    display.setText(display.getText().toString() + number);
                } else {
                    display.setText("" + number);
                }
            }

            // Any typed digit drops a chosen percent promotion, so setUnitsEvent uses the typed
            // quantity instead.
            clearPercentPromotions();
        } catch (Exception e) {
            // Non-numeric keys: sign, confirm or decimal separator
            String text = button.getText().toString();

            // Toggles a leading minus; the replace call removes every "-" in the text, not only
            // the first.
            if (text.equals(getString(R.string.aggregator_sign))) {
                if (display.getText().toString().contains("-")) {
                    display.setText(display.getText().toString().replace("-", ""));
                } else {
                    display.setText("-" + display.getText().toString());
                }
            } else if (text.equals(getString(R.string.aggregator_confirm))) {
                confirmButtonClicked();
            } else if (text.equals(dotDisplay)) {
                if (!display.getText().toString().contains(dotDisplay)) {
                    display.setText(display.getText() + dotDisplay);
                }
            }
        }
    }

    /**
     * A lone "-" left by the sign key counts as empty, so confirm shows the no-value toast instead
     * of trying to parse it.
     */
    private boolean isDisplayEmpty() {
        return display.getText().toString().length() == 0 ||
            (display.getText().toString().length() == 1 && display.getText().toString().equals("-"));
    }

    /**
     * Parses the display with the activity's decimal settings. Example: "2,5" with a comma
     * separator gives 2.5, which goes to setDiscount, setNumber or setUnitsEvent depending on the
     * function and type.
     */
    private void confirmButtonClicked() {
        if (isDisplayEmpty()) {
            Toast.makeText(myActivity, getString(R.string.no_value), Toast.LENGTH_SHORT).show();
        } else {
            // Function values other than SET_DISCOUNT and SET_UNITS do nothing on confirm.
            switch (calculatorFunction) {
                case SET_DISCOUNT_FUNCTION:
                    LogCp.d("INC_UNITS_FUNCTION", AppUtils.parseFloat(myActivity, display.getText().toString()) + "");
                    // In SET_DISCOUNT mode the value is delivered through setDiscount, together with
                    // the currently selected discount type.
                    listener.setDiscount(AppUtils.parseFloat(myActivity, display.getText().toString()), selectedDiscount);
                    closeEvent(true);
                    break;
                case SET_UNITS_FUNCTION:
                    // Number calculators hand the value back and close at once; other types go
                    // through the quantity checks and the asynchronous setUnits flow.
                    if (calculatorType == NUMBER_TYPE) {
                        listener.setNumber(AppUtils.parseFloat(myActivity, display.getText().toString()));
                        closeEvent(true);
                    } else {
                        setUnitsEvent();
                    }

                    break;
            }
        }
    }

    /**
     * A chosen percent promotion (id other than -1) takes over and the typed value is ignored.
     * Otherwise the value is parsed and checked: presets must be non-zero and close directly.
     * Other quantities may be zero only when an active order exists.
     */
    private void setUnitsEvent() {
        if (product != null && product.getPromotionSelected(true).getId() != -1L) {
            percentPromotionApply(product.getPromotionSelected(true));
        } else {
            float units;

            try {
                units = AppUtils.parseFloat(myActivity, display.getText().toString());
            } catch (NumberFormatException e) {
                LogCp.w(LOG_TAG, e.getMessage());

                Toast.makeText(myActivity, getString(R.string.no_value), Toast.LENGTH_SHORT).show();
                return;
            }


            if (isPreset) {
                if (units == 0) {
                    Toast.makeText(myActivity, getString(R.string.error_quantity_0), Toast.LENGTH_SHORT).show();

                    return;
                }

                closeEvent(true);
            } else if (myActivity.getActiveOrder() != null || units != 0) {
                if (product == null) {
                    units = AppUtils.parseFloat(myActivity, display.getText().toString());
                } else {
                    // Converts from the displayed unit to base units. Example: "2" with a factor
                    // of 12 sends 24.
                    units *= product.getProductUnitQuantityFactor();

                    // When the product has attribute values, one must be chosen (selected id not
                    // 0) before units can be set.
                    if (calculatorType == NORMAL_TYPE && !product.getAttributeSelector().getValues().isEmpty()
                            && product.getAttributeSelectorSelected().getId() == 0) {
                        Toast.makeText(myActivity, getString(R.string.aggregator_select_reference_message), Toast.LENGTH_SHORT).show();

                        return;
                    }
                }
            } else {
                Toast.makeText(myActivity, getString(R.string.error_quantity_0), Toast.LENGTH_SHORT).show();

                return;
            }

            // The overlay stays until setUnitsResult receives the bus event; until then back,
            // outside touches and the close button are all blocked.
            showLoading();

            // This fragment is created only from the promotions button, which is shown only when a
            // product exists, so product is non-null here.
            if (productPromotionsListFr != null) {
                product.setSelectedPromotion(productPromotionsListFr.getSelectedPromotion());
            }

            listener.setUnits(units);
        }
    }

    /**
     * A product type id of 0 counts as unset and is replaced by the orders_discount_type_default
     * preference, "1" when absent, which is also written to the product. Example: preference "3"
     * gives selectedDiscount 3. A non-numeric preference throws NumberFormatException.
     */
    private void discountDefault() {
        if (product != null) {
            if (product.getDiscountTypeId() == 0) {
                SharedPreferences sharedPreferences = myActivity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
                selectedDiscount = Integer.parseInt(sharedPreferences.getString("orders_discount_type_default", Integer.toString(1)));
                product.setDiscountTypeId(selectedDiscount);
            } else {
                selectedDiscount = product.getDiscountTypeId();
            }
        } else {
            SharedPreferences sharedPreferences = myActivity.getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
            selectedDiscount = Integer.parseInt(sharedPreferences.getString("orders_discount_type_default", Integer.toString(1)));
        }

        discountTypeText.setText(Product.getDiscountTypeName(myActivity, selectedDiscount));
    }

    /**
     * Discount mode hides the presets/numpad switch and shows the reset button and the tappable
     * discount type label.
     */
    private void initDiscountView() {
        inputSettingsLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.VISIBLE);
        resetPriceButton.setOnClickListener(this);
        discountTypeText.setOnClickListener(this);
    }

    /**
     * Builds a fresh discount list on each tap and drops whatever the placeholder held. The order
     * matters: hideDiscountTitles runs after hideDiscountsByConfig, because it reads the
     * visibility that step sets.
     */
    private void initDiscountListView() {
        selectionLayout.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout discountLayout = (LinearLayout) layoutInflater.inflate(R.layout.aggregator_discount_layout, null);
        discountLayoutListeners(discountLayout);
        discountSelectDefault(discountLayout);
        hideDiscountsByConfig(discountLayout);
        discountLayoutStyle(discountLayout);
        selectionLayout.addView(discountLayout);
        hideDiscountTitles(discountLayout);
        inputNumbersLayout.setVisibility(View.GONE);
        selectionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The unit-measure row is shown only when either units-price view flag is on. The hidden-types
     * preference is applied after that, so type 5 in it hides the row even when the flags show it.
     */
    private void hideDiscountsByConfig(LinearLayout linearLayout) {
        if (!myActivity.isUnitsPriceView() && !myActivity.isUnitsPriceViewAll()) {
            linearLayout.findViewById(R.id.discount_unit_measure_price).setVisibility(View.GONE);
        }else{
            linearLayout.findViewById(R.id.discount_unit_measure_price).setVisibility(View.VISIBLE);
        }

        // Type ids map to rows: 1 percentage per unit, 2 percentage per line, 3 unit price, 4 line
        // price, 5 unit-measure price.
        for (Integer discountType : getOrdersHiddenDiscountTypes(myActivity)) {
            switch (discountType) {
                case 1:
                    linearLayout.findViewById(R.id.discount_percentage_unit).setVisibility(View.GONE);
                    break;
                case 2:
                    linearLayout.findViewById(R.id.discount_percentage_line).setVisibility(View.GONE);
                    break;
                case 3:
                    linearLayout.findViewById(R.id.discount_unit_price).setVisibility(View.GONE);
                    break;
                case 4:
                    linearLayout.findViewById(R.id.discount_line_price).setVisibility(View.GONE);
                    break;
                case 5:
                    linearLayout.findViewById(R.id.discount_unit_measure_price).setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Marks the row for selectedDiscount; 0 or any unknown id falls back to the
     * percentage-per-unit row.
     */
    public void discountSelectDefault(View linearLayout) {
        switch (selectedDiscount) {
            case 1:
                linearLayout.findViewById(R.id.discount_percentage_unit).setSelected(true);
                break;
            case 2:
                linearLayout.findViewById(R.id.discount_percentage_line).setSelected(true);
                break;
            case 3:
                linearLayout.findViewById(R.id.discount_unit_price).setSelected(true);
                break;
            case 4:
                linearLayout.findViewById(R.id.discount_line_price).setSelected(true);
                break;
            case 5:
                linearLayout.findViewById(R.id.discount_unit_measure_price).setSelected(true);
                break;
            default:
                linearLayout.findViewById(R.id.discount_percentage_unit).setSelected(true);
                break;
        }
    }

    private void discountLayoutListeners(LinearLayout linearLayout) {
        linearLayout.findViewById(R.id.discount_percentage_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDiscountEvent(1);
            }
        });
        linearLayout.findViewById(R.id.discount_percentage_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDiscountEvent(2);
            }
        });
        linearLayout.findViewById(R.id.discount_unit_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDiscountEvent(3);
            }
        });
        linearLayout.findViewById(R.id.discount_line_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDiscountEvent(4);
            }
        });
        linearLayout.findViewById(R.id.discount_unit_measure_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDiscountEvent(5);
            }
        });
    }

    /**
     * Stores the type on the product and locally, then closes the list; the next confirm sends it
     * through setDiscount.
     */
    private void setDiscountEvent(int selectedDiscount) {
        if (product != null) {
            product.setDiscountTypeId(selectedDiscount);
        }
        this.selectedDiscount = selectedDiscount;
        dismissDiscountLayout();
    }

    /**
     * Hides a group title when every row under it is hidden, e.g. hiding types 1 and 2 removes the
     * discounts title.
     */
    private void hideDiscountTitles(View linearLayout) {
        if (linearLayout.findViewById(R.id.discount_percentage_unit).getVisibility() != View.VISIBLE &&
            linearLayout.findViewById(R.id.discount_percentage_line).getVisibility() != View.VISIBLE){
            linearLayout.findViewById(R.id.titleSetDiscounts).setVisibility(View.GONE);
        }
        if (linearLayout.findViewById(R.id.discount_unit_price).getVisibility() != View.VISIBLE &&
            linearLayout.findViewById(R.id.discount_line_price).getVisibility() != View.VISIBLE &&
            linearLayout.findViewById(R.id.discount_unit_measure_price).getVisibility() != View.VISIBLE){
            linearLayout.findViewById(R.id.titleSetPrices).setVisibility(View.GONE);
        }
    }

    /**
     * Returns to the keypad and shows the name of the newly chosen type.
     */
    private void dismissDiscountLayout() {
        inputNumbersLayout.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.GONE);
        discountTypeText.setText(Product.getDiscountTypeName(myActivity, selectedDiscount));
    }

    /**
     * Reads hidden types from a JSON array of strings, e.g. ["2","5"] gives [2, 5]. Numeric
     * entries such as [2] fail the String cast; any failure discards the whole list and returns an
     * empty one, so nothing is hidden.
     */
    public List<Integer> getOrdersHiddenDiscountTypes(Context context) {
        List<Integer> ordersHiddenDiscounts = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("orders_settings", Context.MODE_PRIVATE);
        String hiddenDiscounts = sharedPreferences.getString("orders_hidden_discount_types", "[]");
        try {
            JSONArray json = new JSONArray(hiddenDiscounts);
            for (int i = 0; i < json.length(); i++) {
                ordersHiddenDiscounts.add(Integer.parseInt((String) json.get(i)));
            }
        } catch (Exception e) {
            LogCp.e(LOG_TAG, "getOrdersHiddenDiscountTypes error", e);

            return new ArrayList<>();
        }

        return ordersHiddenDiscounts;
    }

    /**
     * In a dialog, dismiss triggers onDismiss, which restores the product when the flag is false.
     * Embedded, the fragment stays in place and only the restore runs.
     */
    private void closeEvent(boolean closeWithConfirmation) {
        this.closeWithConfirmation = closeWithConfirmation;

        if (getDialog() != null) {
            LogCp.d(LOG_TAG, "Back for dialog");
            dismiss();
        } else {
            LogCp.d(LOG_TAG, "Back for embedded");

            if (!this.closeWithConfirmation) {
                restoreProduct();
            }
        }
    }

    /**
     * Restores only what was recorded: visibility of each row shows whether its initial id was
     * captured when the view was built.
     */
    private void restoreProduct() {
        if (product != null) {
            // The initial ids are recorded only when their rows were shown.
            if (productUnitTextView != null && productUnitTextView.getVisibility() == View.VISIBLE) {
                product.selectProductUnit(initialProductUnitId);
            }
            if (warehouseLayout != null && warehouseLayout.getVisibility() == View.VISIBLE) {
                product.selectStock(initialStockId);
            }
        }
    }

    /**
     * Removes the overlay, then closes as confirmed on success when there is no product or the
     * product allows closing after setting units; otherwise it selects the text so the next key
     * replaces it.
     */
    @Subscribe
    public void setUnitsResult(Events.AggregatorSetUnitsResult event) {
        dismissLoading();
        LogCp.d(LOG_TAG, "AggregatorSetUnitsResult: " + event.isSuccess());

        if (event.isSuccess() && (product == null || product.dismissOnSetUnits(myActivity))) {
            closeEvent(true);
        } else {
            display.selectAll();
        }
    }

    /**
     * Hides the display and blocks the close button and outside touches; together with the
     * back-key override this keeps the dialog open while a request is running.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingUnits.setVisibility(View.VISIBLE);
        display.setVisibility(View.INVISIBLE);
        closeButton.setEnabled(false);

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private void dismissLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingUnits.setVisibility(View.GONE);
        display.setVisibility(View.VISIBLE);
        closeButton.setEnabled(true);

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Reads the toggle directly, so it needs the view to exist.
     */
    public boolean isNoPriced() {
        return noPricedToggleButton.isChecked();
    }

    /**
     * Applies the skin colours after all views are bound; the confirm key is styled apart from the
     * number keys.
     */
    private void setXmlSkinStyles(View view) {
        myActivity.setProgressBarColor((ProgressBar) loadingUnits.findViewById(R.id.progressBar));
        myActivity.setTextViewStyles((ViewGroup)view, myActivity.getResources().getColor(R.color.strong_cyan));
        settingRowButtonsStyle((ViewGroup)view.findViewById(R.id.row1));
        settingRowButtonsStyle((ViewGroup)view.findViewById(R.id.row2));
        settingRowButtonsStyle((ViewGroup)view.findViewById(R.id.row3));
        settingRowButtonsStyle((ViewGroup)view.findViewById(R.id.row4));
        setButtonConfirmStyle((Button)view.findViewById(R.id.aggregatorConfirmButton));
        setToggleStyle(noPricedToggleButton);
        setButtonSettingStyle(presetsButton);
        setButtonSettingStyle(numPadButton);
        setButtonSettingStyle(resetPriceButton);
        setButtonSettingStyle(attributeSelector);
        setButtonSettingStyle(promotionSelectorButton);
        setEditTextStyle();
    }

    /**
     * Styles only plain keys, leaving out the sign/decimal key and the confirm key, which have
     * styles of their own.
     */
    private void settingRowButtonsStyle(ViewGroup row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Button && row.getChildAt(i).getId() != signDecimalsButton.getId()
                && row.getChildAt(i).getId() != R.id.aggregatorConfirmButton){
                setButtonStyle((Button) row.getChildAt(i));
            }
        }
    }

    /**
     * Number keys get a transparent oval with a profile-coloured ring that fills when pressed or
     * selected; the text colour switches between white and black by state.
     */
    private void setButtonStyle(Button button) {
        int backgroundColorNormal = myActivity.getResources().getColor(android.R.color.transparent);
        int backgroundColorSelected = profileColor;
        int strokeColor = profileColor;

        setOvalButtonDrawables(button, backgroundColorNormal, backgroundColorSelected, strokeColor);
        button.setTextColor(myActivity.setColorListState(myActivity.getResources().getColor(R.color.white),
            myActivity.getResources().getColor(R.color.black), myActivity.getResources().getColor(R.color.white),
            myActivity.getResources().getColor(R.color.black)));
    }

    /**
     * The confirm key is filled with the profile colour and turns white when pressed.
     */
    private void setButtonConfirmStyle(Button button) {
        int backgroundColorNormal = profileColor;
        int backgroundColorPressed = myActivity.getResources().getColor(R.color.white);
        int strokeColor = profileColor;

        setOvalButtonDrawables(button, backgroundColorNormal, backgroundColorPressed, strokeColor);
    }

    /**
     * Tab-like buttons use the neutral background normally and the profile colour when selected or
     * pressed.
     */
    private void setButtonSettingStyle(TextView textView) {
        int backgroundColorNormal = myActivity.getResources().getColor(R.color.aggregator_button_type_background_normal);
        int backgroundColorSelected = profileColor;
        int textColor = profileColor;
        Drawable background = myActivity.createDrawableButton(backgroundColorNormal, backgroundColorNormal);
        Drawable backgroundSelected = myActivity.createDrawableButton(backgroundColorSelected, backgroundColorSelected);
        Drawable backgroundPressed = myActivity.createDrawableButton(textColor, textColor);

        textView.setBackground(myActivity.setStateListDrawable(backgroundSelected, background, backgroundPressed, background));
    }

    private void setOvalButtonDrawables(Button button, int backgroundColorNormal, int backgroundColorPressed, int strokeColor) {
        Drawable background = myActivity.createOvalDrawable(backgroundColorNormal, strokeColor, R.dimen.aggregator_button_stroke_width);
        Drawable backgroundPressed = myActivity.createOvalDrawable(backgroundColorPressed, strokeColor, R.dimen.aggregator_button_stroke_width);

        button.setBackground(myActivity.setStateListDrawable(backgroundPressed, background, background));
    }

    private void setEditTextStyle() {
        int pressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        int textColor = profileColor;

        display.setHighlightColor(pressedColor);
        display.setHintTextColor(textColor);
        display.setTextColor(textColor);
    }

    private void discountLayoutStyle(LinearLayout discountLayout) {
        myActivity.setTextViewStyles(discountLayout, myActivity.getResources().getColor(R.color.strong_cyan));
        discountLayoutIconsStyle(discountLayout, profileColor);
    }

    /**
     * Walks the discount list recursively so every nested ImageView gets the profile-coloured
     * selection icons.
     */
    private void discountLayoutIconsStyle(ViewGroup container, int color) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            if (child instanceof ImageView) {
                setIconStyle((ImageView) child, color);
            } else if (child instanceof ViewGroup) {
                discountLayoutIconsStyle((ViewGroup) child, color);
            }
        }
    }

    private void setIconStyle(ImageView imageView, int profileColor) {
        Drawable selected = getResources().getDrawable(R.drawable.ic_selection_list_selected);
        Drawable pressed = getResources().getDrawable(R.drawable.ic_selection_list_selected);
        Drawable normal = getResources().getDrawable(R.drawable.ic_selection_list_normal);

        myActivity.paintStateListDrawable(imageView, selected, pressed, normal, profileColor, profileColor, profileColor);
    }

    private void setToggleStyle(ToggleButton toggleButton) {
        Drawable selectedThumb = getResources().getDrawable(R.drawable.ic_toggle_on);
        Drawable normalThumb = getResources().getDrawable(R.drawable.ic_toggle_off);

        myActivity.paintStateListDrawable(toggleButton, selectedThumb, normalThumb, profileColor, disabledColor, profileColor);
    }

    /**
     * Implemented by the parent fragment or the activity. setDiscount, setUnits and setNumber
     * receive the confirmed value. The two field queries let child fragments reach the host
     * through this fragment.
     */
    public interface AggregatorFragmentListener {
        boolean isFieldHidden(String moduleCode, String fieldName, boolean isForbiddenMode);

        String getFieldFormat(String moduleCode, String fieldName);

        void setDiscount(float discount, int type);

        void setUnits(float units);

        void setNumber(float number);
    }


    /**
     * Puts the promotion's code into the display.
     */
    @Override
    public void percentPromotionClicked(Promotion promotion) {
        display.setText(promotion.getCode());
    }

    /**
     * Starts the activity's percent-promotion task for the product behind the loading overlay;
     * dismissLoading runs only from setUnitsResult.
     */
    @Override
    public void percentPromotionApply(Promotion promotion) {
        showLoading();
        myActivity.executeAddPercentPromotionAsyncTask(product);
    }

    /**
     * Returns to the keypad first, then applies the choice only while the selection list is
     * visible. An attribute value also switches back to numpad mode.
     */
    @Override
    public void selectObject(Object object) {
        inputNumbersLayout.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.GONE);
        if (selectionListFragment != null && selectionListFragment.isVisible()) {
            selectionListFragment.dismiss();

            if (object instanceof ProductUnit) {
                product.selectProductUnit(((ProductUnit) object).getUnitsId());
                updateProductUnitTextView((ProductUnit) object);
            } else if (object instanceof Stock) {
                product.selectStock(((Stock) object).getCpObjectId());

                updateWarehouseTextView((Stock) object);
            } else if (object instanceof AttributeValue) {
                changeSettings(NUMPAD_SETTINGS);
                product.selectAttributeSelector(((AttributeValue) object).getToken());
            }
        }
    }

    /**
     * Swaps the keypad out for the selection placeholder while a selection list is shown.
     */
    @Override
    public void selectionListFragmentCreated() {
        inputNumbersLayout.setVisibility(View.GONE);
        selectionLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void cancelButton() {
    }

    @Override
    public void cancelSelectPromotion() {
    }

    /**
     * Returns a new empty list on every call; this fragment supplies no extra elements.
     */
    @Override
    public List<BrasaRexObject> getListElements(int contentType) {
        return new ArrayList<>();
    }

    /**
     * Gives the promotion list the non-percentual promotions loaded in initProduct.
     */
    @Override
    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * Choosing a promotion submits the current display at once, through the same checks and
     * setUnits call as the confirm key.
     */
    @Override
    public void selectedPromotion(Promotion promotion) {
        setUnitsEvent();
    }

    @Override
    public void newObject() {
    }

    @Override
    public void showProductInfo(Product product) {
    }

    /**
     * Both field queries pass straight through to the host listener resolved in onAttach.
     */
    @Override
    public boolean isFieldHidden(String moduleCode, String fieldName, boolean isForbiddenMode) {
        return listener.isFieldHidden(moduleCode, fieldName, isForbiddenMode);
    }

    @Override
    public String getFieldFormat(String moduleCode, String fieldName) {
        return listener.getFieldFormat(moduleCode, fieldName);
    }

}
