/*
 * Shows a product's attributes as a vertical list of rows, each with the capitalised attribute
 * name and its values, drawn as icons when a value has a file and as text otherwise. The product
 * and skin arrive through the arguments bundle and are read back in onCreate. onCreateView
 * inflates the container and builds the rows through setProductCharacteristics, which can be
 * called again later to rebuild them for another product. Fonts and colours come from the skin,
 * with a bundled font used when the skin names none.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Attribute;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.Product;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BitmapHelper;

import java.util.List;

public class ProductInfoCharacteristicsFragment extends Fragment {
    /**
     * Loaded from the arguments in onCreate and replaced by setProductCharacteristics or
     * setProduct; setProduct only stores it and does not rebuild the rows.
     */
    private Product product;

    private LinearLayout containerLayout;
    private XMLSkin xmlSkin;

    /**
     * Both objects go into the bundle as Serializable under the "product" and "xmlSkin" keys,
     * which are the keys onCreate reads back.
     */
    public static ProductInfoCharacteristicsFragment newInstance(Product product, XMLSkin xmlSkin) {
        ProductInfoCharacteristicsFragment fragment = new ProductInfoCharacteristicsFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            product = (Product) getArguments().getSerializable("product");
            xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_info_characteristics_fragment, null);
        containerLayout = rootView.findViewById(R.id.productCharacteristicsContainer);
        // Needs the product restored in onCreate, so the fragment has to be created through
        // newInstance with a non-null product.
        setProductCharacteristics(product);
        return rootView;
    }

    /**
     * Can only run once onCreateView has set containerLayout. Old rows are removed first, then one
     * row is appended per attribute in list order; an empty attribute list leaves the container
     * empty.
     */
    public void setProductCharacteristics(Product product) {
        this.product = product;
        if (containerLayout.getChildCount() > 0)
            containerLayout.removeAllViews();

        List<Attribute> attributeXMLList = product.getAttributesXML();

        for (Attribute attribute : attributeXMLList) {
            LinearLayout characteristicItem = setCharacteristicItem(attribute);
            containerLayout.addView(characteristicItem);
        }
    }

    private LinearLayout setCharacteristicItem(Attribute attribute) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.product_info_fragment_char_item, null);

        TextView textViewName = view.findViewById(R.id.productInfoCharItemName);
        // The activity is cast to MyActivity to resolve the values, so this fragment must be
        // hosted by one.
        List<AttributeValue> attributeValues = attribute.getValues((MyActivity) getActivity());

        textViewName.setText(AppUtils.capitalizeFirstLetter(attribute.getName()));
        AppUtils.setTextAllCaps(textViewName, false);
        setAttributeTitleStyle(textViewName);

        LinearLayout layoutValuesView = view.findViewById(R.id.attributesValueContainer);

        for (AttributeValue attributeValue : attributeValues) {
            // A value with a non-empty file name is shown as an icon sized by the value's icon
            // width and height, loaded from the activity's code path followed by that file name,
            // with ic_empty_photo passed as the fallback image.
            if (!attributeValue.getFile().isEmpty()) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(attributeValue.getAttributeIcoWidth(getContext()), attributeValue.getAttributeIcoHeight(getContext()));
                imageView.setLayoutParams(layoutParams);

                String path = ((MyActivity) getContext()).getPathToCode() + attributeValue.getFile();
                imageView.setImageBitmap(BitmapHelper.decodeFile(getContext(), path, attributeValue.getAttributeIcoWidth(getContext()), attributeValue.getAttributeIcoHeight(getContext()), R.drawable.ic_empty_photo));

                // Changes the params object the image view already holds, so the 5 px left gap
                // still applies when the view is added below.
                layoutParams.setMargins(5, 0, 0, 0);

                // Each icon switches the value container to horizontal, so icons sit side by side;
                // this also affects any text values in the same container.
                layoutValuesView.setOrientation(LinearLayout.HORIZONTAL);
                layoutValuesView.addView(imageView);
            } else {
                ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), R.style.productInfoTitleTextStyle);
                TextView textViewValue = new TextView(themeWrapper, null, 0);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textViewValue.setLayoutParams(linearLayoutParams);
                textViewValue.setGravity(Gravity.END);
                String stringValue;
                // The description is preferred; the raw value is shown only when the description
                // is empty.
                if (attributeValue.getDescription().isEmpty())
                    stringValue = attributeValue.getValue();
                else
                    stringValue = attributeValue.getDescription();

                setAttributeValueStyle(textViewValue);
                textViewValue.setText(stringValue);
                AppUtils.setTextAllCaps(textViewValue, false);

                // Long values are moved below the name and aligned to the left
                if (stringValue.length() > 40) {
                    // For example, a 41-character value moves and a 40-character one stays to the
                    // right of the name. These params belong to the row's name and value
                    // container, so the move affects every value of the attribute. The casts need
                    // both views to sit in a RelativeLayout in the item layout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewName.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);

                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutValuesView.getLayoutParams();
                    layoutParams2.addRule(RelativeLayout.BELOW, textViewName.getId());
                    layoutParams2.addRule(RelativeLayout.RIGHT_OF, 0);
                    layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    layoutParams2.setMargins(0, 5, 0, 0);
                    textViewValue.setGravity(Gravity.LEFT);
                    textViewValue.setSingleLine(false);
                }
                textViewValue.setVisibility(View.VISIBLE);
                layoutValuesView.addView(textViewValue);
            }
        }
        return view;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Uses the skin's H1 font family through the activity when one is set, otherwise the bundled
     * regular font.
     */
    private void setAttributeTitleStyle(TextView view) {
        if (!xmlSkin.getContentH1FontFamily().isEmpty()) {
            ((MyActivity) getActivity()).canviarFont(view, xmlSkin.getContentH1FontFamily());
        } else {
            AppUtils.setFont(view, "fonts/sf-ui-display-regular-webfont.ttf", getActivity());
        }
    }

    /**
     * Text colour is applied only when the skin has a profile colour; the font follows the H2
     * family, with the same bundled fallback as titles.
     */
    private void setAttributeValueStyle(TextView view) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            ((MyActivity) getActivity()).pintarRgbaText(view, xmlSkin.getModuleProfileColor());
        }
        if (!xmlSkin.getContentH2FontFamily().isEmpty()) {
            ((MyActivity) getActivity()).canviarFont(view, xmlSkin.getContentH2FontFamily());
        } else {
            AppUtils.setFont(view, "fonts/sf-ui-display-regular-webfont.ttf", getActivity());
        }
    }
}
