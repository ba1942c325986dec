/*
 * Shows a full-screen dialog listing the order lines of one order family, taken from the host
 * listener. Before the list is built, each line is given attributes parsed from its product's XML
 * file. Row actions from FamilyDetailAdapter delete a line, open an AggregatorFragment child to
 * set a discount, or open the product. Changes are passed to MyActivity, which calls back
 * resultUpdateProductUnits, resultUpdateProductDiscount or updateDeleteOrderLines to refresh the
 * adapter. onAttach must set the listener before onCreateView asks it for the family, and the "add
 * product" footer appears only when the order is open.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OrderFamily;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.ParserProductSax;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.FamilyDetailAdapter;

import java.util.List;

/**
 * Acts both as the adapter's row-action listener and as the AggregatorFragment listener that
 * receives the chosen discount.
 */
public class FamilyDetailFragment extends DialogFragment implements FamilyDetailAdapter.FamilyDetailAdapterListener, AggregatorFragment.AggregatorFragmentListener {
    private static final String LOG_TAG = "CommentFragment";

    private FamilyDetailFragmentListener listener;

    private MyActivity myActivity;

    private OrderFamily orderFamily;
    /**
     * Set by discountLine and read by setDiscount and resultUpdateProductDiscount; it is null
     * until a discount is started.
     */
    private OrderLine selectedOrderLine;

    private RecyclerView recyclerView;
    private FamilyDetailAdapter adapter;
    private XMLSkin xmlSkin;

    private TextView title;

    /**
     * Controls whether the footer is visible and is also passed to the adapter.
     */
    private boolean orderIsOpen;

    public interface FamilyDetailFragmentListener {
        OrderFamily getOrderFamily();
        String getFieldFormat(String tag, String name);
        boolean isFieldHidden(String tag, String name, boolean defaultValue);
    }

    // Define our construct(er)
    public static FamilyDetailFragment newInstance(XMLSkin xmlSkin, boolean orderIsOpen) {
        // new FamilyDetailFragment  instance
        FamilyDetailFragment fragment = new FamilyDetailFragment();

        // Create a new Bundle and add parameters
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putBoolean("orderIsOpen", orderIsOpen);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // Fails with ClassCastException unless the host is a MyActivity; navigation, updates and
        // styling all go through it.
        myActivity = (MyActivity) context;

        // This makes sure that the container activity has implemented
        // the callback interface. If not it throws an exception.
        if(getParentFragment() != null) {
            // A parent fragment takes priority over the activity as the source of the family and
            // field settings.
            if (getParentFragment() instanceof FamilyDetailFragmentListener)
                listener = (FamilyDetailFragmentListener) getParentFragment();
            else
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + FamilyDetailFragmentListener.class.toString());
        }
        else{
            if (context instanceof FamilyDetailFragmentListener)
                listener = (FamilyDetailFragmentListener) context;
            else
                throw new ClassCastException(context.getClass().toString() + " must implement " + FamilyDetailFragmentListener.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // When the key is missing, the error is logged and orderIsOpen stays false, so the
            // footer is hidden.
            if (args.containsKey("orderIsOpen")) {
                orderIsOpen = args.getBoolean("orderIsOpen", false);
            }
            else{LogCp.e(LOG_TAG, "No flag for orderIsOpen");}
        }
        else{LogCp.e(LOG_TAG, "Entering without arguments");}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.family_detail_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Set button listeners
        view.findViewById(R.id.closeButton).setOnClickListener(view1 -> dismiss());

        view.findViewById(R.id.footer).setVisibility(!orderIsOpen?View.GONE:View.VISIBLE);
        // Closes this dialog first, then opens the product list with an empty argument.
        view.findViewById(R.id.footer).setOnClickListener(v -> {
            dismiss();
            myActivity.goToProducts("");
        });

        // The family is fetched each time the view is created, and attributes are set before
        // initRecyclerView so the rows can read them.
        orderFamily = listener.getOrderFamily();
        setXMLAttributesToOrderLines();

        title = (TextView) view.findViewById(R.id.title);
        title.setText(myActivity.getResources().getString(R.string.detail) + " " + orderFamily.getFamilyName());

        initRecyclerView();

        setXmlSkinStyles(view);

        return view;
    }

