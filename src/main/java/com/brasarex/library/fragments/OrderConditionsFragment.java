/*
 * Shows an order's conditions as two tabs, payment terms and client conditions, swapping one child
 * fragment at a time into a shared container under a collapsible order summary footer. The order,
 * client and skin come in through the arguments set by newInstance and are read in onCreateView.
 * Before that, onAttach must resolve the listener from the parent fragment or the host activity.
 * Child callbacks for payment dues and the send-order switch are relayed unchanged to that
 * listener. activeFragment tracks the visible child so that added list elements reach the payment
 * tab.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.Payterm;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.Animations;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

import java.util.List;

public class OrderConditionsFragment extends Fragment implements ConditionsFragment.ConditionsFragmentListener, PaymentConditionsFragment.PaymentConditionsFragmentListener {
    private static final String LOG_TAG = "OrderConditionsFr";
    private XMLSkin xmlSkin;

    /**
     * Only these two values select a tab in changeFragment.
     */
    private static final int PAYMENT_CONDITIONS = 0, CLIENT_CONDITIONS = 1;
    private TextView clientConditionsTab, paymentConditionsTab;
    private OrderConditionsFragmentListener listener;

    /**
     * The child currently placed in orderConditionsContainer; it is reassigned on every tab change
     * and by updateBack.
     */
    private Fragment activeFragment;
    private Context context;
    private MyActivity activity;
    private ClientObject client;
    private Order order;

    //footer
    private LinearLayout footerExpand;
    private RelativeLayout footerArrowLayout;
    private TextView orderLines, orderItems, orderTotalPrice;


    /**
     * Whoever hosts this fragment must implement this; child fragment callbacks are forwarded
     * here.
     */
    public interface OrderConditionsFragmentListener {
        void createPaymentDue(Payterm payterm, int years, int months, int days);

        void enableSendOrder(boolean show);

    }

    /**
     * Stores all three objects as Serializable under the keys "client", "order" and "xmlSkin",
     * which onCreateView reads back; arguments survive fragment recreation by the framework.
     */
    public static OrderConditionsFragment newInstance(XMLSkin xmlSkin, Order order, ClientObject client) {
        OrderConditionsFragment fragment = new OrderConditionsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("client", client);
        arguments.putSerializable("order", order);
        arguments.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(arguments);
        return fragment;
    }


    public OrderConditionsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the host is not a MyActivity; the activity is used
        // later for number formatting and styling.
        activity = (MyActivity) context;

        // A parent fragment takes priority: when nested, the activity is never checked as the
        // listener even if it implements the interface.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof OrderConditionsFragmentListener) {
                listener = (OrderConditionsFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + OrderConditionsFragmentListener.class.toString());
            }
        } else {
            if (context instanceof OrderConditionsFragmentListener) {
                listener = (OrderConditionsFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + OrderConditionsFragmentListener.class.toString());
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_conditions_fragment, container, false);

        Bundle args = getArguments();
        if (args != null) {

            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");

            if (args.containsKey("client")) {
                client = (ClientObject) args.getSerializable("client");
            } else {
                LogCp.w(LOG_TAG, "No client");
            }
            if (args.containsKey("order")) {
                order = (Order) args.getSerializable("order");
            } else {
                LogCp.w(LOG_TAG, "No order");
            }
        } else {
            LogCp.w(LOG_TAG, "Entering Order Info Fragment without arguments!");
        }

        clientConditionsTab = view.findViewById(R.id.orderInfoTabRight);
        paymentConditionsTab = view.findViewById(R.id.orderInfoTabLeft);
        clientConditionsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(CLIENT_CONDITIONS);
            }
        });
        paymentConditionsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(PAYMENT_CONDITIONS);
            }
        });

        initFooter(view);

        // Needs a non-null client. With payterms enabled, the payment tab opens first and stays
        // clickable; with them disabled, for example, CLIENT_CONDITIONS is shown and the payment
        // tab is disabled.
        changeFragment(client.isEnablePayterms() ? PAYMENT_CONDITIONS : CLIENT_CONDITIONS);
        paymentConditionsTab.setEnabled(client.isEnablePayterms());

        // Runs after initFooter, because it writes into the footer TextViews found there.
        refreshFooter();
        setXmlSkinStyles(view);

        return view;
    }

    //region FRAGMENT
    private void changeFragment(int fragmentNumber) {
        // Both tabs are cleared first so that only the chosen one ends up selected.
        clientConditionsTab.setSelected(false);
        paymentConditionsTab.setSelected(false);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (fragmentNumber) {
            case PAYMENT_CONDITIONS:
                paymentConditionsTab.setSelected(true);
                activeFragment = PaymentConditionsFragment.newInstance(xmlSkin, order);
                break;
            case CLIENT_CONDITIONS:
                clientConditionsTab.setSelected(true);
                activeFragment = ConditionsFragment.newInstance(xmlSkin, client);
                break;
        }

        // replace drops whatever child is in the container, and a fresh instance is built on each
        // click, so the previous tab's fragment is not kept; the tag is the class name string.
        transaction.replace(R.id.orderConditionsContainer, activeFragment, activeFragment.getClass().toString());

        // commit only schedules the transaction; the child is not attached when this method
        // returns.
        transaction.commit();
    }
    //endregion

    //region FOOTER
    private void initFooter(View view) {
        footerExpand = view.findViewById(R.id.footerExpand);
        footerArrowLayout = view.findViewById(R.id.footerArrowLayout);

        orderLines = view.findViewById(R.id.orderLines);
        orderItems = view.findViewById(R.id.orderItems);
        orderTotalPrice = view.findViewById(R.id.orderTotalPrice);

        // The detail panel starts hidden, and its layout height is set from AppUtils.getViewHeight
        // before the arrow row's click runs Animations.animationExpand on it.
        footerExpand.setVisibility(View.GONE);
        footerExpand.getLayoutParams().height = AppUtils.getViewHeight(footerExpand);

        footerArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animations.animationExpand(footerExpand, footerArrowLayout);
            }
        });
    }

    /**
     * Does nothing when order is null. A null lines list counts as 0. The price is symbolLeft +
     * formatted total + symbolRight, so "$", 12.5 and "" give "$" followed by the formatted 12.5.
     */
    public void refreshFooter() {
        if (order != null) {
            orderLines.setText(String.valueOf(order.getLines() == null ? 0 : order.getLines().size()));
            orderItems.setText(AppUtils.toStringNumber(activity, order.getItems()));
            orderTotalPrice.setText(order.getSymbolLeft() + AppUtils.toStringPrice(getContext(), order.getPriceTotal()) + order.getSymbolRight());
        }
    }


    /**
     * Re-reads the child actually in the container, for example after a back navigation, so
     * activeFragment matches what is visible.
     */
    public void updateBack() {
        activeFragment = getChildFragmentManager().findFragmentById(R.id.orderConditionsContainer);
    }

    //endregion

    @Override
    public void canviarFont(TextView textView, String fontIdentifier) {
    }

    /**
     * Added objects reach only the payment tab; while client conditions are shown they are
     * dropped. The raw List cast bypasses the generic element type.
     */
    public void addListElements(List<BrasaRexObject> addedObjects) {
        if (activeFragment instanceof PaymentConditionsFragment) {
            ((PaymentConditionsFragment) activeFragment).addListElements((List) addedObjects);
        }
    }

    /**
     * The parameters are passed on positionally, even though their names differ from the
     * interface's years, months and days.
     */
    @Override
    public void createPaymentDue(Payterm payterm, int mPriceLeft, int mDaysLeft, int mChangePrice) {
        listener.createPaymentDue(payterm, mPriceLeft, mDaysLeft, mChangePrice);
    }

    @Override
    public void enableSendOrder(boolean show) {
        listener.enableSendOrder(show);
    }


    /**
     * The tabs use the skin's module profile color when it is non-empty, else orders_main_color;
     * text views always get orders_main_color.
     */
    private void setXmlSkinStyles(View rootView) {
        int profileColor;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.orders_main_color);
        }
        activity.setTextViewStyles((ViewGroup) rootView, getResources().getColor(R.color.orders_main_color));
        activity.paintTabStyle(clientConditionsTab, profileColor);
        activity.paintTabStyle(paymentConditionsTab, profileColor);
    }
}
