/*
 * Shows a product's GridAggregator entries as an editable quantity grid, either embedded or as a
 * centered untitled dialog, with one column per distinct value1 and one row per distinct value2.
 * The entries come from the listener, a parent fragment or else the host activity, and the
 * returned entry objects are edited in place by every increment, set-units result or transpose.
 * initColumnsRowsList must run before the header, body and bottom builders, because those index
 * into columns and rows. refreshGrid rebuilds body and totals after each quantity change, while
 * the header is rebuilt only when the column set can change. Tapping a cell's calc area opens an
 * AggregatorFragment as a child dialog, and its setUnits callback writes back into the tapped
 * entry.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.GridAggregator;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

public class GridAggregatorFragment extends DialogFragment implements AggregatorFragment.AggregatorFragmentListener {

    private static final String LOG_TAG = "GridAggregatorFragment";

    /**
     * Product whose name, family and reference fill the detail header; onCreateView builds the
     * grid only when it is set.
     */
    private ProductPrimary activeProduct;
    private boolean isPopup;
    /**
     * Resolved in onAttach; supplies the entry list and handles closing, field visibility and
     * field format.
     */
    private GridAggregatorFragmentListener listener;
    /**
     * Host cast to MyActivity; it supplies the step that every plus action adds to quantities.
     */
    private MyActivity activity;
    /**
     * Passed on to the AggregatorFragment opened from a cell.
     */
    private XMLSkin xmlSkin;
    private GridLayout gridLayout, gridTopLayout, gridBottomLayout;
    /**
     * Distinct value1 and value2 in first-seen order; list positions are the column and row
     * indices used by the totals and plus buttons.
     */
    private List<String> columns;
    private List<String> rows;
    private List<List<Object>> gridAggregatorList;
    /**
     * Entries touched by the last bulk increment, replaced by a new list on each call.
     */
    private List<Object> resultList;
    /**
     * Entry whose set-units dialog was opened last; setUnits writes into it.
     */
    private GridAggregator activeGridAggregator;

    public interface GridAggregatorFragmentListener {
        List<List<Object>> getGridAggregatorList();

        void closeGridAggregator();

        boolean isFieldHidden(String itemType, String fieldName, boolean isProductHidden);

        String getFieldFormat(String itemType, String fieldName);
    }

    /**
     * A parent fragment takes precedence: when one exists but does not implement the listener, a
     * ClassCastException is thrown even if the activity implements it. The context must also be a
     * MyActivity, or the cast throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MyActivity) context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof GridAggregatorFragmentListener) {
                this.listener = (GridAggregatorFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + GridAggregatorFragmentListener.class.toString());
            }
        } else {
            if (context instanceof GridAggregatorFragmentListener) {
                this.listener = (GridAggregatorFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + GridAggregatorFragmentListener.class.toString());
            }
        }
    }

    /**
     * Sizes the dialog window from the popup width and height dimensions, centers it and keeps the
     * soft keyboard hidden at first.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.grid_aggregator_fragment, null, false);
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) getResources().getDimension(R.dimen.product_sheet_fragment_popup_width);
        layoutParams.height = (int) getResources().getDimension(R.dimen.product_sheet_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Without a product argument the three grid layouts stay empty and only the detail view is set
     * up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_aggregator_fragment, container, false);
        isPopup = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("product")) {
                activeProduct = (ProductPrimary) arguments.getSerializable("product");
            } else {
                LogCp.w(LOG_TAG, "No Product");
            }
            if (arguments.containsKey("isPopup")) {
                isPopup = arguments.getBoolean("isPopup");
            } else {
                LogCp.w(LOG_TAG, "No popup");
            }
            xmlSkin = (XMLSkin) arguments.getSerializable("xmlSkin");
        } else {
            LogCp.w(LOG_TAG, "Entering Products detail Fragment without arguments!");
        }

        // Tapping this view asks the listener to close the grid.
        view.findViewById(R.id.gridListView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.closeGridAggregator();
            }
        });

        gridTopLayout = view.findViewById(R.id.gridTopLayout);
        gridLayout = view.findViewById(R.id.gridLayout);
        gridBottomLayout = view.findViewById(R.id.gridBottomLayout);

        // Order matters: the entry list must be fetched before columns and rows are derived, and
        // setBottomGridLayout takes its width from the column count that setGridLayout sets, so
        // the bottom row lines up with the body.
        if (activeProduct != null) {
            setGridDetail(view);
            gridAggregatorList = listener.getGridAggregatorList();
            initColumnsRowsList();
            setTopGridLayout(columns);
            setGridLayout();
            setBottomGridLayout(gridLayout.getColumnCount());
        }

        view.findViewById(R.id.gridDetailView).setSelected(true);

        return view;
    }

    /**
     * Casts every element to GridAggregator, so any other element type throws ClassCastException;
     * contains() keeps each value once in first-seen order.
     */
    private void initColumnsRowsList() {
        columns = new ArrayList<>();
        rows = new ArrayList<>();
        for (List<Object> productPreset : gridAggregatorList) {
            for (Object object : productPreset) {
                if (!columns.contains(((GridAggregator) object).getValue1()))
                    columns.add(((GridAggregator) object).getValue1());
                if (!rows.contains(((GridAggregator) object).getValue2()))
                    rows.add(((GridAggregator) object).getValue2());
            }
        }
    }

    // Each grid row holds a row header, one cell per column and a trailing row total
    private void setGridLayout() {
        // Two extra columns hold the row header and row total; for columns A, B and one row X the
        // grid has 4 columns and end is 4 cells.
        gridLayout.setColumnCount(columns.size() + 2);
        gridLayout.setRowCount(rows.size());
        int end = gridLayout.getColumnCount() * gridLayout.getRowCount();
        int rowIndex = 0;
        int columnIndex = 0;
        boolean find = true;
        for (int i = 0; i < end; i++) {
            find = false;
            // A cell index that is a multiple of the column count starts a new row: i = 0 adds the
            // header for rows[0]. rowIndex now points one past the current row, which is why later
            // lookups use rowIndex - 1.
            if (i == gridLayout.getColumnCount() * rowIndex) {
                gridLayout.addView(setGridColumnRowItem(rows.get(rowIndex)));
                rowIndex++;
                find = true;
                columnIndex = 0;
            }
            // The last cell of the current row holds its total: with 4 columns, i = 3 equals 4 * 1
            // - 1, so the total for row 0 goes there.
            if (!find && i == (gridLayout.getColumnCount() * rowIndex) - 1) {
                gridLayout.addView(setGridPlusRowItem(rowIndex - 1));
                find = true;
            }
            if (!find) {
                // Fills the next body cell with the first entry matching the current column and
                // row; the labeled break leaves both loops, so a duplicated value1/value2 pair
                // shows only its first entry.
                searchObject:
                for (List<Object> productPreset : gridAggregatorList) {
                    for (GridAggregator object : (List<GridAggregator>) (List) productPreset) {
                        if (object.getValue1().equals(columns.get(columnIndex)) && object.getValue2().equals(rows.get(rowIndex - 1))) {
                            gridLayout.addView(setGridObjectItem(object));
                            columnIndex++;
                            find = true;
                            break searchObject;
                        }
                    }
                }
                // With no entry for this pair a blank cell is still added and columnIndex still
                // advances, keeping later cells in their columns.
                if (!find) {
                    gridLayout.addView(setGridObjectItem(null));
                    columnIndex++;
                }
            }
        }
    }

    /**
     * Row-total cell: shows the summed quantity of row rowIndex, and its plus button adds the step
     * to every entry in that row, then rebuilds body and totals so all totals agree.
     */
    private View setGridPlusRowItem(final int rowIndex) {
        RelativeLayout outlineLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_aggregator_row_item, null);
        TextView gridAggregatorRowItem = outlineLayout.findViewById(R.id.totalRowText);

        outlineLayout.findViewById(R.id.plusRowImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addCalcRowQuantity(rowIndex);
                refreshGrid();
            }
        });
        gridAggregatorRowItem.setText(Integer.toString(calcRowQuantity(rowIndex)));

        return outlineLayout;
    }

    /**
     * Matches on value2 across all presets, so entries of that row in every preset are
     * incremented.
     */
    private void addCalcRowQuantity(int rowIndex) {
        resultList = new ArrayList<>();
        for (List<Object> productPreset : gridAggregatorList) {
            for (Object object : productPreset) {
                GridAggregator gridAggregator = (GridAggregator) object;
                if (gridAggregator.getValue2().equals(rows.get(rowIndex))) {
                    // The int cast drops any fraction before the step is added: quantity 2.5 with
                    // a step of 1 becomes 3.
                    gridAggregator.setQuantity((int) gridAggregator.getQuantity() + activity.getIncUnitsValue());
                    resultList.add(object);
                }
            }
        }
    }

    private void setTopGridLayout(List<String> gridMatchingList) {
        // Header row: arrow cell, one header per column, then a blank cell above the row-total
        // column; with columns A and B it reads arrow, A, B, blank.
        int end = gridMatchingList.size() + 2;
        int columnIndex = 0;
        boolean find = false;
        for (int i = 0; i < end; i++) {
            find = false;
            if (i == 0) {
                gridTopLayout.addView(setGridArrowItem());
                find = true;
            }
            if (!find) {
                if (i < end - 1) {
                    gridTopLayout.addView(setGridColumnRowItem(gridMatchingList.get(columnIndex)));
                    columnIndex++;
                    find = true;
                }
            }
            if (!find) {
                gridTopLayout.addView(setGridColumnRowItem(""));
                find = true;
            }
        }
    }

    /**
     * endColumn is the body column count: the total label comes first, then a plus-column cell for
     * i from 1 to endColumn - 2 mapped to column i - 1, then plus-all last. With endColumn 4 that
     * is total, column 0, column 1, plus-all.
     */
    private void setBottomGridLayout(int endColumn) {
        boolean find = false;
        for (int i = 0; i < endColumn; i++) {
            find = false;
            if (i == 0) {
                gridBottomLayout.addView(setGridTotalItem());
                find = true;
            }
            if (!find) {
                if (i < endColumn - 1) {
                    gridBottomLayout.addView(setGridPlusColumnItem(i - 1));
                    find = true;
                }
            }
            if (!find) {
                gridBottomLayout.addView(setGridPlusAllItem());
                find = true;
            }
        }
    }

    private View setGridTotalItem() {
        RelativeLayout outlineLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_aggregator_total, null);
        return outlineLayout;
    }

    /**
     * Column-total cell: shows the summed quantity of the given column, and its plus button
     * increments every entry in that column before rebuilding.
     */
    private View setGridPlusColumnItem(final int columnIndex) {
        RelativeLayout outlineLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_aggregator_plus_column, null);
        TextView gridAggregatorColumnItem = outlineLayout.findViewById(R.id.totalColumnText);

        outlineLayout.findViewById(R.id.plusColumnImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addCalcColumnQuantity(columnIndex);
                refreshGrid();
            }
        });
        gridAggregatorColumnItem.setText(Integer.toString(calcColumnQuantity(columnIndex)));

        return outlineLayout;
    }

    /**
     * The header is left as is because quantity changes do not alter columns; body and bottom are
     * cleared first since addView only appends.
     */
    private void refreshGrid() {
        gridLayout.removeAllViews();
        gridBottomLayout.removeAllViews();
        setGridLayout();
        setBottomGridLayout(gridLayout.getColumnCount());
    }

    /**
     * Matches on value1, the column value, across all presets; the same int truncation as the row
     * version applies.
     */
    private void addCalcColumnQuantity(int columnIndex) {
        resultList = new ArrayList<>();
        for (List<Object> productPreset : gridAggregatorList) {
            for (Object object : productPreset) {
                GridAggregator gridAggregator = (GridAggregator) object;
                if (gridAggregator.getValue1().equals(columns.get(columnIndex))) {
                    gridAggregator.setQuantity((int) gridAggregator.getQuantity() + activity.getIncUnitsValue());
                    resultList.add(object);
                }
            }
        }
    }

    /**
     * Each quantity is truncated to int before it is summed, so quantities 1.5 and 2.5 give a
     * total of 3; calcColumnQuantity follows the same rule on value1.
     */
    private int calcRowQuantity(int rowIndex) {
        int quantity = 0;
        for (List<Object> productPreset : gridAggregatorList) {
            for (Object object : productPreset) {
                GridAggregator gridAggregator = (GridAggregator) object;
                if (gridAggregator.getValue2().equals(rows.get(rowIndex))) {
                    quantity += (int) gridAggregator.getQuantity();
                }
            }
        }
        return quantity;
    }

    private int calcColumnQuantity(int columnIndex) {
        int quantity = 0;
        for (List<Object> productPreset : gridAggregatorList) {
            for (Object object : productPreset) {
                GridAggregator gridAggregator = (GridAggregator) object;
                if (gridAggregator.getValue1().equals(columns.get(columnIndex))) {
                    quantity += (int) gridAggregator.getQuantity();
                }
            }
        }
        return quantity;
    }

    private View setGridPlusAllItem() {
        RelativeLayout outlineLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_aggregator_plus_all, null);

        outlineLayout.findViewById(R.id.plusAllImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addAllCalcValue();
                refreshGrid();
            }
        });
        return outlineLayout;
    }

    /**
     * Increments every entry regardless of row or column.
     */
    private void addAllCalcValue() {
        resultList = new ArrayList<>();
        for (List<Object> productPreset : gridAggregatorList) {
            for (Object object : productPreset) {
                GridAggregator gridAggregator = (GridAggregator) object;
                gridAggregator.setQuantity((int) gridAggregator.getQuantity() + activity.getIncUnitsValue());
                resultList.add(object);
            }
        }
    }

    private View setGridArrowItem() {
        RelativeLayout outlineLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_aggregator_reverse_arrow, null);

        outlineLayout.findViewById(R.id.reverseArrowImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverseGrid();
            }
        });
        return outlineLayout;
    }

    /**
     * Transposes the grid by swapping value1 and value2 on every entry, so rows become columns;
     * since the entries themselves change, a second tap restores the first layout.
     */
    private void reverseGrid() {
        String header;
        for (List<Object> productPreset : gridAggregatorList) {
            for (Object object : productPreset) {
                GridAggregator gridAggregator = (GridAggregator) object;
                header = gridAggregator.getValue1();
                gridAggregator.setValue1(gridAggregator.getValue2());
                gridAggregator.setValue2(header);
            }
        }
        // Columns and rows must be recomputed before the header and body are rebuilt, because
        // their indices change with the swap.
        gridTopLayout.removeAllViews();
        initColumnsRowsList();
        setTopGridLayout(columns);
        refreshGrid();
    }

    /**
     * A null entry yields a blank white cell with no listeners; otherwise the cell shows quantity
     * and price, and tapping the quantity adds the step to this entry alone.
     */
    private RelativeLayout setGridObjectItem(final GridAggregator gridAggregator) {
        RelativeLayout outlineLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_aggregator_object, null);
        if (gridAggregator != null) {
            ((TextView) outlineLayout.findViewById(R.id.gridQuantityItem)).setText(Integer.toString((int) gridAggregator.getQuantity()));
            ((TextView) outlineLayout.findViewById(R.id.gridPriceItem)).setText(gridAggregator.getSymbolLeft() + gridAggregator.getPrice() + gridAggregator.getSymbolRight());

            outlineLayout.findViewById(R.id.gridQuantityItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gridAggregator.setQuantity((int) gridAggregator.getQuantity() + activity.getIncUnitsValue());
                    refreshGrid();
                }
            });

            // Records the entry before opening the child AggregatorFragment with its current
            // quantity, so the result that comes back through setUnits lands on this entry.
            outlineLayout.findViewById(R.id.gridCalcLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeGridAggregator = gridAggregator;
                    AggregatorFragment aggregatorFragment = AggregatorFragment.newInstance(xmlSkin, activeProduct, AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, gridAggregator.getQuantity(), false);
                    aggregatorFragment.show(getChildFragmentManager(), aggregatorFragment.getClass().toString());
                }
            });

        } else {
            outlineLayout.findViewById(R.id.gridAggregatorLayout).setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }
        return outlineLayout;
    }

    /**
     * Null or empty text gives a blank white cell, which setTopGridLayout uses above the row-total
     * column.
     */
    private RelativeLayout setGridColumnRowItem(String text) {
        RelativeLayout outlineLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_aggregator_normal_item, null);
        if (text != null && !text.isEmpty()) {
            TextView gridItemName = outlineLayout.findViewById(R.id.gridAggregatorItemName);
            gridItemName.setText(text);
            AppUtils.setTextAllCaps(gridItemName, false);
        } else {
            outlineLayout.findViewById(R.id.gridAggregatorLayout).setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }
        return outlineLayout;
    }

    /**
     * Needs the fragment view to exist, since setGridDetail writes into getView(). The product
     * details, header row, grid body and bottom totals are rebuilt here.
     */
    public void updateGrid(ProductPrimary product) {
        this.activeProduct = product;

        setGridDetail(getView());

        // The list is fetched again and columns and rows recomputed before the header is rebuilt,
        // since the new product can bring a different column set.
        gridAggregatorList = listener.getGridAggregatorList();
        gridTopLayout.removeAllViews();
        initColumnsRowsList();
        setTopGridLayout(columns);
        refreshGrid();
    }

    /**
     * Missing or empty fields are set to empty text, so values from a previous product do not
     * linger after updateGrid; nothing changes while activeProduct is null.
     */
    private void setGridDetail(View view) {
        if (activeProduct != null) {
            if (activeProduct.getName() != null && !activeProduct.getName().isEmpty()) {
                ((TextView) view.findViewById(R.id.gridProductName)).setText(activeProduct.getName());
            } else {
                ((TextView) view.findViewById(R.id.gridProductName)).setText("");
            }
            if (activeProduct.getFamilyName() != null && !activeProduct.getFamilyName().isEmpty()) {
                ((TextView) view.findViewById(R.id.gridProductFamily)).setText(activeProduct.getFamilyName());
            } else {
                ((TextView) view.findViewById(R.id.gridProductFamily)).setText("");
            }
            if (activeProduct.getReference() != null && !activeProduct.getReference().isEmpty()) {
                ((TextView) view.findViewById(R.id.gridProductRef)).setText(activeProduct.getReference());
            } else {
                ((TextView) view.findViewById(R.id.gridProductRef)).setText("");
            }
        }
    }

    /**
     * Called by the child AggregatorFragment; it replaces the quantity with the exact float,
     * unlike the increments. activeGridAggregator stays null until a cell's calc area has been
     * tapped.
     */
    @Override
    public void setUnits(float quantity) {
        activeGridAggregator.setQuantity(quantity);
        refreshGrid();
    }

    @Override
    public void setDiscount(float discount, int typeDiscount) {

    }

    @Override
    public void setNumber(float number) {

    }

    /**
     * Forwards to this fragment's listener so the child AggregatorFragment sees the same field
     * visibility and formats as the grid.
     */
    @Override
    public boolean isFieldHidden(String type, String field, boolean isNodeHidden) {
        return listener.isFieldHidden(type, field, isNodeHidden);
    }

    @Override
    public String getFieldFormat(String entity, String field) {
        return listener.getFieldFormat(entity, field);
    }
}