    private void setXMLAttributesToOrderLines() {
        // Catalog and version come from the "sessio" preferences and default to "". The parser
        // reads one file per line, named from the primary id; for example, primary id 120 reads
        // "120.xml".
        SharedPreferences sharedPreferences = myActivity.getSharedPreferences("sessio",Context.MODE_PRIVATE);
        String catalog = sharedPreferences.getString("catalog","");
        String catalogVersion = sharedPreferences.getString("code","");
        ParserProductSax parserProductSax = new ParserProductSax();
        for ( OrderLine orderLine: orderFamily.getLines() ) {
            XMLProduct xmlProduct = parserProductSax.parseProduct(myActivity,orderLine.getProductPrimaryId()+".xml", catalogVersion, catalog);
            // Only a reference whose product id equals the line's gets used: its attributes become
            // the line's, and the product-level attributes are appended. A line with no matching
            // reference keeps its attributes.
            for ( ProductReference productReference: xmlProduct.getProductReferences() ) {
                if (productReference.getProductId() == orderLine.getProductId()){
                    orderLine.setAttributesXML(productReference.getAttributes());
                    orderLine.getAttributesXML().addAll(xmlProduct.getAttributes());
                }

            }
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        // Uses the transparentDialog style at full width and height, closes on an outside touch
        // and keeps the soft keyboard hidden.
        Dialog dialog = new Dialog(myActivity, R.style.transparentDialog);

        // Request no titles
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = myActivity.getLayoutInflater();

        // Inflate the layout for this fragment
        View view = li.inflate(R.layout.family_detail_fragment, null, false);

        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return dialog;
    }

    private void initRecyclerView() {
        LockableScrollLinearLayoutManager glm = new LockableScrollLinearLayoutManager(getContext(), GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(glm);
        // The adapter receives the family's own line list, so later notify calls redraw whatever
        // the activity has changed in those lines.
        adapter = new FamilyDetailAdapter(myActivity, xmlSkin, orderFamily.getLines(), orderIsOpen, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void deleteLine(OrderLine orderLine){
        // Deleting means setting the units to 0 and letting the activity apply it; the dialog
        // closes straight away rather than waiting for the result.
        orderLine.setOrderItems(0);
        myActivity.updateProductUnits(orderLine);
        dismiss();
    }

    @Override
    public void discountLine(OrderLine orderLine){
        LogCp.d(LOG_TAG, "Set discount for order line: " + orderLine.getOrderLineId());
        selectedOrderLine = orderLine;

        // Shown as a child so the result comes back through setDiscount; the line's current
        // discount is passed in as the starting value.
        AggregatorFragment f =  AggregatorFragment.newInstance(xmlSkin, orderLine, AggregatorFragment.PRICES_DISCOUNTS_TYPE, AggregatorFragment.SET_DISCOUNT_FUNCTION, orderLine.getDiscount(), false);
        f.show(this.getChildFragmentManager(), f.getClass().toString());
    }

    @Override
    public void setDiscount(float discount, int discountType){
        LogCp.d(LOG_TAG, "Set discount: " + discount + ", discount type: " + discountType);
        if(selectedOrderLine != null) {

            // The discount is stored on the line before the activity is told. A type of 0 resets
            // the discount on the activity side, and any other type updates it with that type.
            selectedOrderLine.setDiscount(discount);

            if (discountType != 0)
                myActivity.updateProductIdDiscount(discount, discountType, selectedOrderLine.getOrderLineId());
            else
                myActivity.resetProductIdDiscount(selectedOrderLine.getOrderLineId());
        }
        else{
            LogCp.e(LOG_TAG, "No order line selected");
        }
        // Closes in both branches, including when no line was selected.
        dismiss();
    }

    @Override
    public boolean isFieldHidden(String xmlTag, String query, boolean defaultValue) {
        // Passes the query to the host so the adapter can ask through this fragment without
        // knowing the host.
        return listener.isFieldHidden(xmlTag, query, defaultValue);
    }

    @Override
    public String getFieldFormat(String tag, String name) {
        return listener.getFieldFormat(tag, name);
    }

    public void updateDeleteOrderLines() {
        // Redraws every row after the activity removes lines.
        adapter.notifyDataSetChanged();
    }

    public void resultUpdateProductUnits(List<OrderLine> orderLines) {
        // Refreshes only if some returned line's id matches a line in this family. For example,
        // returned ids {5, 9} against family ids {2, 9} match on 9, so the list is redrawn once.
        boolean modsDepart = false;
        for(OrderLine ol : orderLines){
            for (int i = 0; i < orderFamily.getLines().size(); i++) {
                if(orderFamily.getLines().get(i).getOrderLineId() == ol.getOrderLineId()){
                    modsDepart = true;
                }
            }
        }
        if(modsDepart) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resultUpdateProductDiscount() {
        // Redraws just the row of the line chosen in discountLine, found with indexOf on the
        // family's list.
        adapter.notifyItemChanged(orderFamily.getLines().indexOf(selectedOrderLine));
    }

    @Override
    public void showProductXml(OrderLine orderLine) {
        // Builds a ProductPrimary holding only the primary id, name and family id, which is enough
        // for goToProduct to open the product inside this dialog's child fragment manager.
        ProductPrimary product = new ProductPrimary();
        product.setProductPrimaryId(orderLine.getProductPrimaryId());
        product.setName(orderLine.getName());
        product.setFamilyId(orderLine.getFamilyId());

        myActivity.goToProduct(product, getChildFragmentManager(), 0);
    }

    private void setXmlSkinStyles(View view) {
        myActivity.setProfileBoldFontFamily(title, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileColor(title);

        TextView addProduct = view.findViewById(R.id.addProduct);
        myActivity.setProfileFontFamily(addProduct, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileColor(addProduct);
        // Tint the header image with the profile color
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            ImageView cpImageView = (ImageView) view.findViewById(R.id.image);
            Drawable icon = cpImageView.getDrawable();
            myActivity.paintIcon(icon, AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }
        setButtonStyles(view);

    }

    private void setButtonStyles(View view) {

        // Uses the skin colour and its generated disabled tone when the skin sets one, and the
        // client colour resources otherwise.
        int customButtonColor = 0;
        int colorStateListAlphaDisable = 0;
        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            customButtonColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            colorStateListAlphaDisable = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        }
        else{
            customButtonColor = getResources().getColor(R.color.client_main_color);
            colorStateListAlphaDisable = getResources().getColor(R.color.client_main_color_alpha3);
        }

        View closeButton = view.findViewById(R.id.closeButton);
        // The background is a state list built from four button drawables: two start from the
        // transparent colour and two from the button colour, and the disabled tone is used only in
        // the last.
        closeButton.setBackground(myActivity.setStateListDrawable(myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                customButtonColor), myActivity.createDrawableButton(customButtonColor,
                customButtonColor), myActivity.createDrawableButton(customButtonColor,
                customButtonColor), myActivity.createDrawableButton(getResources().getColor(android.R.color.transparent),
                colorStateListAlphaDisable)));

        ((Button) view.findViewById(R.id.closeButton)).setTextColor(myActivity.setColorListState(customButtonColor,
                getResources().getColor(R.color.white), customButtonColor,
                colorStateListAlphaDisable));
        // Uses the skin's font when one is set, and the bundled regular font otherwise.
        if(!xmlSkin.getModuleProfileFontFamily().isEmpty()) {
            ((MyActivity) getContext()).canviarFont(((TextView) view.findViewById(R.id.closeButton)), xmlSkin.getModuleProfileFontFamily());
        }
        else{
            AppUtils.setFont(((TextView) view.findViewById(R.id.closeButton)),
                    "fonts/sf-ui-display-regular-webfont.ttf", this.getContext());
        }
    }

    @Override
    public void setNumber(float number) {
    }

    @Override
    public void setUnits(float units) {
    }
}
