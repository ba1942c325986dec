/*
 * Backs a RecyclerView product list: it keeps the complete data set and a visible subset, and
 * provides a Filter that narrows the visible subset to products whose name contains a typed text,
 * ignoring case. The constructor stores the same list in both fields and asks the listener once
 * for the main-reference visibility and the list photo scale type, which subclasses use when
 * binding rows. Subclasses supply the row views and binding, while the setH1 to setH4 helpers here
 * apply XMLSkin color, size, font and uppercase settings to TextViews.
 */
package com.brasarex.library.view.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductsListFragmentAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String LOG_TAG = "ProductsListAdapter";

    protected MyActivity myActivity;
    protected Fragment fragment;
    protected boolean showActionButtons;
    protected boolean orderIsOpen;
    protected ProductsListFragmentAdapterListener productsListFragmentAdapterListener;
    protected ProductsFilter productsFilter;
    /**
     * Full data set that every filtering pass searches; the shown code never reassigns it after
     * the constructor, so clearing the filter text brings every item back.
     */
    protected List<BrasaRexObject> productsComplete;
    /**
     * List the RecyclerView currently shows. It starts as the same instance as productsComplete
     * and is replaced by the filter's new list in publishResults.
     */
    protected List<BrasaRexObject> products;
    protected boolean isGrouped;
    protected XMLSkin xmlSkin;
    /**
     * Read once in the constructor, so a later change to the field configuration only affects
     * adapters created afterwards.
     */
    protected final boolean hiddenMainReference;
    protected final ImageView.ScaleType scaleType;

    protected OnItemClickListener onItemClickListener;

    /**
     * Filter returned by getFilter. It runs performFiltering, then publishResults, which swaps the
     * visible list.
     */
    protected class ProductsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            LogCp.d(LOG_TAG, "Performing filtering!");
            // Both the constraint and each name are lowercased, and contains() matches anywhere in
            // the name, not only at the start. For example, "ham" keeps "Serrano Ham". An empty
            // constraint matches every name, so all items are restored.
            String prefix = constraint.toString().toLowerCase();

            final FilterResults filterResults = new FilterResults();
            final List<BrasaRexObject> list = productsComplete;
            final List<BrasaRexObject> nlist = new ArrayList<>();

            for (final BrasaRexObject productReference : list) {
                // Every element of productsComplete is cast to ProductReference to read its name,
                // so the data set must hold only ProductReference items.
                final String value = ((ProductReference) productReference).getName().toLowerCase();
                if (value.contains(prefix)) {
                    nlist.add(productReference);
                }
            }
            filterResults.values = nlist;
            filterResults.count = nlist.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint,
                FilterResults results) {

            // Replaces the visible list with the filtered one and redraws; getItemCount then
            // reports the filtered size, for example 3 of 20.
            products = (List<BrasaRexObject>) results.values;
            notifyDataSetChanged();

        }
    }

    public static final int SELECTOR_MODE_NONE = 0;
    public static final int SELECTOR_MODE_SINGLE_UNIT = 1;
    public static final int SELECTOR_MODE_MULTI_UNITS = 2;


    /**
     * Callbacks supplied by the hosting screen. The constructor calls isFieldHidden and
     * getFieldFormat right away, so the listener must be non-null and able to answer when the
     * adapter is created.
     */
    public interface ProductsListFragmentAdapterListener {

        void setProductUnits(Product product, boolean product_selector);

        void showProductInfo(Product product);

        void updateProductUnits(Product product, boolean langFromConfig);

        void productSelected(Product product);

        boolean hasInfoEnabled();

        boolean isFieldHidden(String fieldTag, String sectionTag, boolean langFromConfig);

        String getFieldFormat(String fieldTag, String defaultTag);

        boolean hasModule(String moduleTag);
    }



    public interface OnItemClickListener {
        void onItemClick(View view , int position);
    }

    public ProductsListFragmentAdapter(MyActivity myActivity, XMLSkin xmlSkin, Fragment fragment, List<? extends BrasaRexObject> dataSet,
        ProductsListFragmentAdapterListener productsListFragmentAdapterListener, boolean showActionButtons, boolean orderIsOpen,
        boolean isGrouped) {
        // dataSet is stored as is in both products and productsComplete, so until the first filter
        // the two fields refer to one list.
        this.products = (List<BrasaRexObject>) dataSet;
        this.myActivity = myActivity;
        this.fragment = fragment;
        this.productsListFragmentAdapterListener = productsListFragmentAdapterListener;
        this.productsFilter = new ProductsFilter();

        this.productsComplete = (List<BrasaRexObject>) dataSet;

        this.showActionButtons = showActionButtons;
        this.orderIsOpen = orderIsOpen;
        this.isGrouped = isGrouped;

        this.xmlSkin = xmlSkin;

        // The main reference code field is checked against the "hiddenList" section with
        // langFromConfig false; when it is hidden, subclasses hide the reference text on every
        // row.
        this.hiddenMainReference = productsListFragmentAdapterListener.isFieldHidden(myActivity.getResources().getString(R.string.product_main_ref_code), "hiddenList", false);
        // "fit" is the default format used when no format is configured for "list_photo";
        // FieldConfiguration maps the result to an ImageView scale type.
        this.scaleType = FieldConfiguration.getImageFormat(productsListFragmentAdapterListener.getFieldFormat("list_photo", "fit"));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return products == null ? 0 : products.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder fHolder, int position) {
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    @Override
    public Filter getFilter() {
        return this.productsFilter;
    }

    /**
     * Each skin setting is applied only when non-empty; without a font family the bundled SF UI
     * Display font is used. Uppercase is turned on only when the value is exactly "true", and it
     * is never turned off here.
     */
    protected void setH1TextStyle(TextView targetText) {
        if (!xmlSkin.getContentH1Color().isEmpty())
            myActivity.pintarRgbaText(targetText, xmlSkin.getContentH1Color());

        if (!xmlSkin.getContentH1FontFamily().isEmpty())
            myActivity.canviarFont(targetText, xmlSkin.getContentH1FontFamily());
        else
            AppUtils.setFont(targetText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        if (xmlSkin.getContentH1FontUppercase().equals("true"))
            AppUtils.setTextAllCaps(targetText, true);
    }

    protected void setH2TextStyle(TextView targetText) {
        if (!xmlSkin.getContentH2Color().isEmpty())
            myActivity.pintarRgbaText(targetText, xmlSkin.getContentH2Color());

        // The skin font size must parse as a float, for example "14" or "14.5"; any other text
        // makes Float.parseFloat throw. setTextSize takes the value in sp.
        if (!xmlSkin.getContentH2FontSize().isEmpty()) {
            targetText.setTextSize(Float.parseFloat(xmlSkin.getContentH2FontSize()));
        }

        if (!xmlSkin.getContentH2FontFamily().isEmpty())
            myActivity.canviarFont(targetText, xmlSkin.getContentH2FontFamily());
        else
            AppUtils.setFont(targetText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        if (xmlSkin.getContentH2FontUppercase().equals("true"))
            AppUtils.setTextAllCaps(targetText, true);
    }

    protected void setH3TextStyle(TextView targetText) {
        // H3 is the only level with a color fallback: when no H3 color is set, the H1 color is
        // used.
        if (!xmlSkin.getContentH3Color().isEmpty())
            myActivity.pintarRgbaText(targetText, xmlSkin.getContentH3Color());
        else if (!xmlSkin.getContentH1Color().isEmpty())
            myActivity.pintarRgbaText(targetText, xmlSkin.getContentH1Color());

        if (!xmlSkin.getContentH3FontSize().isEmpty())
            targetText.setTextSize(Float.parseFloat(xmlSkin.getContentH3FontSize()));

        if (!xmlSkin.getContentH3FontFamily().isEmpty())
            myActivity.canviarFont(targetText, xmlSkin.getContentH3FontFamily());
        else
            AppUtils.setFont(targetText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        if (xmlSkin.getContentH3FontUppercase().equals("true"))
            AppUtils.setTextAllCaps(targetText, true);
    }

    /**
     * Same pattern as H2: color, numeric size, font family with the bundled fallback, then
     * optional uppercase.
     */
    protected void setH4TextStyle(TextView targetText) {
        if (!xmlSkin.getContentH4Color().isEmpty())
            myActivity.pintarRgbaText(targetText, xmlSkin.getContentH4Color());

        if (!xmlSkin.getContentH4FontSize().isEmpty())
            targetText.setTextSize(Float.parseFloat(xmlSkin.getContentH4FontSize()));

        if (!xmlSkin.getContentH4FontFamily().isEmpty())
            myActivity.canviarFont(targetText, xmlSkin.getContentH4FontFamily());
        else
            AppUtils.setFont(targetText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        if (xmlSkin.getContentH4FontUppercase().equals("true"))
            AppUtils.setTextAllCaps(targetText, true);
    }

    /**
     * Returns 0 as the swipe layout id for every position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }
}
