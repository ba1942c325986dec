/*
 * Supplies the pages of a product sheet pager, which are references, characteristics and related
 * products in that order, all built from the same ProductPrimary and skin. The page count is taken
 * from the product's related products and attributes. Order-line updates go through
 * notifyDataSetChanged(List), which stores the list and lets getItemPosition push it into the
 * references page that already exists.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brasarex.library.R;
import com.brasarex.library.fragments.ProductInfoCharacteristicsFragment;
import com.brasarex.library.fragments.ProductInfoRelatedFragment;
import com.brasarex.library.fragments.ProductSheetReferencesFragment;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;

import java.util.List;

public class ProductSheetViewPagerAdapter extends FragmentStatePagerAdapter {

    private final boolean showActions;
    private final XMLProduct xmlProductPrimary;
    private Context context;
    private ProductPrimary productPrimary;
    /**
     * Null until notifyDataSetChanged(List) is called; a plain notifyDataSetChanged() hands the
     * last stored list, possibly null, to the references page.
     */
    private List<OrderLine> resultUpdateList;
    private XMLSkin xmlSkin;
    /**
     * Passed unchanged to the references page, both at position 0 and in the default case.
     */
    private final int selectorMode;


    public ProductSheetViewPagerAdapter(Context context, FragmentManager fragmentManager,
                                        ProductPrimary productPrimary, XMLProduct xmlProductPrimary, XMLSkin xmlSkin,
                                        boolean showActions, final int selectorMode) {

        super(fragmentManager);
        this.context = context;
        this.productPrimary = productPrimary;
        this.xmlSkin = xmlSkin;
        this.showActions = showActions;
        this.selectorMode = selectorMode;
        this.xmlProductPrimary = xmlProductPrimary;

    }



    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                return ProductSheetReferencesFragment.newInstance(productPrimary, xmlProductPrimary, xmlSkin, showActions, selectorMode);

            case 1:
                return ProductInfoCharacteristicsFragment.newInstance(productPrimary, xmlSkin);

            case 2:
                return ProductInfoRelatedFragment.newInstance(xmlSkin, productPrimary);

            // Positions outside 0 to 2 get another references page instead of null.
            default:
                return ProductSheetReferencesFragment.newInstance(productPrimary, xmlProductPrimary, xmlSkin, showActions, selectorMode);
        }
    }


    @Override
    public int getCount() {

        // 3 pages if the product has related products (they stay on page 2, where the sheet's
        // related tab goes), 2 if it has only attributes and 1 if it has neither.
        if (productPrimary.getRelatedProducts().size() != 0) {
            // A product with related products but no attributes still gets 3 pages, so the
            // characteristics page is shown too; with attributes only it gets 2, ending at
            // characteristics.
            return 3;
        } else if (productPrimary.getRelatedProducts().size() == 0
                && productPrimary.getAttributesXML().size() == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {

            case 0:
                return context.getResources().getString(R.string.references);

            case 1:
                return context.getResources().getString(R.string.product_info_right_tab);

            case 2:
                return context.getResources().getString(R.string.product_info_related_tab);

            default:
                // Positions past 2 have no title.
                return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {

        // Called for each live fragment during notifyDataSetChanged, so the references page
        // receives the stored order lines in place.
        if (object instanceof ProductSheetReferencesFragment) {

            ((ProductSheetReferencesFragment) object).notifyDataSetChanged(resultUpdateList);

        }

        // The superclass returns POSITION_UNCHANGED, so no page is destroyed or recreated, and the
        // update reaches the references page only through the call above.
        return super.getItemPosition(object);
    }

    public void notifyDataSetChanged(List<OrderLine> resultUpdate) {

        // The list is stored before notifyDataSetChanged because that call leads to
        // getItemPosition, which reads the field.
        resultUpdateList = resultUpdate;
        notifyDataSetChanged();

    }
}
