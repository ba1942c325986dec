/*
 * Shows one primary product in a centered, fixed-size popup: its name, reference, photo and a
 * two-column table of attributes, found by product id. The id comes in through the fragment
 * arguments and is read in onCreate. onCreateDialog builds the window from the layout.
 * onActivityCreated then takes the id from saved state if there is one, wires the close button,
 * loads the product by parsing a module XML file from app storage, and fills the views. The host
 * must be a MyActivity and, through the parent fragment or the activity, implement the listener
 * interface.
 */
package com.brasarex.library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.ParserModulesSax;
import com.brasarex.library.parsersXML.XMLModule;
import com.brasarex.library.utils.CatalogParser;
import com.brasarex.library.utils.LogCp;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ProductPrimaryFragment extends DialogFragment {

    private static final String LOG_TAG = "ProductPrimaryFragment";

    /**
     * One key serves both as the argument key set by newInstance and as the saved-state key, so
     * onActivityCreated can read either source the same way.
     */
    private static final String INTENT_EXTRA_PRODUCT_PRIMARY_ID = "productPrimaryId";

    private MyActivity myActivity;
    private int productPrimaryId;

    private ProductPrimaryFragmentListener listener;

    /**
     * Declares no methods; onAttach only checks that the host implements it.
     */
    public interface ProductPrimaryFragmentListener {
    }

    /**
     * Use this factory instead of the constructor so the id survives recreation through the
     * argument bundle.
     */
    public static ProductPrimaryFragment newInstance(int productPrimaryId) {
        ProductPrimaryFragment frag = new ProductPrimaryFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(INTENT_EXTRA_PRODUCT_PRIMARY_ID, productPrimaryId);
        frag.setArguments(arguments);

        return frag;
    }

    /**
     * A parent fragment, when present, must be the listener; otherwise the attaching activity must
     * be. Either miss throws ClassCastException, as does a context that is not a MyActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        myActivity = (MyActivity) context;

        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof ProductPrimaryFragmentListener)) {
                throw new ClassCastException(
                        getParentFragment().getClass().toString()
                                + " must implement "
                                + ProductPrimaryFragmentListener.class.toString());
            } else {
                listener = (ProductPrimaryFragmentListener) getParentFragment();
            }
        } else {
            if (!(context instanceof ProductPrimaryFragmentListener)) {
                throw new ClassCastException(
                        context.getClass().toString()
                                + " must implement "
                                + ProductPrimaryFragmentListener.class.toString());
            } else {
                listener = (ProductPrimaryFragmentListener) context;
            }
        }

        // onAttach runs before onCreate, so this reset is replaced there by the argument value.
        productPrimaryId = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle intent = getArguments();
        if (intent != null) {
            // Bundle.getInt gives 0 when the key is absent.
            productPrimaryId = intent.getInt(INTENT_EXTRA_PRODUCT_PRIMARY_ID);
            LogCp.d(LOG_TAG, "Entering with Product primary ID: " + productPrimaryId);
        } else {
            LogCp.e(LOG_TAG, "Entering Fragment without Arguments!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called");

        // Builds its own Dialog with the Holo dialog theme instead of using the DialogFragment
        // default, so the layout is set directly on the window here.
        final Dialog dialog = new Dialog(
                getActivity(),
                android.R.style.Theme_Holo_Dialog);

        // Window features must be requested before content is set on the window, so this precedes
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View container = inflater.inflate(R.layout.product_primary_fragment, null, false);
        dialog.getWindow().setContentView(container);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        // Popup size comes from dimension resources in pixels, not from the layout's own size.
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.product_primary_info_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.product_primary_info_popup_height);
        layoutParams.gravity = Gravity.CENTER;

        // Touching outside the popup dismisses it, as does the close button wired later.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved id takes precedence over the argument id; both use the same key.
        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "Restoring elements");
            productPrimaryId = savedInstanceState.getInt(INTENT_EXTRA_PRODUCT_PRIMARY_ID);
        } else {
            LogCp.d(LOG_TAG, "Nothing to create");
        }

        // Views live in the dialog's window, so lookups go through getDialog() rather than a
        // fragment view.
        getDialog().findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        ProductPrimary productPrimary = getProductPrimary(productPrimaryId);

        // Null means the storage directory is missing or no matching module file parsed into a
        // product; the popup then stays unfilled.
        if (productPrimary != null) {

            LogCp.d(LOG_TAG, "Obtained ProductPrimary: " + productPrimary.getName());
            LogCp.d(LOG_TAG, "With ref: " + productPrimary.getReference());
            LogCp.d(LOG_TAG, "With photo: " + productPrimary.getPhoto());
            LogCp.d(LOG_TAG, "With number of attributes: " + productPrimary.getAttributes().size());

            fillProductPrimaryInfo(productPrimary);
        } else {
            LogCp.e(LOG_TAG, "error obtaining ProductPrimary");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");

        // Stored so a recreated fragment shows the same product.
        outState.putInt(INTENT_EXTRA_PRODUCT_PRIMARY_ID, productPrimaryId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fillProductPrimaryInfo(ProductPrimary productPrimary) {
        TextView productName = getDialog().findViewById(R.id.productPrimaryName);
        productName.setText(productPrimary.getName());

        TextView productRef = getDialog().findViewById(R.id.productPrimaryRef);
        productRef.setText(productPrimary.getReference());

        ImageView itemImage = getDialog().findViewById(R.id.productPrimaryPhotoImageView);
        // The photo file name is prefixed with "b_" and appended to the activity's code path, e.g.
        // photo "123.jpg" becomes getPathToCode() + "b_123.jpg".
        itemImage.setImageURI(Uri.parse(myActivity.getPathToCode() + "b_" + productPrimary.getPhoto()));

        LinearLayout attributesLayout = getDialog().findViewById(R.id.attributesLayout);
        fillProductPrimaryAttributes(productPrimary.getAttributes(), attributesLayout);
    }

    /**
     * Adds one horizontal row per attribute to attributesLayout: the name on the left and every
     * value stacked on the right.
     */
    private void fillProductPrimaryAttributes(List<Attribute> attributes, LinearLayout attributesLayout) {

        for (Attribute attribute: attributes) {

            // Attributes with an empty value list get no row at all.
            if(attribute.getValues().isEmpty()) {
                LogCp.d(LOG_TAG, "Attribute " + attribute.getName() + " has no values - Do not show it");
                continue;
            }

            // "complete" row
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams rowParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // left column
            LinearLayout attribute_name_container = new LinearLayout(getActivity());
            attribute_name_container.setOrientation(LinearLayout.VERTICAL);

            // Width 0 with weight 1 on both columns splits the row into equal halves, whatever the
            // text lengths.
            LayoutParams leftColumnParams = new LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            leftColumnParams.weight = 1.0f;

            // - attribute name
            TextView attrName = new TextView(getActivity());
            // setPadding takes pixels, so this spacing does not scale with screen density.
            attrName.setPadding(5, 5, 5, 5);
            attrName.setTextAppearance(getActivity(), R.style.font1_small_bold);
            attrName.setText(attribute.getName());

            LayoutParams attrNameParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            attribute_name_container.addView(attrName, attrNameParams);

            // right column
            LinearLayout attribute_values_container = new LinearLayout(getActivity());
            attribute_values_container.setOrientation(LinearLayout.VERTICAL);

            LayoutParams rightColumnParams = new LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rightColumnParams.weight = 1.0f;

            // - attribute values
            for (AttributeValue attributeValue : attribute.getValues()) {

                TextView attrValue = new TextView(getActivity());
                attrValue.setPadding(5, 5, 5, 5);
                attrValue.setTextAppearance(getActivity(), R.style.font1_small);
                attrValue.setText(attributeValue.getValue());

                LayoutParams attrValueParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                attribute_values_container.addView(attrValue, attrValueParams);
            }

            // add left and right columns to row
            row.addView(attribute_name_container, leftColumnParams);
            row.addView(attribute_values_container, rightColumnParams);

            attributesLayout.addView(row, rowParams);
        }
    }

    /**
     * Finds the module file for the id under
     * <filesPath>/brasaRex/<code>/xmls/<catalog>/modules/, using the session code and
     * catalog.
     */
    private ProductPrimary getProductPrimary(int productPrimaryId) {
        SharedPreferences preferences = getActivity().getSharedPreferences("sessio", Activity.MODE_PRIVATE);
        String idf = preferences.getString("catalog", "");
        String code = preferences.getString("code", "");
        // Builds <filesPath>/brasaRex/<code>/xmls/<catalog>/modules/ from the session preferences
        // read just above.
        final String PATH = "/brasaRex/" + code + File.separator + "xmls" + File.separator + idf + File.separator + "modules" + File.separator;

        File sdCard = new File(myActivity.getFilesPath() + PATH);

        // Returns null when the path is not a directory.
        if (sdCard.isDirectory()) {
            //get a list of the files in the directory
            String[] s = sdCard.list();
            for (String value : s) {
                String pathName = value;
                // The trailing underscore keeps ids from matching by prefix: id 12 matches
                // "12_a.xml" but not "123_a.xml".
                if(pathName.startsWith(productPrimaryId + "_")) {
                    LogCp.d(LOG_TAG, "File found: " + pathName);

                    ParserModulesSax parser = new ParserModulesSax();
                    // The parser gets the bare file name plus code and catalog, and the result map
                    // is read at key 0.
                    Map<Integer, XMLModule> modules = parser.parseModule(myActivity, pathName, code, idf, true);
                    // An empty result or no entry at key 0 moves on to the next matching file
                    // instead of failing.
                    if(!modules.isEmpty() && modules.get(0) != null) {
                        XMLModule module = modules.get(0);
                        ProductPrimary productPrimary = CatalogParser.parseProductPrimaryFromXmlModule(module);
                        return productPrimary;
                    }
                }
            }
        }
        return null;
    }

}
