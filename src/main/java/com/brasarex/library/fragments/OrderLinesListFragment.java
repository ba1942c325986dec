/*
 * Shows an order's lines in a RecyclerView and lets the user sort them by column and edit units,
 * discount, comment and promotion, either for one line or for a multi-selection. onCreateView
 * reads the order, skin and editable flag from the arguments, copies the order's lines into
 * orderLinesList and builds a handset or tablet adapter over it. A single-line edit records
 * selectedOrderLine and opens a child dialog, whose result comes back through one of the listener
 * callbacks implemented here (setUnits, setDiscount, commentDone, selectObject,
 * selectedPromotion). Each callback then either applies the value to selectedOrderLine and
 * forwards it to the host, or applies it to every selected line and asks the host to run a named
 * async task. Values a discount or comment task needs are first staged in fields that the getters
 * expose.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.AttributeValue;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.Promotion;
import com.brasarex.library.parsersXML.ParserProductSax;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.Comparators;
import com.brasarex.library.utils.DividerItemDecoration;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.OrderLinesListAdapter;
import com.brasarex.library.view.adapters.OrderLinesListAdapterHandset;
import com.brasarex.library.view.adapters.OrderLinesListAdapterTablet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the adapter's callbacks plus those of every child dialog it opens, so each dialog
 * reports back to this fragment rather than to the activity.
 */
