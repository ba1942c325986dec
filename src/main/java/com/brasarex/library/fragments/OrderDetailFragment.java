/*
 * Shows one order's lines in a child OrderLinesListFragment and surrounds them with a search box,
 * a family multi-select popup, toggle filters for lines, points and reservations, and a footer of
 * order totals that can be expanded. On attach it picks its listener from the parent fragment if
 * there is one, otherwise from the host context. onCreateView reads the order and skin from the
 * arguments, builds the family list, commits the child list fragment and prepares the spinner
 * before it wires the buttons and filters. Server results come back through the public update and
 * result methods, which write the returned prices and totals into the shared order and orderLine,
 * push each changed line to the child fragment's adapter and redraw the footer. Callbacks from the
 * child are forwarded to the outer listener, and many methods cast activeFragment to
 * OrderLinesListFragment and context to MyActivity.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.OrderLine;
import com.brasarex.library.model.OrderTotals;
import com.brasarex.library.model.ProductsFilter;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Animations;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.MultiSelectionSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the child list's listener, so OrderLinesListFragment reports the active line,
 * comments, discounts and bundle edits here, and most of them are passed straight on to the outer
 * listener.
 */
public class OrderDetailFragment extends Fragment implements OrderLinesListFragment.OrderLinesListFragmentListener {
    
    private static final String LOG_TAG = "OrderDetailFragment";
    private static final int ORDER_LINES_LIST_FRAGMENT = 0;

    private Context context;
    private RelativeLayout addNewLine;
    private ImageButton readProductButton;
    private Button bundlesAssistantButton;
    private ViewGroup topButtonsLayout;
    
    private XMLSkin xmlSkin;
    /**
     * Child fragment held in orderDetailFragmentContainer. It is set by initOrderListFragment and
     * refreshed by updateBack, and most result methods cast it to OrderLinesListFragment without
     * checking.
     */
    private Fragment activeFragment;
    /**
     * Host contract taken from the parent fragment or the activity in onAttach; onCreateView uses
     * it straight away to check the refresh flag.
     */
    private OrderDetailFragmentListener listener;
    private Order order;
    /**
     * Holds the family IDs picked in the spinner. It reaches the list adapter only when
     * performSearch runs.
     */
    private ProductsFilter productsFilter;

    private LinearLayout footerExpand;
    private RelativeLayout footerArrowLayout;
    private TextView orderLines;
    private TextView orderItems;
    private TextView orderTotalPrice;
    private TextView orderTotalPoints;
    private ImageButton orderLineFilterLines;
    private ImageButton orderLineFilterPoints;
    private ImageButton orderLineFilterReserve;

    private RelativeLayout spinnerBox;
    private EditText searchEditText;
    private ImageButton searchClear;
    private TextView spinner;

    /**
     * Family entries kept as Object for MultiSelectionSpinnerAdapter. Index 0 is the "all
     * families" entry, and the click and count code recognises it by an ID of 0.
     */
    private List<Object> familiesList;
    /**
     * Number of selected families other than the "all" entry. It is rebuilt by
     * setFamiliesCheckedValues and used to choose the spinner label.
     */
    private int familiesChecked;

    /**
     * Line the current discount or comment operation applies to. The child sets it through
     * setActiveOrderLine, and updateActiveOrderLine swaps it for the matching instance inside
     * order.getLines().
     */
    private OrderLine orderLine;

    public OrderDetailFragment() { }

