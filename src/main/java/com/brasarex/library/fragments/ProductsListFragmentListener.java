/*
 * Callbacks that a ProductsListFragment's parent fragment or activity implements: requesting the
 * first and next pages, reporting when paging ends, and answering field visibility and format
 * queries.
 */
package com.brasarex.library.fragments;

import com.brasarex.library.model.ProductPrimary;

public interface ProductsListFragmentListener {

    void paginate();

    boolean checkPaginationFinished();

    void fragmentCreated();

    ProductPrimary getProductPrimary();

    boolean isFieldHidden(String type, String attributeCode, boolean elementIsCustomAttribute);

    String getFieldFormat(String type, String attributeCode);
}