public class OrderLinesListFragment extends Fragment implements OrderLinesListAdapter.OrderLinesListAdapterListener, AggregatorFragment.AggregatorFragmentListener,
        CommentFragment.CommentFragmentListener, ProductsInfoDialogFragment.ProductInfoFragmentListener,
        ProductPromotionsListFragment.ProductPromotionsListFragmentListener, SelectionListFragment.SelectionListFragmentListener {

    private static final String LOG_TAG = "OrderLinesListFr";

    /**
     * Sort column ids; updateOrderBy maps each one to the header view it marks as selected.
     */
    private static final int ORDER_BY_NAME = 0;
    private static final int ORDER_BY_PRICE = 1;
    private static final int ORDER_BY_DISCOUNT = 2;
    private static final int ORDER_BY_UNITS = 3;
    private static final int ORDER_BY_TOTAL_LINE = 4;
    private static final int COMMENT_FRAGMENT = 1;

    private Order order;
    /**
     * Host that receives line updates and runs async tasks; onAttach sets it to the parent
     * fragment when there is one, otherwise to the activity.
     */
    private OrderLinesListFragmentListener listener;
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    private RecyclerView listView;
    /**
     * Created empty in onAttach and filled from the order in onCreateView; the sort handlers
     * reorder it in place, and selection is read from each line's isSelected flag.
     */
    private List<OrderLine> orderLinesList;
    private AggregatorFragment aggregator;
    private ProductPromotionsListFragment productPromotionsListFragment;
    private SelectionListFragment selectionListFragment;

    public OrderLinesListAdapter listAdapter;
    /**
     * Line whose dialog is open; set by setProductUnits, setDiscount, setComment, showProductInfo
     * and changePromotion, and read by the single-line branches of the dialog callbacks.
     */
    private OrderLine selectedOrderLine;
    /**
     * Set by selectorMode(); getPromotions and selectedPromotion branch on this field, while
     * setUnits, setDiscount and commentDone ask listAdapter.isSelectorMode() instead.
     */
    boolean selectorMode;
    /**
     * Cached selection count shown in selectorTotalText; above zero the all/none toggle clears the
     * selection, at zero it selects all.
     */
    private int selectedOrderLineCount;
    private TextView selectorTotalText;

    /**
     * discount, discountTypeId, orderLineDiscountArray and comment are staged by the multi-select
     * paths before executeAsyncTask is called with this fragment.
     */
    private float discount;
    private int discountTypeId;
    private List<OrderLine> orderLineDiscountArray;
    private String comment;
    private CommentFragment commentFragment;

    /**
     * Stays false when the arguments lack "editable", which leaves the list view disabled.
     */
    private boolean editable;
    private int profileColor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the hosting context is not a MyActivity.
        myActivity = (MyActivity) context;

        // A parent fragment takes precedence over the activity as listener; whichever is chosen
        // must implement OrderLinesListFragmentListener, otherwise attaching fails.
        if (getParentFragment() != null) {
            if (!(getParentFragment() instanceof OrderLinesListFragmentListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + OrderLinesListFragmentListener.class.toString());
            }
            listener = (OrderLinesListFragmentListener) getParentFragment();
        } else {
            if (!(context instanceof OrderLinesListFragmentListener)) {
                throw new ClassCastException(context.getClass().toString() + " must implement " + OrderLinesListFragmentListener.class.toString());
            }
            listener = (OrderLinesListFragmentListener) context;
        }
        // Each attach starts with an empty list and selector mode off; onCreateView refills the
        // list.
        orderLinesList = new ArrayList<>();
        selectorMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.order_lines_list_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");

            // A missing key only logs a warning, leaving editable at its previous value.
            if (args.containsKey("editable")) {
                editable = args.getBoolean("editable");
            } else {
                LogCp.w(LOG_TAG, "No editable value");
            }

            if (args.containsKey("order")) {
                order = (Order) args.getSerializable("order");
            } else {
                LogCp.w(LOG_TAG, "No order");
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Order Info Fragment without arguments!");
        }

        // Without an order, no listeners, adapter or count text are set up and listAdapter stays
        // null, so the handlers that use it must not run.
        if (order != null) {
            orderLinesList.clear();
            orderLinesList.addAll(order.getLines());

            // Header and selector-bar listeners are wired, and the bar buttons enabled from the
            // current selection, before the adapter exists; these calls read orderLinesList
            // directly.
            settingOrderByListeners(view);
            settingSelectorModeListeners(view);
            updateMultiSelectComponents(view);

            listView = view.findViewById(R.id.orderLinesList);
            LockableScrollLinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(myActivity, LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(layoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(myActivity, 1);
            listView.addItemDecoration(dividerItemDecoration);
            // A zero change duration makes notifyDataSetChanged refreshes redraw rows at once
            // instead of cross-fading them.
            listView.getItemAnimator().setChangeDuration(0);

            // Both adapters take identical arguments; only the layout class differs, chosen by the
            // activity's handset flag.
            if (((OrdersActivity) getActivity()).isHandset()) {
                listAdapter = new OrderLinesListAdapterHandset(listView, myActivity, orderLinesList, this, order.isOpen(myActivity), xmlSkin, order.getTypeId(), order.getDeliveryDate());
            } else {
                listAdapter = new OrderLinesListAdapterTablet(listView, myActivity, orderLinesList, this, order.isOpen(myActivity), xmlSkin, order.getTypeId(), order.getDeliveryDate());
            }
            listView.setAdapter(listAdapter);
            listView.setEnabled(editable);

            selectorTotalText = view.findViewById(R.id.selectorTotalText);
            // Must follow adapter creation, since the count text asks the adapter for the number
            // of selectable lines.
            updateSelectedCountText();
        }
        // On handsets the top bar is hidden, but its header listeners are still wired above.
        if (myActivity.isHandset()) {
            view.findViewById(R.id.topBarLayout).setVisibility(View.GONE);
        }
        setXmlSkinStyles(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wires the multi-select bar; each dialog opened here has no order line, so its result comes
     * back through the selector-mode branch of the matching callback.
     */
    private void settingSelectorModeListeners(View view) {
        view.findViewById(R.id.selectorCalc).setOnClickListener(view1 -> {
            // Starts the calculator at 0 units; the chosen value arrives in setUnits and goes to
            // every selected line.
            aggregator = AggregatorFragment.newInstance(xmlSkin, null, AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION, 0, false);
            aggregator.show(getChildFragmentManager(), aggregator.getClass().toString());
        });
        // Turns the adapter's mode off first so that selectorMode() receives false, hides the bar
        // and clears the selection.
        view.findViewById(R.id.selectorClose).setOnClickListener(view12 -> {
            listAdapter.setSelectorMode(false);
            selectorMode(listAdapter.isSelectorMode());
        });
        // Deleting sets every selected line's quantity to 0 through the same path as the
        // calculator, with noPriced false.
        view.findViewById(R.id.selectorDelete).setOnClickListener(view13 -> setSelectedOrderLineItems(0, false));
        // When the discount calculator is not to be shown, the bar's discount button is hidden and
        // gets no listener.
        if (OrdersActivity.showDiscountCalculator(myActivity)) {
            view.findViewById(R.id.selectorDiscount).setOnClickListener(view14 -> {
                aggregator = AggregatorFragment.newInstance(xmlSkin, null, AggregatorFragment.PRICES_DISCOUNTS_TYPE, AggregatorFragment.SET_DISCOUNT_FUNCTION, 0, false);
                aggregator.show(getChildFragmentManager(), aggregator.getClass().toString());
            });
        } else {
            view.findViewById(R.id.selectorDiscount).setVisibility(View.GONE);
        }
        // Toggles between clearing the selection and selecting all, then re-enables the bar
        // buttons for the new selection.
        view.findViewById(R.id.selectorNoneText).setOnClickListener(view15 -> {
            if (selectedOrderLineCount > 0) {
                resetSelectedOrderLines();
            } else {
                selectAllOrderLines();
            }
            updateMultiSelectComponents(getView());
        });
        view.findViewById(R.id.selectorNote).setOnClickListener(view16 -> {
            // Opens with an empty comment; commentDone writes the result to every selected line.
            commentFragment = CommentFragment.newInstance(xmlSkin, "", order.isOpen(myActivity), false);
            commentFragment.show(getChildFragmentManager(), "commentDialogFragment");
        });

        // The promotion button is shown only when the host enables promotions; its dialog lists
        // the promotions common to the selected lines.
        if(listener.promotionsEnabled()) {
            view.findViewById(R.id.selectorPromo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.selectorPromo).setOnClickListener(view17 -> {
                productPromotionsListFragment = ProductPromotionsListFragment.newInstance(xmlSkin, true, true, true);
                productPromotionsListFragment.show(getChildFragmentManager(), productPromotionsListFragment.getClass().toString());
            });
        } else {
            view.findViewById(R.id.selectorPromo).setVisibility(View.GONE);
        }
    }

    /**
     * Enables each bar button from the current selection; called after every change to it.
     */
    private void updateMultiSelectComponents(View view) {
        view.findViewById(R.id.selectorCalc).setEnabled(checkSetUnitsMultipleEnabled());
        view.findViewById(R.id.selectorDiscount).setEnabled(checkDiscountMultipleEnabled());
        view.findViewById(R.id.selectorNote).setEnabled(checkCommentsMultipleEnabled());
        view.findViewById(R.id.selectorPromo).setEnabled(checkPromoMultipleEnabled());
        view.findViewById(R.id.selectorDelete).setEnabled(checkDeleteMultipleEnabled());

    }

    private boolean checkSetUnitsMultipleEnabled() {
        // Needs a non-empty selection because the unit check below is also true when nothing is
        // selected.
        return !getSelectedLines().isEmpty() && checkSelectedOrderLinesHasDefaultUnits();
    }

    /**
     * True only if each selected line's selected unit is its default one; a single non-default
     * unit disables the multi-line calculator.
     */
    private boolean checkSelectedOrderLinesHasDefaultUnits() {
        for (OrderLine orderLine : orderLinesList) {
            if (orderLine.isSelected() && !orderLine.getSelectedProductUnit().isDefault()) {
                return false;
            }

        }
        return true;
    }

    private boolean checkDeleteMultipleEnabled() {
        return !getSelectedLines().isEmpty();
    }

    private boolean checkPromoMultipleEnabled() {
        // Enabled if any selected line has promotions, even when the selected lines share none and
        // the dialog list is empty.
        for(OrderLine orderLine : getSelectedLines()) {
            if(!orderLine.getPromotions(false).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // Promotions of the first selected line that every other selected line also has
    private List<Promotion> getMultiSelectPromotions() {
        List<Promotion> promotions = new ArrayList<>();
        List<OrderLine> selectedLines = this.getSelectedLines();
        if(!selectedLines.isEmpty()) {
            // With one selected line its own promotion list is returned, not a filtered copy.
            if(selectedLines.size() == 1) {
                return selectedLines.get(0).getPromotions(false);
            } else {
                // Example: selected lines with promotion ids {1, 2}, {2, 3} and {2} give [2]; id 1
                // is missing from the second line, so it is dropped at the first line lacking it.
                for (Promotion promotion: selectedLines.get(0).getPromotions(false)) {
                    boolean addPromotion = true;
                    for (int i = 1; i<selectedLines.size(); i++) {
                        boolean promoPresent = false;
                        for (Promotion srcPromotion : selectedLines.get(i).getPromotions(false)) {
                            if(promotion.getId() == srcPromotion.getId()) {
                                promoPresent = true;
                                break;
                            }
                        }
                        if(promoPresent) {
                            continue;
                        }
                        addPromotion = false;
                        break;
                    }
                    if(addPromotion) {
                        promotions.add(promotion);
                    }
                }
            }
        }

        return promotions;
    }

    private boolean checkCommentsMultipleEnabled() {
        return !getSelectedLines().isEmpty();
    }

    private boolean checkDiscountMultipleEnabled() {
        return !getSelectedLines().isEmpty();
    }


    /**
     * Clears the flag on every line, not only selectable ones, and switches the toggle label so
     * the next tap selects all.
     */
    private void resetSelectedOrderLines() {
        for (OrderLine orderLine : orderLinesList) {
            orderLine.setSelected(false);
        }
        selectedOrderLineCount = 0;
        updateSelectedCountText();
        listAdapter.notifyDataSetChanged();
        ((TextView) getView().findViewById(R.id.selectorNoneText)).setText(getResources().getString(R.string.all));
    }

    private void selectAllOrderLines() {
        // The adapter decides which lines can be selected and returns how many it selected; that
        // count is cached for the text.
        selectedOrderLineCount = listAdapter.selectAllOrderLines();
        updateSelectedCountText();
        listAdapter.notifyDataSetChanged();
        ((TextView) getView().findViewById(R.id.selectorNoneText)).setText(getResources().getString(R.string.none));
    }

    private int selectableOrderLinesListSize() {
        return listAdapter.getSelectableOrderLinesSize();
    }

    @Override
    public void selectorMode(boolean selectorMode) {
        this.selectorMode = selectorMode;
        getView().findViewById(R.id.selectorLayout).setVisibility(selectorMode ? View.VISIBLE : View.GONE);
        if (!selectorMode) {
            resetSelectedOrderLines();
        }
    }

    @Override
    public boolean isFieldHidden(String type, String key, boolean brasaRexLabel) {
        // isFieldHidden and getFieldFormat pass the adapter's questions straight to the host.
        return listener.isFieldHidden(type, key, brasaRexLabel);
    }

    @Override
    public String getFieldFormat(String tableName, String fieldName) {
        return listener.getFieldFormat(tableName, fieldName);
    }

    /**
     * First tap on an unselected header marks it alone as selected and sorts ascending with its
     * comparator; a second tap deselects it and reverses the current order, so a third tap sorts
     * afresh.
     */
    private void settingOrderByListeners(final View view) {
        view.findViewById(R.id.orderByName).setOnClickListener(v -> {
            if (!v.isSelected()) {
                updateOrderBy(ORDER_BY_NAME);
                Collections.sort(orderLinesList, Comparators.OrderByLineName);

                LogCp.d(LOG_TAG, "Order by name");
            } else {
                v.setSelected(false);
                Collections.reverse(orderLinesList);
                LogCp.d(LOG_TAG, "Order by name reverse");
            }
            listAdapter.notifyDataSetChanged();
        });
        view.findViewById(R.id.orderByPrice).setOnClickListener(v -> {
            if (!v.isSelected()) {
                updateOrderBy(ORDER_BY_PRICE);
                Collections.sort(orderLinesList, Comparators.OrderByLineProductPrice);

                LogCp.d(LOG_TAG, "Order by price");
            } else {
                v.setSelected(false);
                Collections.reverse(orderLinesList);
                LogCp.d(LOG_TAG, "Order by price reverse");
            }
            listAdapter.notifyDataSetChanged();
        });
        view.findViewById(R.id.orderByDiscount).setOnClickListener(v -> {
            if (!v.isSelected()) {
                updateOrderBy(ORDER_BY_DISCOUNT);
                Collections.sort(orderLinesList, Comparators.OrderByLineDiscount);

                LogCp.d(LOG_TAG, "Order by discount");
            } else {
                v.setSelected(false);
                Collections.reverse(orderLinesList);
                LogCp.d(LOG_TAG, "Order by discount reverse");
            }
            listAdapter.notifyDataSetChanged();
        });
        view.findViewById(R.id.orderByUnits).setOnClickListener(v -> {
            if (!v.isSelected()) {
                updateOrderBy(ORDER_BY_UNITS);
                Collections.sort(orderLinesList, Comparators.OrderByLineItems);

                LogCp.d(LOG_TAG, "Order by units");
            } else {
                v.setSelected(false);
                Collections.reverse(orderLinesList);
                LogCp.d(LOG_TAG, "Order by units reverse");
            }
            listAdapter.notifyDataSetChanged();
        });
        // Sorts with Comparators.OrderByLinePrice; unlike the other headers, the reverse branch
        // leaves this header selected, so every later tap reverses the list again instead of
        // re-sorting.
        view.findViewById(R.id.orderByTotalLine).setOnClickListener(v -> {
            if (!v.isSelected()) {
                updateOrderBy(ORDER_BY_TOTAL_LINE);
                Collections.sort(orderLinesList, Comparators.OrderByLinePrice);

                LogCp.d(LOG_TAG, "Order by total line");
            } else {
                Collections.reverse(orderLinesList);
                LogCp.d(LOG_TAG, "Order by total line reverse");
            }
            listAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Clears all five headers and then selects the one for orderBy; an unknown id leaves all
     * cleared, and nothing happens without a view.
     */
    private void updateOrderBy(int orderBy) {
        if (getView() != null) {
            getView().findViewById(R.id.orderByDiscount).setSelected(false);
            getView().findViewById(R.id.orderByName).setSelected(false);
            getView().findViewById(R.id.orderByPrice).setSelected(false);
            getView().findViewById(R.id.orderByTotalLine).setSelected(false);
            getView().findViewById(R.id.orderByUnits).setSelected(false);

            switch (orderBy) {
                case ORDER_BY_NAME:
                    getView().findViewById(R.id.orderByName).setSelected(true);
                    break;
                case ORDER_BY_PRICE:
                    getView().findViewById(R.id.orderByPrice).setSelected(true);
                    break;
                case ORDER_BY_DISCOUNT:
                    getView().findViewById(R.id.orderByDiscount).setSelected(true);
                    break;
                case ORDER_BY_UNITS:
                    getView().findViewById(R.id.orderByUnits).setSelected(true);
                    break;
                case ORDER_BY_TOTAL_LINE:
                    getView().findViewById(R.id.orderByTotalLine).setSelected(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setProductUnits(OrderLine orderLine) {
        LogCp.d(LOG_TAG, "Set units for order line: " + orderLine.getOrderLineId());

        selectedOrderLine = orderLine;
        // The calculator starts at the line's own initial quantity; the result returns through
        // setUnits.
        aggregator = AggregatorFragment.newInstance(xmlSkin, orderLine, AggregatorFragment.NORMAL_TYPE, AggregatorFragment.SET_UNITS_FUNCTION,
                orderLine.getInitialAggregatorOrderItems(myActivity), false);
        aggregator.show(getChildFragmentManager(), aggregator.getClass().toString());
    }

    @Override
    public void setDiscount(OrderLine orderLine) {
        LogCp.d(LOG_TAG, "Set discount for order line: " + orderLine.getOrderLineId());

        selectedOrderLine = orderLine;
        // The discount calculator starts at the line's current discount; the result returns
        // through setDiscount(float, int).
        aggregator = AggregatorFragment.newInstance(xmlSkin, orderLine, AggregatorFragment.PRICES_DISCOUNTS_TYPE, AggregatorFragment.SET_DISCOUNT_FUNCTION,
                orderLine.getDiscount(), false);
        aggregator.show(getChildFragmentManager(), aggregator.getClass().toString());
    }

    @Override
    public void setComment(OrderLine orderLine) {
        selectedOrderLine = orderLine;
        // For a line with a non-zero primary product id, the product's "<id>.xml" is parsed again
        // to refresh the line's attribute selector before choosing a dialog.
        if(selectedOrderLine.getProductPrimaryId() != 0) {
            orderLine.setAttributeSelector(new ParserProductSax()
                    .parseProduct(myActivity, selectedOrderLine.getProductPrimaryId() + ".xml", myActivity.getCode(), myActivity.getCatalog())
                    .getAttributeSelector());
        }
        // No selector values means free text: the comment dialog opens prefilled with the line's
        // comment and reports to commentDone.
        if(orderLine.getAttributeSelector().getValues().isEmpty()) {
            LogCp.d(LOG_TAG, "Set comment for order line: " + orderLine.getOrderLineId());
            commentFragment = CommentFragment.newInstance(xmlSkin, orderLine.getComments(), order.isOpen(myActivity), false);
            commentFragment.show(getChildFragmentManager(), "commentDialogFragment");
        } else {
            // Preselects the value matching the current comment; the user's choice arrives in
            // selectObject, which turns its token into the comment.
            orderLine.selectAttributeSelector(orderLine.getComments());
            selectionListFragment = SelectionListFragment.newInstance(xmlSkin, orderLine,
                    SelectionListFragment.TYPE_ATTRIBUTE_SELECTOR, -1,
                    false, true, true);
            selectionListFragment.show(getChildFragmentManager(), "SelectionListFragment");
        }
    }

    @Override
    public void updateOrderLineUnits(OrderLine orderLine) {
        // The line is made active on the host before the activity applies its new units.
        listener.setActiveOrderLine(orderLine);
        myActivity.updateProductUnits(orderLine);
    }

    @Override
    public void updateSelectedCount() {
        this.selectedOrderLineCount = listAdapter.getSelectedOrderLinesCount();
        updateSelectedCountText();
        updateMultiSelectComponents(getView());
        if(selectedOrderLineCount > 0) {
            ((TextView) getView().findViewById(R.id.selectorNoneText)).setText(getResources().getString(R.string.none));
        } else {
            ((TextView) getView().findViewById(R.id.selectorNoneText)).setText(getResources().getString(R.string.all));
        }
    }

    @Override
    public void showProductInfo(OrderLine orderLine) {
        selectedOrderLine = orderLine;
        LogCp.d(LOG_TAG, "Showing product reference info dialog");
        // Tablets show an info dialog, which is served by getProductReference below returning
        // selectedOrderLine; handsets navigate to the product reference screen.
        if (!myActivity.isHandset()) {
            LogCp.d(LOG_TAG, "Showing product info: " + orderLine.getName());
            ProductsInfoDialogFragment.newInstance(false, false, xmlSkin, 0).show(getChildFragmentManager(), "ProductsInfoDialogFragment");
        } else {
            LogCp.d(LOG_TAG, "Showing product view reference: " + orderLine.getName());
            myActivity.goToProductReference(orderLine, 0);
        }
    }

    /**
     * Makes the line active on the host, then has the activity apply the discount and its type to
     * that line's id.
     */
    public void updateProductIdDiscount(OrderLine orderLine, float discount, int discountTypeId) {
        listener.setActiveOrderLine(orderLine);
        myActivity.updateProductIdDiscount(discount, discountTypeId, orderLine.getOrderLineId());
    }

    @Override
    public void setDiscount(float discount, int discountTypeId) {
        LogCp.d(LOG_TAG, "Set discount: " + discount + ", discount type: " + discountTypeId);

        if (!listAdapter.isSelectorMode()) {
            if (selectedOrderLine != null) {
                // The value is written to the line before either branch, so the row shows it even
                // when the discount is being reset.
                selectedOrderLine.setDiscount(discount);
                if (discountTypeId != 0) {
                    updateProductIdDiscount(selectedOrderLine, discount, discountTypeId);
                } else {
                    listener.setActiveOrderLine(selectedOrderLine);
                    listener.resetProductIdDiscount(selectedOrderLine.getOrderLineId());
                }
            } else {
                LogCp.e(LOG_TAG, "No order line selected");
            }
        } else {
            // In selector mode the value goes to all selected lines via an async task instead.
            setSelectedOrderLineDiscount(discount, discountTypeId);
        }
    }

    /**
     * Gathers the selected lines; nothing is started when none are selected.
     */
    private void setSelectedOrderLineDiscount(float discount, int discountTypeId) {
        // This local list shadows the field of the same name; the setter below is what stores it
        // on the fragment.
        List<OrderLine> orderLineDiscountArray = new ArrayList<>();
        int counter = 0;
        for (OrderLine orderLine :
                orderLinesList) {
            if (orderLine.isSelected()) {
                orderLineDiscountArray.add(orderLine);
                counter++;
            }
        }
        if (counter > 0) {
            setOrderLineDiscountArray(orderLineDiscountArray);
            // A non-zero type stages discount and type before starting "addLineDiscountArray";
            // type 0 starts "rollbackLineDiscountArray" with no staged values.
            if (discountTypeId != 0) {
                setDiscount(discount);
                setDiscountTypeId(discountTypeId);
                listener.executeAsyncTask(this, "addLineDiscountArray", true);
            } else {
                listener.executeAsyncTask(this, "rollbackLineDiscountArray", true);
            }
        }
    }

    @Override
    public void setUnits(float units) {
        LogCp.d(LOG_TAG, "Set Units: " + units);
        if (!listAdapter.isSelectorMode()) {
            if (selectedOrderLine != null) {
                // The line rejects an invalid quantity through setOrderItemsWithCheck, and then no
                // update is sent.
                if(selectedOrderLine.setOrderItemsWithCheck(units, myActivity)) {
                    this.updateOrderLineUnits(selectedOrderLine);
                }
            } else {
                LogCp.e(LOG_TAG, "No order line selected");
            }
        } else {
            // In selector mode the no-price flag is taken from the calculator, if it is still
            // showing.
            this.setSelectedOrderLineItems(units, this.getIsNoPrice());
        }
    }

    private boolean getIsNoPrice() {
        // False when no calculator was opened or it is no longer visible.
        return aggregator != null && aggregator.isVisible() && aggregator.isNoPriced();
    }

    /**
     * Only runs when settings require a comment for a line discount; the dialog's last argument is
     * true, and in selector mode it starts empty instead of with the selected line's comment.
     */
    public void showRequiredCommentLine() {
        if (OrderLine.requiredCommentLineDiscount(myActivity)) {
            String comment = "";

            if (!listAdapter.isSelectorMode()) {
                comment = selectedOrderLine.getComments();
            }
            commentFragment = CommentFragment.newInstance(xmlSkin, comment, order.isOpen(myActivity), true);
            commentFragment.show(getChildFragmentManager(), "commentDialogFragment");
        }
    }

    /**
     * Clears the comment through commentDone, so it reaches one line or all selected lines
     * depending on the mode.
     */
    public void resetRequiredCommentLine() {
        if (OrderLine.requiredCommentLineDiscount(myActivity)) {
            commentDone("");
        }
    }

    @Override
    public void commentDone(String comment) {
        LogCp.d(LOG_TAG, "Setting comment: " + comment);
        // Single-line comments are stored on the line, which is made active, and the host is asked
        // to update it.
        if (!listAdapter.isSelectorMode()) {
            if (selectedOrderLine != null) {
                selectedOrderLine.setComments(comment);
                listener.setActiveOrderLine(selectedOrderLine);
                listener.updateOrderLineComment(selectedOrderLine);
            } else {
                LogCp.e(LOG_TAG, "No order line selected");
            }
        } else {
            // In selector mode the text is staged in the comment field and then written to each
            // selected line.
            this.setComment(comment);
            this.setCommentsToOrderLines(comment);
        }
    }

    @Override
    public void editBundle(OrderLine orderLine) {
        // Bundle editing is handled entirely by the host.
        listener.editBundle(orderLine);
    }

    @Override
    public void changePromotion(OrderLine orderLine) {
        // Both the fragment and the host track this line; the dialog's second argument is false
        // here, and getPromotions returns this line's list because selectorMode is off.
        selectedOrderLine = orderLine;
        listener.setActiveOrderLine(orderLine);

        productPromotionsListFragment = ProductPromotionsListFragment.newInstance(xmlSkin, true, false, true);
        productPromotionsListFragment.show(getChildFragmentManager(), productPromotionsListFragment.getClass().toString());
    }

    /**
     * Writes the comment to each selected line before starting "setLineCommentsArray"; no task
     * starts when nothing is selected.
     */
    private void setCommentsToOrderLines(String comment) {
        int counter = 0;
        for (OrderLine orderLine :
                orderLinesList) {
            if (orderLine.isSelected()) {
                orderLine.setComments(comment);
                counter++;
            }
        }
        if (counter > 0) {
            listener.executeAsyncTask(this, "setLineCommentsArray", true);
        }
    }

    private void setSelectedOrderLineItems(float quantity, boolean noPriced) {
        int counter = 0;
        // Snapshot of every line's quantity, indexed like orderLinesList, so earlier lines can be
        // restored if a later selected line rejects the quantity.
        float[] previousItems = new float[orderLinesList.size()];
        for (int i = 0; i < orderLinesList.size(); i++) {
            OrderLine orderLine = orderLinesList.get(i);
            previousItems[i] = orderLine.getOrderItems();
            if (orderLine.isSelected()) {
                // Stops at the first line that rejects the quantity. Earlier lines get their
                // quantity back, and no task is started; the calculator is told.
                if (!orderLine.setOrderItemsWithCheck(quantity, (MyActivity) getActivity())) {
                    for (int j = 0; j < i; j++) {
                        orderLinesList.get(j).setOrderItems(previousItems[j]);
                    }
                    // Reports the failure on the global event bus and returns, so "addLineArray"
                    // is not started.
                    GlobalState.getBus().post(new Events.AggregatorSetUnitsResult(false));
                    return;
                }
                // noPriced is set only on lines that accepted the quantity.
                orderLine.setNoPriced(noPriced);
                counter++;
            }
        }
        if (counter > 0) {
            // Quantities are changed in memory first; the task name tells the host which batch
            // operation to run.
            listener.executeAsyncTask(this, "addLineArray", false);
        }
    }

    /**
     * Same filter as getSelectedLines, but typed as Product for callers that work with products.
     */
    public List<Product> getSelectedAddLines() {
        List<Product> selectedAddLines = new ArrayList<>();

        for (OrderLine orderLine : orderLinesList) {
            if (orderLine.isSelected()) {
                selectedAddLines.add(orderLine);
            }
        }
        return selectedAddLines;
    }

    public List<OrderLine> getSelectedLines() {
        List<OrderLine> selectedLines = new ArrayList<>();

        for (OrderLine orderLine : orderLinesList) {
            if (orderLine.isSelected()) {
                selectedLines.add(orderLine);
            }
        }
        return selectedLines;
    }

    private void updateSelectedCountText() {
        // Example: 3 selected with 10 selectable shows "(3 of 10)" with the "of" word localized;
        // the total counts only lines the adapter allows to be selected.
        selectorTotalText.setText(
                "(" + selectedOrderLineCount + " " +
                        myActivity.getResources().getString(R.string.of) + " " +
                        selectableOrderLinesListSize() + ")");
    }

    /**
     * removeOrderLine and addOrderLine only notify the adapter through its OrderLine overloads;
     * orderLinesList is not changed here.
     */
    public void removeOrderLine(OrderLine orderLine){
        listAdapter.notifyItemRemoved(orderLine);
    }

    public void addOrderLine(OrderLine orderLine) {
        listAdapter.notifyItemInserted(orderLine);
    }

    @Override
    public void updateProductUnits(Product orderLine, boolean showAggregator) {
        // Copies the quantity from the given product onto selectedOrderLine, so selectedOrderLine
        // must already be set.
        selectedOrderLine.setOrderItems(orderLine.getOrderItems());
        myActivity.updateProductUnits(orderLine);
        // Only a true flag refreshes the whole list; selectedPromotion passes false.
        if (showAggregator) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void orderDeliveryDateUpdated(long deliveryDate) {
        // The adapter keeps the delivery date for its rows, so every row is redrawn after it
        // changes.
        listAdapter.setOrderDeliveryDate(deliveryDate);
        listAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean hasModule(String module) {
        // Module checks are answered by the activity.
        return myActivity.hasModule(module);
    }

    @Override
    public void newObject() {

    }

    @Override
    public List<BrasaRexObject> getListElements(int typeList) {
        return new ArrayList<>();
    }

    @Override
    public void setNumber(float number) {

    }

    @Override
    public Product getProductReference(int productPrimaryId) {
        // Ignores the id and always returns the line whose info was requested.
        return selectedOrderLine;
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return new ProductPrimary();
    }

    @Override
    public boolean getPhotoLayout() {
        return false;
    }

    @Override
    public void setPhotoLayout(boolean isPhotoLayout) {
    }

    @Override
    public void commentsMaxLengthEditText(EditText editText) {
        // The comment dialog's length limit is applied by the host.
        listener.commentsMaxLengthEditText(editText);
    }

    @Override
    public void selectObject(Object object) {
        // Only AttributeValue selections are handled; anything else leaves the selection dialog
        // open.
        if(object instanceof AttributeValue) {
            // Marks the chosen value on the line first, then stores its token as the comment
            // through commentDone.
            selectedOrderLine.selectAttributeSelector(((AttributeValue) object).getToken());
            commentDone(((AttributeValue) object).getToken());

            selectionListFragment.dismiss();
        }
    }

    @Override
    public void cancelButton() {
        // Closes the attribute dialog without changing the comment.
        selectionListFragment.dismiss();
    }

    @Override
    public void selectionListFragmentCreated() {
    }

    @Override
    public List<Promotion> getPromotions() {
        // Single mode lists the promotions of selectedOrderLine; selector mode lists those shared
        // by all selected lines.
        if(!selectorMode) {
            return selectedOrderLine.getPromotions(false);
        } else {
            return getMultiSelectPromotions();
        }
    }

    @Override
    public void selectedPromotion(Promotion promotion) {
        if(!selectorMode) {
            // Single mode sets the promotion and pushes the line's units through
            // updateProductUnits without a list refresh.
            selectedOrderLine.setSelectedPromotion(promotion);
            updateProductUnits(selectedOrderLine, false);
        } else {
            for (OrderLine orderLine : getSelectedLines()) {
                orderLine.setSelectedPromotion(promotion);
            }
            // Selector mode sets the promotion on each selected line, then reuses the
            // "addLineArray" task with isDiscount false.
            listener.executeAsyncTask(this, "addLineArray", false);
        }

        // The promotion dialog is dismissed in both modes.
        productPromotionsListFragment.dismiss();
    }

    @Override
    public void cancelSelectPromotion() {
        // Only dismisses a dialog that exists and is showing.
        if(productPromotionsListFragment != null && productPromotionsListFragment.isVisible()) {
            productPromotionsListFragment.dismiss();
        }
    }

    @Override
    public void showProductInfo(Product product) {
        // The cast throws ClassCastException if the product is not an OrderLine.
        this.showProductInfo((OrderLine) product);
    }

    private void setXmlSkinStyles(View view) {
        // An empty module colour falls back to orders_main_color.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.orders_main_color);
        }

        // Reaches into the selector bar's state-list background and recolours its first child,
        // which must be a GradientDrawable or the cast throws.
        GradientDrawable rect = (GradientDrawable) ((DrawableContainer.DrawableContainerState) ((StateListDrawable) view.findViewById(R.id.selectorLayout).getBackground()).getConstantState()).getChildren()[0];
        rect.setColor(profileColor);

        // Text styles use orders_main_color whatever the profile colour is.
        myActivity.setTextViewStyles((ViewGroup) view, myActivity.getResources().getColor(R.color.orders_main_color));
    }

    /**
     * Getters and setters for the values the multi-select paths stage before executeAsyncTask is
     * called.
     */
    public int getDiscountTypeId() {
        return discountTypeId;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setDiscountTypeId(int discountTypeId) {
        this.discountTypeId = discountTypeId;
    }

    public void setOrderLineDiscountArray(List<OrderLine> orderLineDiscountArray) {
        this.orderLineDiscountArray = orderLineDiscountArray;
    }

    public List<OrderLine> getOrderLineDiscountArray() {
        return orderLineDiscountArray;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public XMLProduct getXmlProductPrimary(){
        // Always returns null.
        return null;
    }
    /**
     * Contract for the host that owns this fragment: line updates, field visibility and format,
     * comment limits, the promotions flag and the async tasks.
     */
    public interface OrderLinesListFragmentListener {
        void updateOrderLineComment(OrderLine orderLine);

        void setActiveOrderLine(OrderLine orderLine);

        void editBundle(OrderLine orderLine);

        /**
         * Names passed here are "addLineArray", "addLineDiscountArray",
         * "rollbackLineDiscountArray" and "setLineCommentsArray"; isDiscount is true for the
         * discount and comment tasks and false for the units and promotion ones.
         */
        void executeAsyncTask(Fragment fragment, String name, boolean isDiscount);

        /**
         * Called when a single line's discount type is 0.
         */
        void resetProductIdDiscount(long orderLineId);

        boolean isFieldHidden(String type, String key, boolean brasaRexLabel);

        String getFieldFormat(String tableName, String fieldName);

        void commentsMaxLengthEditText(EditText editText);

        /**
         * Decides whether the selector bar's promotion button is shown.
         */
        boolean promotionsEnabled();
    }
}