    /**
     * Stores the order and skin under "order" and "xmlSkin". onCreateView reads them back with the
     * same keys, and initOrderListFragment passes them on to the child.
     */
    public static OrderDetailFragment newInstance(XMLSkin xmlSkin, Order order) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A nested fragment must have a parent that implements OrderDetailFragmentListener, and the
     * host context is checked only when there is no parent. If the required one does not implement
     * it, a ClassCastException is thrown during attach.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof OrderDetailFragmentListener){
                listener = (OrderDetailFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + OrderDetailFragmentListener.class.toString());
            }

        } else {
            if (context instanceof OrderDetailFragmentListener) {
                listener = (OrderDetailFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + OrderDetailFragmentListener.class.toString());
            }
        }
    }

    /**
     * Binds every view and reads the arguments first, because the init methods, the refresh check
     * and the open-order branch all use xmlSkin, order and the bound fields.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_detail_fragment, container, false);

        // Missing arguments or a missing order only produce a log warning, and setup carries on.
        Bundle bundle = getArguments();
        if (bundle != null) {
            xmlSkin = (XMLSkin) bundle.getSerializable("xmlSkin");
            if (bundle.containsKey("order")) {
                order = (Order) bundle.getSerializable("order");
            } else {
                LogCp.w(LOG_TAG, "No order");
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Order Info Fragment without arguments!");
        }
        
        footerExpand = view.findViewById(R.id.footerExpand);
        footerArrowLayout = view.findViewById(R.id.footerArrowLayout);
        orderLines = view.findViewById(R.id.orderLines);
        orderItems = view.findViewById(R.id.orderItems);
        orderTotalPrice = view.findViewById(R.id.orderTotalPrice);
        orderTotalPoints = view.findViewById(R.id.orderTotalPoints);
        
        searchEditText = view.findViewById(R.id.orderDetailListSearch);
        searchClear =  view.findViewById(R.id.searchClear);
        
        orderLineFilterLines = view.findViewById(R.id.orderLineFilterLines);
        orderLineFilterPoints = view.findViewById(R.id.orderLineFilterPoints);
        orderLineFilterReserve = view.findViewById(R.id.orderLineFilterReserve);
        
        spinnerBox = view.findViewById(R.id.spinnerBox);
        topButtonsLayout = view.findViewById(R.id.topButtonsLayout);
        addNewLine = view.findViewById(R.id.addNewLayout);
        readProductButton = view.findViewById(R.id.readProductButton);
        bundlesAssistantButton = view.findViewById(R.id.bundlesAssistantButton);
        
        // Empty placeholder for the active line until the child reports a real one through
        // setActiveOrderLine.
        orderLine = new OrderLine();

        // New filter with the default profile. Family IDs are added to it only after the user
        // changes the spinner selection.
        productsFilter = new ProductsFilter(ProductsFilter.PROFILE_DEFAULT, context);

        // The family list must exist before initFamiliesSpinner builds its adapter on it. The
        // child list is committed between the two steps.
        initFamiliesList();
        initOrderListFragment();
        initFamiliesSpinner(view);

        // Clears the flag before it starts the "getOrder" call, so each time the flag is set the
        // order is reloaded only once.
        if (listener.isRefreshOrderLines()) {
            listener.setRefreshOrderLines(false);
            listener.executeAsyncTask(null, "getOrder", false);
        }

        // Only an open order shows the top buttons for adding lines, reading products and the
        // bundle assistant; otherwise the whole row is hidden.
        if (order.isOpen(((MyActivity) context))) {
            topButtonsLayout.setVisibility(View.VISIBLE);
            addNewLine.setVisibility(View.VISIBLE);
            addNewLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyActivity) context).goToProducts("list");
                }
            });
    
            // Shows the scanner button only if OrdersActivity reports at least one read-product
            // option for this context.
            readProductButton.setVisibility(
                    !OrdersActivity.getAvailableReadProductOptions(context).isEmpty()
                        ? View.VISIBLE
                        : View.GONE
            );
            readProductButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyActivity) context).readProductEvent(readProductButton);
                }
            });
    
            bundlesAssistantButton.setVisibility(
                    ((MyActivity) context).hasModule("PRODUCTS_WIZARD") 
                            ? View.VISIBLE 
                            : View.GONE
            );
            bundlesAssistantButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new OrderLine with ID 0 asks the assistant for a new bundle, while
                    // editBundle passes an existing line to edit it.
                    listener.goToBundleAssistant(order, new OrderLine(0L));
                }
            });
            
        } else {
            topButtonsLayout.setVisibility(View.GONE);
        } 
        
        // The arrow starts selected, and each tap hands the footer and the arrow to
        // Animations.animationExpand.
        footerArrowLayout.setSelected(true);
        footerArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animations.animationExpand(footerExpand, footerArrowLayout);
            }
        });

        // Tapping anywhere on the search row focuses the text field and opens the keyboard, so the
        // whole row acts as the input area.
        view.findViewById(R.id.orderDetailListSearchLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.requestFocus();
                AppUtils.showSoftKeyboard(searchEditText, getActivity());
            }
        });

        // The keyboard's search action runs the full search, which also applies the family filter
        // and hides the keyboard.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to ACTION_UP, so one press of a hardware Enter key runs the search
                // once rather than on both the down and the up event.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performSearch();
                    return true;
                }
                
                return false;
            }
        });
        
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters live on each keystroke with the text only. The adapter check covers the
                // case where the child has not created its adapter yet.
                if ((activeFragment instanceof OrderLinesListFragment) && ((OrderLinesListFragment) activeFragment).listAdapter != null)
                    ((OrderLinesListFragment) activeFragment).listAdapter.getFilter().filter(charSequence);

                // The clear button appears only while there is text. For example, typing "a" shows
                // it and deleting that character hides it again.
                if (charSequence.length() == 0) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which filters the list with an empty
                // query and hides this button.
                searchEditText.setText("");
            }
        });

        // Runs after the open-order branch, so this assignment sets the final scanner visibility
        // for every order. The button also needs the ORDERS module and at least one read option.
        readProductButton.setVisibility(
                !((MyActivity) context).hasModule("ORDERS") || OrdersActivity.getAvailableReadProductOptions(context).isEmpty()
                        ? View.GONE
                        : View.VISIBLE
        );
        readProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyActivity) context).readProductEvent(readProductButton);
            }
        });

        // The "lines" filter is shown when either POINTS or RESERVATION is active, and the other
        // two filters follow their own module.
        orderLineFilterLines.setVisibility(
                ((MyActivity) context).hasModule("POINTS") || ((MyActivity) context).hasModule("RESERVATION")
                        ? View.VISIBLE
                        : View.GONE
        );
        orderLineFilterPoints.setVisibility(
                ((MyActivity) context).hasModule("POINTS")
                        ? View.VISIBLE
                        : View.GONE
        );
        orderLineFilterReserve.setVisibility(
                ((MyActivity) context).hasModule("RESERVATION")
                        ? View.VISIBLE
                        : View.GONE
        );
        // The points total appears only with POINTS on and CAMPAIGN_POINTS off. For example,
        // POINTS and CAMPAIGN_POINTS both on hides it.
        view.findViewById(R.id.orderTotalPointsLayout).setVisibility(
                !((MyActivity) context).hasModule("POINTS") || ((MyActivity) context).hasModule("CAMPAIGN_POINTS")
                    ? View.GONE
                    : View.VISIBLE
        );

        //Save initial height
        footerExpand.getLayoutParams().height = AppUtils.getViewHeight(footerExpand);

        // Each toggle flips its selected state, passes that state to the adapter and filters again
        // with the current search text, so the toggles and the text query work together.
        orderLineFilterLines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());

                if (activeFragment instanceof OrderLinesListFragment) {
                    if (((OrderLinesListFragment) activeFragment).listAdapter != null) {
                        ((OrderLinesListFragment) activeFragment).listAdapter.setFilterDefault(view.isSelected());
                        ((OrderLinesListFragment) activeFragment).listAdapter.getFilter().filter(searchEditText.getText());
                    }
                }
            }
        });
        orderLineFilterPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());

                if (activeFragment instanceof OrderLinesListFragment) {
                    if (((OrderLinesListFragment) activeFragment).listAdapter != null) {
                        ((OrderLinesListFragment) activeFragment).listAdapter.setFilterPoints(view.isSelected());
                        ((OrderLinesListFragment) activeFragment).listAdapter.getFilter().filter(searchEditText.getText());
                    }
                }
            }
        });
        orderLineFilterReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());

                if (activeFragment instanceof OrderLinesListFragment) {
                    if (((OrderLinesListFragment) activeFragment).listAdapter != null) {
                        ((OrderLinesListFragment) activeFragment).listAdapter.setFilterReserve(view.isSelected());
                        ((OrderLinesListFragment) activeFragment).listAdapter.getFilter().filter(searchEditText.getText());
                    }
                }
            }
        });

        // Fills the footer once the views are bound, using the order read from the arguments.
        refreshFooter();

        // Handsets never show the family spinner box, so family filtering is only available on
        // larger screens.
        if (((MyActivity) context).isHandset()) {
            view.findViewById(R.id.spinnerBox).setVisibility(View.GONE);
        }
        
        // Styling comes last so it can paint views whose visibility and drawables were set above.
        setXmlSkinStyles(view);
        
        return view;
    }

    /**
     * Parses the main families held in GlobalState and keeps only the subfamilies of the resulting
     * parent. It inserts the "all families" entry at index 0, then marks every entry selected so
     * the list starts unfiltered.
     */
    private void  initFamiliesList() {
        familiesList = new ArrayList<>();

        Family parentFamily = FamilyParser.parseParentFamilyFromObjCategories(((GlobalState) context.getApplicationContext()).getMainFamilies(), true);
        familiesList.addAll(parentFamily.getSubFamilies());
        familiesList.add(0 ,new Family(context.getResources().getString(R.string.all_families)));

        selectAllFamilies(true);
    }

    /**
     * The click handler builds a new popup on every tap, but it reuses the one adapter, so family
     * selections stay the same between openings.
     */
    private void initFamiliesSpinner(final View view) {
        final TextView spinnerText = view.findViewById(R.id.orderBySpinnerSelectBox);
        // Built once over familiesList, so toggling a Family object here changes the same objects
        // that setFamiliesCheckedValues reads.
        final MultiSelectionSpinnerAdapter spinnerAdapter = new MultiSelectionSpinnerAdapter(getContext(), familiesList, xmlSkin, 1);

        spinnerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                LogCp.d(LOG_TAG, "Click on family spinner!");
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout dropDownLayout = (LinearLayout) inflater.inflate(R.layout.spinner_recycler_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));

                // The popup is as wide as the top bar and takes focus, so it receives key and
                // touch events while it is open.
                final PopupWindow orderListsPopupWindow = new PopupWindow(
                        dropDownLayout,
                        view.findViewById(R.id.topBarLayout).getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true
                );
                // A background drawable is set together with outside touchability, and the
                // interceptor closes the popup on ACTION_OUTSIDE, so a tap outside it closes it.
                orderListsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                orderListsPopupWindow.setTouchable(true);
                orderListsPopupWindow.setOutsideTouchable(true);
                orderListsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE){
                            orderListsPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                // From API 24 the popup is placed at window coordinates just under the top bar.
                // For example, a bar at y=120 that is 56 tall puts the popup at y=176.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int[] loc = new int[2];
                    view.findViewById(R.id.topBarLayout).getLocationInWindow(loc);
                    orderListsPopupWindow.showAtLocation(
                            ((MyActivity) context).getWindow().getDecorView(),
                            Gravity.NO_GRAVITY,
                            loc[0],
                            loc[1] + view.findViewById(R.id.topBarLayout).getHeight()
                    );
                } else {
                    orderListsPopupWindow.showAsDropDown(view.findViewById(R.id.topBarLayout));
                }

                orderListsPopupWindow.setContentView(dropDownLayout);
                orderListsPopupWindow.showAsDropDown(spinnerBox);

                RecyclerView recyclerView = dropDownLayout.findViewById(R.id.spinnerRecyclerList);

                // Vertical lockable-scroll layout manager for the drop-down list of families.
                recyclerView.setLayoutManager(new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                recyclerView.setAdapter(spinnerAdapter);

                spinnerAdapter.setOnItemClickListener(new MultiSelectionSpinnerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object item) {
                        // Toggles the tapped family. Tapping the entry with ID 0 also sets every
                        // entry to its new state, so "all" works as select-all and clear-all.
                        Family auxFamily = (Family) item;
                        auxFamily.setIsSelected(!auxFamily.isSelected());

                        if (auxFamily.getId() == 0) {
                            selectAllFamilies(auxFamily.isSelected());
                        }

                        // Rebuilds the filter IDs and the count from the current selection, then
                        // applies them straight away through performSearch.
                        setFamiliesCheckedValues();
                        performSearch();

                        // Compares with size minus one because the "all" entry is not counted.
                        // With "all" plus 4 families, 3 checked shows "3 families" and 4 checked
                        // shows the "all families" text.
                        if (familiesChecked < familiesList.size() - 1) {
                            spinnerText.setText(familiesChecked + " " + context.getResources().getString(R.string.families));
                        } else {
                            spinnerText.setText(context.getResources().getString(R.string.all_families));
                        }
                    }
                });
            }
        });

        // Starts with the "all families" label because initFamiliesList selected every entry.
        spinnerText.setText(context.getResources().getString(R.string.all_families));
    }

    private void selectAllFamilies(boolean isSelected) {
        // Unchecked cast through List<?>, which relies on every element of familiesList being a
        // Family.
        for (Family family : (List<Family>)  (List<?>) familiesList) {
            family.setIsSelected(isSelected);
        }
    }

    /**
     * Depth-first walk that adds the ID of every descendant, so picking a family also matches
     * products in its nested subfamilies.
     */
    private void addRecursivelySubFamilies(List<Family> subFamilies) {
        for (Family family : subFamilies) {
            productsFilter.addFamilyId(family.getId());
            addRecursivelySubFamilies(family.getSubFamilies());
        }
    }

    /**
     * Get all checked families and add in productsFilter
     */
    private void setFamiliesCheckedValues() {
        // Resets the count and the ID list before rebuilding, so families that were deselected
        // drop out of the filter.
        familiesChecked = 0;
        productsFilter.getFamilyIds().clear();

        for (Family auxFamily : (List<Family>) (List<?>) familiesList) {
            // Skips ID 0 so the "all" entry is never counted or added. For example, with A
            // (children A1, A2) and B, selecting only A gives IDs A, A1, A2 and a count of 1.
            if (auxFamily.getId() != 0 && auxFamily.isSelected()) {
                productsFilter.addFamilyId(auxFamily.getId());
                familiesChecked++;

                addRecursivelySubFamilies(auxFamily.getSubFamilies());
            }
        }
    }

    /**
     * Hides the keyboard, gives the adapter the current family filter and filters again with the
     * search text. Unlike the per-keystroke path, it does not check the adapter for null.
     */
    public void performSearch() {
        AppUtils.hideSoftKeyboard(getView(), getActivity());

        if (activeFragment instanceof OrderLinesListFragment) {
            ((OrderLinesListFragment) activeFragment).listAdapter.setProductsFilter(productsFilter);
            ((OrderLinesListFragment) activeFragment).listAdapter.getFilter().filter(searchEditText.getText());
        }
    }

    /**
     * Creates a fresh child list with the same skin and order and replaces whatever is in the
     * container. The commit is asynchronous, so the child's adapter is not ready as soon as this
     * returns.
     */
    private void initOrderListFragment() {
        activeFragment = new OrderLinesListFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putSerializable("order", order);
        activeFragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.orderDetailFragmentContainer, activeFragment);
        fragmentTransaction.commit();
    }

    /**
     * Does nothing when order is null. The line count shows 0 for a null line list, and points
     * show the total over the amount spent, so 30 spent and 70 available gives "100/30".
     */
    public void refreshFooter() {
        if (order != null) {
            orderLines.setText(String.valueOf(order.getLines() == null ? 0 : order.getLines().size()));

            orderItems.setText(AppUtils.toStringNumber(context, order.getItems()));
            orderTotalPrice.setText(order.getSymbolLeft() + AppUtils.toStringPrice(context, order.getPriceTotal()) + order.getSymbolRight());

            orderTotalPoints.setText(
                    AppUtils.toStringNumber(context, order.getSpentPoints() + order.getAvailablePoints()) + "/" +
                            AppUtils.toStringNumber(context, order.getSpentPoints())
            );
        }
    }

    /**
     * Reads the child back from the container so activeFragment matches the fragment shown after
     * back navigation.
     */
    public void updateBack() {
        activeFragment = getChildFragmentManager().findFragmentById(R.id.orderDetailFragmentContainer);
        boolean isOrderLines = activeFragment instanceof OrderLinesListFragment;
    }

    /**
     * A failed unit update resets the host activity's read-product state.
     */
    public void updateProductUnitsFailed() {
        ((MyActivity) context).resetReadProduct();
    }
    
    /**
     * Updates the order total, then copies the price and discount fields of each returned line
     * into the single active orderLine. If several lines are returned, the fields of the last one
     * remain.
     */
    public void updateDiscountOrderLine(List<OrderLine> lines, OrderTotals orderTotals) {
        order.setPriceTotal(orderTotals.getTotalOrder());
        // Must run before the copy so the values land on the instance stored in order.getLines(),
        // not on a detached copy.
        updateActiveOrderLine();

        for (OrderLine line : lines) {
            orderLine.setUnitPrice(line.getUnitPrice());
            orderLine.setLinePrice(line.getLinePrice());
            orderLine.setDiscountTypeId(line.getDiscountTypeId());
            orderLine.setDiscount(line.getDiscount());
            orderLine.setTotalDiscount(line.getTotalDiscount());
            orderLine.setUnitaryDiscount(line.getUnitaryDiscount());
            orderLine.setUnitsPrice(line.getUnitsPrice());
            orderLine.setToReview(line.isToReview());

            ((OrderLinesListFragment) activeFragment).showRequiredCommentLine();
            
            ((OrderLinesListFragment) activeFragment).listAdapter.updateObject(orderLine);
        }
        refreshFooter();
    }

    /**
     * Same copy into the active line as updateDiscountOrderLine, but it calls
     * resetRequiredCommentLine once after the loop instead of showing the required comment for
     * each line.
     */
    public void updateResetDiscountOrderLine(List<OrderLine> lines, OrderTotals orderTotals) {
        LogCp.d(LOG_TAG, "Reset discount to 0");
        order.setPriceTotal(orderTotals.getTotalOrder());
        updateActiveOrderLine();

        for (OrderLine line : lines) {
            orderLine.setUnitPrice(line.getUnitPrice());
            orderLine.setLinePrice(line.getLinePrice());
            orderLine.setDiscountTypeId(line.getDiscountTypeId());
            orderLine.setDiscount(line.getDiscount());
            orderLine.setTotalDiscount(line.getTotalDiscount());
            orderLine.setUnitaryDiscount(line.getUnitaryDiscount());
            orderLine.setUnitsPrice(line.getUnitsPrice());
            orderLine.setToReview(line.isToReview());

            ((OrderLinesListFragment) activeFragment).listAdapter.updateObject(orderLine);
        }

        ((OrderLinesListFragment) activeFragment).resetRequiredCommentLine();
        refreshFooter();
    }

    /**
     * Re-resolves the active line inside the order and redraws it in the adapter after its comment
     * was saved.
     */
    public void resultUpdateOrderLineComment() {
        LogCp.d(LOG_TAG, "Update comment");
        updateActiveOrderLine();
        ((OrderLinesListFragment) activeFragment).listAdapter.updateObject(orderLine);
    }

    /**
     * Passes the new delivery date straight to the child list.
     */
    public void resultSetOrderDeliveryDate(long deliveryDate) {
        ((OrderLinesListFragment) activeFragment).orderDeliveryDateUpdated(deliveryDate);
    }
    
    /**
     * An empty result is ignored completely, totals included. Otherwise it updates the order's
     * price, items and points totals, then merges each returned line by its line ID.
     */
    public void resultAddLineArray(List<OrderLine> orderLinesList, OrderTotals orderTotals) {
        if (!orderLinesList.isEmpty()) {
            order.setPriceTotal(orderTotals.getTotalOrder());
            order.setItems(orderTotals.getTotalItems());
            order.setSpentPoints(orderTotals.getSpentPoints());
            order.setAvailablePoints(orderTotals.getAvailablePoints());

            for (OrderLine orderLine : orderLinesList) {
                boolean updated = false;

                for (OrderLine line : order.getLines()) {
                    if (line.getOrderLineId() == orderLine.getOrderLineId()) {
                        updated = true;

                        // Zero items means the line was deleted, so it is removed from the order
                        // and the child. The break right after stops the loop from going on over
                        // the changed list.
                        if (orderLine.getOrderItems() != 0) {
                            line.updateOrderLine(orderLine);
                            ((OrderLinesListFragment) activeFragment).listAdapter.updateObject(line);
                        } else {
                            order.getLines().remove(line);
                            ((OrderLinesListFragment) activeFragment).removeOrderLine(line);
                        }

                        break;
                    }
                }

                // A returned ID with no match in the order is a new line, so it is added at the
                // end of the order and of the child list.
                if (!updated) {
                    order.getLines().add(orderLine);
                    ((OrderLinesListFragment) activeFragment).addOrderLine(orderLine);
                }
            }

            refreshFooter();
        }
    }

    /**
     * Applies the returned discounts only to lines that are selected and match by ID, stopping at
     * the first match. Only the order price total changes here, not items or points.
     */
    public void resultAddLineDiscountArray(List<OrderLine> orderLines, OrderTotals orderTotals) {
        order.setPriceTotal(orderTotals.getTotalOrder());
        
        for (OrderLine line : orderLines) {
            for (OrderLine auxOrderLine : order.getLines()) {
                if (auxOrderLine.isSelected() && auxOrderLine.getOrderLineId() == line.getOrderLineId()) {
                    auxOrderLine.setUnitPrice(line.getUnitPrice());
                    auxOrderLine.setUnitsPrice(line.getUnitsPrice());
                    auxOrderLine.setLinePrice(line.getLinePrice());
                    auxOrderLine.setDiscountTypeId(line.getDiscountTypeId());
                    auxOrderLine.setDiscount(line.getDiscount());
                    auxOrderLine.setUnitaryDiscount(line.getUnitaryDiscount());
                    auxOrderLine.setTotalDiscount(line.getTotalDiscount());
                    auxOrderLine.setToReview(line.isToReview());
                    
                    ((OrderLinesListFragment) activeFragment).listAdapter.updateObject(auxOrderLine);
                    break;
                }
            }
        }

        ((OrderLinesListFragment) activeFragment).showRequiredCommentLine();

        refreshFooter();
    }

    /**
     * Same matching and copy as resultAddLineDiscountArray, but it ends with
     * resetRequiredCommentLine instead of showRequiredCommentLine.
     */
    public void resultResetLineDiscountArray(List<OrderLine> orderLines, OrderTotals orderTotals) {
        order.setPriceTotal(orderTotals.getTotalOrder());

        for (OrderLine line : orderLines) {
            for (OrderLine auxOrderLine : order.getLines()) {
                if (auxOrderLine.isSelected() && auxOrderLine.getOrderLineId() == line.getOrderLineId()) {
                    auxOrderLine.setUnitPrice(line.getUnitPrice());
                    auxOrderLine.setUnitsPrice(line.getUnitsPrice());
                    auxOrderLine.setLinePrice(line.getLinePrice());
                    auxOrderLine.setDiscountTypeId(line.getDiscountTypeId());
                    auxOrderLine.setDiscount(line.getDiscount());
                    auxOrderLine.setUnitaryDiscount(line.getUnitaryDiscount());
                    auxOrderLine.setTotalDiscount(line.getTotalDiscount());
                    auxOrderLine.setToReview(line.isToReview());

                    ((OrderLinesListFragment) activeFragment).listAdapter.updateObject(auxOrderLine);
                    break;
                }
            }
        }
        
        ((OrderLinesListFragment) activeFragment).resetRequiredCommentLine();

        refreshFooter();
    }

    /**
     * Redraws every selected line after a comment was applied to many lines at once; the line data
     * is not changed here.
     */
    public void resultSetOrderLineCommentsArray() {
        for (OrderLine auxOrderLine : order.getLines()) {
            if (auxOrderLine.isSelected()) {
                ((OrderLinesListFragment) activeFragment).listAdapter.updateObject(auxOrderLine);
            }
        }
    }

    /**
     * Swaps orderLine for the line in the order with the same ID. With no match it stays
     * unchanged, and with duplicate IDs the last one wins.
     */
    private void updateActiveOrderLine() {
        for (OrderLine element : order.getLines()) {
            if (element.getOrderLineId() == orderLine.getOrderLineId()) {
                orderLine = element;
            }
        }
    }
    
    /**
     * Passes the child's request on to the outer listener, which sets the comment length limit on
     * the field.
     */
    @Override
    public void commentsMaxLengthEditText(EditText editText) {
        listener.commentsMaxLengthEditText(editText);
    }
    
    @Override
    public boolean promotionsEnabled() {
        return listener.promotionsEnabled();
    }
    
    /**
     * Field visibility and format rules come from the outer listener unchanged.
     */
    public boolean isFieldHidden(String section, String field, boolean isXmlForced) {
        return listener.isFieldHidden(section, field, isXmlForced);
    }
    
    public String getFieldFormat(String section, String field) {
        return listener.getFieldFormat(section, field);
    }
    
    /**
     * Paints the views with the skin's module profile colour when it is not empty, and otherwise
     * with the orders colour and its alpha variant from resources.
     */
    private void setXmlSkinStyles(View view) {
        // Set color to all TextViews without TextColor
        ((MyActivity) context).setTextViewStyles((ViewGroup) view, 
                getResources().getColor(R.color.orders_main_color));

        int mainColor;
        int mainColorAlpha;

        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            mainColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            mainColorAlpha = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            mainColor = getResources().getColor(R.color.orders_main_color);
            mainColorAlpha = getResources().getColor(R.color.orders_main_color_alpha3);
        }
        
        // addNewLine Button
        StateListDrawable stList = (StateListDrawable) view.findViewById(R.id.addNewLayout).getBackground();
        // Reaches the first state drawable of the add-line background and tints it, which requires
        // that background to be a StateListDrawable whose first child is a GradientDrawable.
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stList.getConstantState();
        ((GradientDrawable)drawableContainerState.getChildren()[0]).setColor(mainColor);

        // Search bar
        ((MyActivity) context).paintStateListDrawableLeft(searchEditText,
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                getResources().getDrawable(R.drawable.ic_product_search_active),
                mainColor, 
                mainColor, 
                getResources().getColor(R.color.product_search_bar_default_icon_color));
        
        Drawable searchBarBackground = ((MyActivity) context).createDrawableButton(
                getResources().getColor(android.R.color.transparent), mainColor);
        
        ((MyActivity) context).paintStateEditText(view.findViewById(R.id.orderDetailListSearchLayout), searchBarBackground, searchBarBackground);
        
        // The text selection highlight uses the alpha colour and the hint uses the main colour,
        // both from the skin.
        searchEditText.setHighlightColor(mainColorAlpha);
        searchEditText.setHintTextColor(mainColor);

        // Read Product
        ((MyActivity) context).paintStateListDrawable(readProductButton,
                getResources().getDrawable(R.drawable.ic_scanner_pressed),
                getResources().getDrawable(R.drawable.ic_scanner_pressed),
                getResources().getDrawable(R.drawable.ic_scanner_normal),
                mainColor,
                mainColor, 
                mainColor);

        // Filters
        ((MyActivity) context).paintStateListDrawable(orderLineFilterLines,
                getResources().getDrawable(R.drawable.ic_filter_lines_pressed),
                getResources().getDrawable(R.drawable.ic_filter_lines_pressed),
                getResources().getDrawable(R.drawable.ic_filter_lines_normal),
                mainColor,
                mainColor, 
                mainColor);

        ((MyActivity) context).paintStateListDrawable(orderLineFilterPoints,
                getResources().getDrawable(R.drawable.ic_filter_points_pressed),
                getResources().getDrawable(R.drawable.ic_filter_points_pressed),
                getResources().getDrawable(R.drawable.ic_filter_points_normal),
                mainColor,
                mainColor, 
                mainColor);

        // BundlesAssistant Button
        StateListDrawable bundlesAssistantButtonBackground = ((MyActivity) context).setStateListDrawable(
                ((MyActivity) context).createDrawableButton(mainColorAlpha, mainColorAlpha),
                ((MyActivity) context).createDrawableButton(mainColor, mainColor),
                ((MyActivity) context).createDrawableButton(mainColorAlpha, mainColorAlpha));
        // Background states built from alpha, main and alpha button drawables, passed to
        // setStateListDrawable in that order.
        bundlesAssistantButton.setBackground(bundlesAssistantButtonBackground);
    }

    /**
     * The child reports the line the user is acting on. Later update methods use its ID to find
     * the matching instance in the order.
     */
    @Override
    public void setActiveOrderLine(OrderLine orderLine) {
        this.orderLine = orderLine;
    }
    
    @Override
    public void resetProductIdDiscount(long productId) {
        // Passes the product ID from the child unchanged into the listener's
        // resetOrderLineDiscount.
        listener.resetOrderLineDiscount(productId);
    }
    
    @Override
    public void updateOrderLineComment(OrderLine orderLine) {
        listener.updateOrderLineComment(orderLine);
    }

    /**
     * The child's service calls go through the outer listener, with the fragment and counter flag
     * passed on unchanged.
     */
    @Override
    public void executeAsyncTask(Fragment currentFragment, String sServiceCall, boolean incrementServiceCounter) {
        listener.executeAsyncTask(currentFragment, sServiceCall, incrementServiceCounter);
    }

    @Override
    public void editBundle(OrderLine orderLine) {
        // Opens the bundle assistant on an existing line, unlike the top button, which passes a
        // new line with ID 0.
        listener.goToBundleAssistant(order, orderLine);
    }
    
    /**
     * Contract the parent fragment or host context must implement; onAttach enforces it and
     * onCreateView calls it at once to check the refresh flag.
     */
    public interface OrderDetailFragmentListener {
        void goToBundleAssistant(Order order, OrderLine orderLine);
        void updateOrderLineComment(OrderLine orderLine);
        void setRefreshOrderLines(boolean refresh);
        void commentsMaxLengthEditText(EditText editText);
        boolean promotionsEnabled();
        boolean isFieldHidden(String section, String field, boolean isXmlForced);
        String getFieldFormat(String section, String field);
        void executeAsyncTask(Fragment currentFragment, String sServiceCall, boolean incrementServiceCounter);
        void resetOrderLineDiscount(long orderLineId);
        boolean isRefreshOrderLines();
    }
}
