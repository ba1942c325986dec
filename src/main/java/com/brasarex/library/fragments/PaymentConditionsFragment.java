/*
 * Shows an order's payment terms in a dialog and lets the user choose a payterm, a grace period
 * and a number of instalments, then asks the host to work out the payment schedule. newInstance
 * puts the order and skin in the arguments, onAttach finds the host listener, onCreate reads the
 * arguments back, and onCreateView binds the views, picks the active payterm and wires every
 * control. The steppers, the two drop-down spinners and the recalculate button all share
 * termsValue and graceValue, with grace counted in 30-day units. The host hands the finished
 * schedule back through addListElements, which refills the list that the adapter already holds.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.Order;
import com.brasarex.library.model.PaymentDue;
import com.brasarex.library.model.Payterm;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;
import com.brasarex.library.view.adapters.GenericArrayAdapter;
import com.brasarex.library.view.adapters.PaymentConditionsAdapter;
import com.brasarex.library.view.adapters.PaymentDueListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the date picker callbacks so the child picker opened by initDatePickerFragment can
 * report back; only the single-date updateDate does anything here.
 */
public class PaymentConditionsFragment extends DialogFragment implements DatePickerFragment.DatePickerFragmentListener {

    private static final String LOG_TAG = "PaymentConditionsFr";
    /**
     * Set in onAttach to either the parent fragment or the host activity, and used by the
     * recalculate button and the payterm chooser.
     */
    private PaymentConditionsFragmentListener listener;
    private TextView paymentDateText, maxAmountText, minAmountText, graceDaysText, maxGraceText, termsText, termsDueText, graceDueText, firstPaymentText;
    private ImageButton lessTermsDue, moreTermsDue, lessGraceDue, moreGraceDue;
    private FrameLayout paymentDateButton;
    private LinearLayout paymentDateLayout;
    private RelativeLayout spinnerBox, graceSpinnerBox, termSpinnerBox;
    private RecyclerView listView;
    private Order order;
    private Payterm activePayterm;
    private PaymentDueListAdapter listAdapter;
    private List<Object> listPaymentDue;
    private XMLSkin xmlSkin;
    private ToggleButton promptPayment;
    private TextView spinnerText, graceSpinnerText, termSpinnerText;
    /**
     * termsValue is the chosen number of instalments and graceValue the grace in 30-day units, so
     * 1 means 30 days. Both are reset by updatePayterm, changed by the steppers and spinners, and
     * read when recalculate is pressed.
     */
    private int termsValue, graceValue;
    private ClientObject client;
    /**
     * Cast from the attach context; it supplies isOpen and the skin painting helpers.
     */
    private MyActivity activity;

    public interface PaymentConditionsFragmentListener {
        void canviarFont(TextView text, String policy);

        /**
         * promptPayment arrives as 1 when the toggle is checked and 0 otherwise; terms and grace
         * are passed as the raw counts held in the fields.
         */
        void createPaymentDue(Payterm activePayterm, int termsValue, int graceValue, int promptPayment);

        void enableSendOrder(boolean b);
    }

    /**
     * The order and skin travel as Serializable arguments, so the fragment can be recreated from
     * its Bundle; onCreate reads them back under the same keys.
     */
    public static PaymentConditionsFragment newInstance(XMLSkin xmlSkin, Order order) {
        PaymentConditionsFragment fragment = new PaymentConditionsFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("order", order);
        arg.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity is not a MyActivity.
        activity = (MyActivity) context;

        // A nested fragment reports to its parent fragment, otherwise the activity is the
        // listener. A host that does not implement the interface fails here at attach time, not
        // later on a click.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PaymentConditionsFragmentListener) {
                listener = (PaymentConditionsFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + PaymentConditionsFragmentListener.class.toString());
            }
        } else {
            if (context instanceof PaymentConditionsFragmentListener) {
                listener = (PaymentConditionsFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + PaymentConditionsFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            order = (Order) arg.getSerializable("order");
            xmlSkin = (XMLSkin) arg.getSerializable("xmlSkin");
        } else {
            LogCp.e(LOG_TAG, "Entering Fragment without Arguments!");
        }
        // Created once per fragment and handed to the adapter in initListView; addListElements
        // refills this same instance, so it must exist before onCreateView runs.
        listPaymentDue = new ArrayList<>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");
        Dialog dialog = new Dialog(getActivity());
        // The dialog has no title bar, a grey background at alpha 20 out of 255, and a fixed size
        // from dimension resources, centred; a tap outside cancels it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View containerview = inflater.inflate(R.layout.conditions_fragment, null, false);

        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        colorDrawable.setAlpha(20);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        dialog.getWindow().setContentView(containerview);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.conditions_fragment_popup_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.conditions_fragment_popup_height);
        layoutParams.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payment_conditions_fragment, container, false);
        spinnerBox = v.findViewById(R.id.spinnerBox);
        spinnerText = v.findViewById(R.id.spinnerBoxText);
        maxAmountText = v.findViewById(R.id.maxAmountText);
        minAmountText = v.findViewById(R.id.minAmountText);
        graceDaysText = v.findViewById(R.id.graceDaysText);
        maxGraceText = v.findViewById(R.id.maxGraceText);
        termsText = v.findViewById(R.id.termsText);
        paymentDateLayout = v.findViewById(R.id.paymentDateLayout);
        paymentDateText = v.findViewById(R.id.paymentDate);
        paymentDateButton = v.findViewById(R.id.paymentDateButton);
        listView = v.findViewById(R.id.paymentDueList);
        termsDueText = v.findViewById(R.id.termsDueText);
        graceDueText = v.findViewById(R.id.graceDueText);
        firstPaymentText = v.findViewById(R.id.firstPaymentText);
        lessTermsDue = v.findViewById(R.id.lessTermsDue);
        moreTermsDue = v.findViewById(R.id.moreTermsDue);
        lessGraceDue = v.findViewById(R.id.lessGraceDue);
        moreGraceDue = v.findViewById(R.id.moreGraceDue);
        promptPayment = v.findViewById(R.id.promptPayment);
        graceSpinnerBox = v.findViewById(R.id.graceSpinnerBox);
        graceSpinnerText = v.findViewById(R.id.graceSpinnerText);
        termSpinnerBox = v.findViewById(R.id.termSpinnerBox);
        termSpinnerText = v.findViewById(R.id.termSpinnerText);

        // Shows the order's own date as the payment date; updateDate later changes only this
        // label.
        paymentDateText.setText(AppUtils.timestampToStringDate(order.getDate()));

        // Must run before addListElements below, which calls notifyDataSetChanged on the adapter
        // created here.
        initListView();
        if (order.getPayterms() != null && !order.getPayterms().isEmpty()) {
            // An active payterm with id 0 counts as unset, so the first payterm in the order's
            // list is used instead.
            activePayterm = order.getActivePayterm();
            if (activePayterm.getId() == 0) activePayterm = order.getPayterms().get(0);
            // Resets the summary texts, termsValue and graceValue, and builds both the grace and
            // term spinners for this payterm.
            updatePayterm(activePayterm);
            // The payterm chooser is shown only when there is more than one payterm to choose
            // from.
            if (order.getPayterms().size() > 1) {
                setSpinnerPayterm();
                v.findViewById(R.id.paymentConditionsLayout).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.paymentConditionsLayout).setVisibility(View.GONE);
            }
        }
        v.findViewById(R.id.recalculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending is allowed again here after the payterm chooser turned it off; the host
                // receives the current values to rebuild the schedule.
                listener.enableSendOrder(true);
                listener.createPaymentDue(activePayterm, termsValue, graceValue, (promptPayment.isChecked() ? 1 : 0));
            }
        });

        // Both date controls start disabled; the click listeners below open the picker only once a
        // control is enabled.
        paymentDateButton.setEnabled(false);
        paymentDateLayout.setEnabled(false);
        // Recalculation is available only while the order is open.
        v.findViewById(R.id.recalculate).setEnabled(order.isOpen(activity));
        paymentDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDatePickerFragment();
            }
        });
        paymentDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDatePickerFragment();
            }
        });
        promptPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean promptPayment) {
                // INVISIBLE rather than GONE keeps the grace and terms rows' space, so the layout
                // does not shift; the lambda parameter shadows the promptPayment field.
                v.findViewById(R.id.graceLayout).setVisibility(promptPayment ? View.INVISIBLE : View.VISIBLE);
                v.findViewById(R.id.termsLayout).setVisibility(promptPayment ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // Any schedule the order already has is shown at once, without a recalculation.
        if (order.getPaymentDues() != null && !order.getPaymentDues().isEmpty())
            addListElements(order.getPaymentDues());

        // Without an active payterm the steppers and toggle are disabled, because their limits
        // come from the payterm; the spinners were never set up in that case.
        if (activePayterm != null) {
            listenersMoreLessButtons();
        } else {
            lessTermsDue.setEnabled(false);
            moreTermsDue.setEnabled(false);
            lessGraceDue.setEnabled(false);
            moreGraceDue.setEnabled(false);
            promptPayment.setEnabled(false);

        }

        setXmlSkinStyles(v);
        return v;
    }

    private void setGraceSpinner() {
        // The adapter is built once, from the payterm's max grace at call time, and reused each
        // time the popup opens.
        final GenericArrayAdapter spinnerAdapter = new GenericArrayAdapter(getContext(), xmlSkin, graceSpinnerArray(), 0);

        graceSpinnerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LogCp.d(LOG_TAG, "Click on spinner!");
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new popup is inflated on each click, as wide as the spinner box.
                final LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.order_lists_spinner_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));
                final PopupWindow orderListsPopupWindow = new PopupWindow(listLayout, graceSpinnerBox.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A background drawable together with outside-touchable lets taps outside the
                // popup reach the interceptor, which dismisses on ACTION_OUTSIDE.
                orderListsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                orderListsPopupWindow.setTouchable(true);
                orderListsPopupWindow.setOutsideTouchable(true);
                orderListsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            orderListsPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                orderListsPopupWindow.setContentView(listLayout);
                orderListsPopupWindow.showAsDropDown(graceSpinnerBox);
                ListView dropDownList = (ListView) listLayout.findViewById(R.id.orderListsSpinnerDropDownList);
                final ListAdapter adapter = spinnerAdapter;
                dropDownList.setAdapter(adapter);
                dropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adView, View item, int pos, long id) {
                        String grace = (String) adView.getItemAtPosition(pos);
                        LogCp.d(LOG_TAG, "Grace clicked: " + grace);
                        orderListsPopupWindow.dismiss();
                        graceSpinnerText.setText(grace);
                        // The list shows days and the field stores 30-day units, so "90" becomes
                        // 3. The term spinner is then rebuilt because its options shrink as grace
                        // grows.
                        graceValue = Integer.parseInt(grace) / 30;
                        setTermSpinner();
                    }
                });
            }
        });
        // Every call resets the label to 30 days, matching the graceValue of 1 that updatePayterm
        // sets first.
        graceSpinnerText.setText("30");
    }

    private void setTermSpinner() {
        // termSpinnerArray is evaluated now, so the options reflect the current graceValue and may
        // lower termsValue, which the label at the end then shows.
        final GenericArrayAdapter spinnerAdapter = new GenericArrayAdapter(getContext(), xmlSkin, termSpinnerArray(), 0);
        termSpinnerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LogCp.d(LOG_TAG, "Click on spinner!");
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.order_lists_spinner_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));
                final PopupWindow orderListsPopupWindow = new PopupWindow(listLayout, termSpinnerBox.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                orderListsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                orderListsPopupWindow.setTouchable(true);
                orderListsPopupWindow.setOutsideTouchable(true);
                orderListsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            orderListsPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                orderListsPopupWindow.setContentView(listLayout);
                orderListsPopupWindow.showAsDropDown(termSpinnerBox);
                ListView dropDownList = (ListView) listLayout.findViewById(R.id.orderListsSpinnerDropDownList);
                final ListAdapter adapter = spinnerAdapter;
                dropDownList.setAdapter(adapter);
                dropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adView, View item, int pos, long id) {
                        String term = (String) adView.getItemAtPosition(pos);
                        LogCp.d(LOG_TAG, "Term clicked: " + term);
                        orderListsPopupWindow.dismiss();
                        termSpinnerText.setText(term);
                        // Only termsValue changes; the grace value and the stepper labels are left
                        // as they are.
                        termsValue = Integer.parseInt(term);
                    }
                });
            }
        });
        termSpinnerText.setText(Integer.toString(termsValue));
    }

    private List<String> termSpinnerArray() {
        // Terms plus grace may not exceed maxTerm + 1, and the count is held between 1 and
        // maxTerm. With maxTerm 12 and grace 3 this gives 10 options, and a termsValue of 12 is
        // lowered to 10; grace 0 gives 13, which is cut back to 12.
        int num = activePayterm.getMaxTerm() - graceValue + 1;
        if (num <= 0) num = 1;
        if (num > activePayterm.getMaxTerm()) num = activePayterm.getMaxTerm();
        if (termsValue > num) termsValue = num;

        List<String> list = new ArrayList<>();
        for (int i = 0; i < num; i++) list.add(Integer.toString((i + 1)));
        return list;

    }

    private List<String> graceSpinnerArray() {
        List<String> list = new ArrayList<>();
        // One entry per grace unit, in 30-day steps: a max of 3 gives "30", "60", "90", and a max
        // of 0 or less gives an empty list.
        for (int i = 0; i < activePayterm.getMaxGraceDays(); i++) list.add(Integer.toString((i + 1) * 30));
        return list;
    }

    /**
     * The steppers read their current number from the text views and write both the label and the
     * field. They share the fields with the spinners but not the spinner labels.
     */
    private void listenersMoreLessButtons() {
        lessTermsDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decreasing terms stops at 1.
                int temp = Integer.parseInt(termsDueText.getText().toString()) - 1;
                if (temp >= 1) {
                    termsValue = temp;
                    termsDueText.setText(String.valueOf(temp));
                }
            }
        });
        moreTermsDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = Integer.parseInt(termsDueText.getText().toString()) + 1;
                // The same limit as termSpinnerArray applies: with maxTerm 12 and grace 3, terms
                // can rise to 10 but not to 11.
                if (temp <= activePayterm.getMaxTerm() && (graceValue + temp) <= activePayterm.getMaxTerm() + 1) {
                    termsValue = temp;
                    termsDueText.setText(String.valueOf(temp));
                }
            }
        });
        lessGraceDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = Integer.parseInt(graceDueText.getText().toString()) - 1;
                // Grace can drop to 0, and lowering it does not raise the terms back up.
                if (temp >= 0) {
                    graceValue = temp;
                    graceDueText.setText(String.valueOf(temp));
                }
            }
        });
        moreGraceDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = Integer.parseInt(graceDueText.getText().toString()) + 1;
                if (temp <= activePayterm.getMaxGraceDays()) {
                    // Raising grace by one drops terms by one, with a floor of 1, to keep grace
                    // plus terms within the limit. With terms 11 and grace 1, the result is grace
                    // 2 and terms 10.
                    termsValue = termsValue - 1;
                    if (termsValue < 1) {
                        termsValue = 1;
                    }
                    termsDueText.setText(String.valueOf(termsValue));
                    graceValue = temp;
                    graceDueText.setText(String.valueOf(temp));
                }
            }
        });
    }

    private void initListView() {
        // The adapter receives the shared listPaymentDue, which addListElements later refills in
        // place.
        final LockableScrollLinearLayoutManager mLayoutManager = new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(mLayoutManager);
        listAdapter = new PaymentDueListAdapter(getContext(), xmlSkin, listPaymentDue);
        listView.setAdapter(listAdapter);
    }

    private void initDatePickerFragment() {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(0);
        // Shown through the child fragment manager, so the picker's callbacks come back to this
        // fragment as its listener.
        newFragment.show(getChildFragmentManager(), "datePicker");
    }

    private void setSpinnerPayterm() {
        // The adapter holds every payterm of the order, and its item listener is set again each
        // time the popup opens.
        final PaymentConditionsAdapter spinnerAdapter = new PaymentConditionsAdapter(getContext(), order.getPayterms());

        spinnerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LogCp.d(LOG_TAG, "Click on spinner!");
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.spinner_recycler_drop_down_list, (ViewGroup) getActivity().findViewById(R.id.PopUpView));
                final PopupWindow orderListsPopupWindow = new PopupWindow(listLayout, spinnerBox.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                orderListsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                orderListsPopupWindow.setTouchable(true);
                orderListsPopupWindow.setOutsideTouchable(true);
                orderListsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            orderListsPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                orderListsPopupWindow.setContentView(listLayout);
                orderListsPopupWindow.showAsDropDown(spinnerBox);
                RecyclerView dropDownList = (RecyclerView) listLayout.findViewById(R.id.spinnerRecyclerList);
                dropDownList.setLayoutManager(new LockableScrollLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                dropDownList.setAdapter(spinnerAdapter);
                spinnerAdapter.setOnItemClickListener(new PaymentConditionsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object O) {
                        CharSequence oldOrderListName = spinnerText.getText();
                        Payterm payterm = (Payterm) O;
                        // Only a different name counts as a change. The new payterm is applied and
                        // its id stored on the order, and sending stays off until recalculate
                        // turns it back on. The popup is dismissed either way.
                        if (!oldOrderListName.equals(payterm.getName())) {
                            spinnerText.setText(payterm.getName());
                            updatePayterm(payterm);
                            order.setPaytermId(payterm.getId());
                            listener.enableSendOrder(false);
                        }
                        orderListsPopupWindow.dismiss();
                    }
                });
            }
        });
        // Starts with the active payterm's name, which item clicks compare against.
        spinnerText.setText(activePayterm.getName());
    }

    private void updatePayterm(Payterm payterm) {
        // A null payterm is ignored and the current values stay. Switching payterm discards
        // earlier choices: terms go to the payterm's max and grace to 1 unit (30 days).
        if (payterm != null) {
            activePayterm = payterm;
            maxAmountText.setText(String.valueOf(payterm.getMaxAmount()));
            minAmountText.setText(String.valueOf(payterm.getMinAmount()));
            graceDaysText.setText(getContext().getResources().getString(R.string.until) + " " + payterm.getTermsGraceDays());
            maxGraceText.setText(payterm.getMaxGraceDays() + " " + getContext().getResources().getString(R.string.months));
            termsText.setText(getContext().getResources().getString(R.string.until) + " " + payterm.getMaxTerm());

            termsDueText.setText(String.valueOf(payterm.getMaxTerm()));
            graceDueText.setText(String.valueOf(1));

            termSpinnerText.setText(String.valueOf(payterm.getMaxTerm()));
            graceSpinnerText.setText(String.valueOf(30));

            termsValue = payterm.getMaxTerm();
            graceValue = 1;

            // The fields are set before the spinners are built because termSpinnerArray reads
            // graceValue and may clamp termsValue. With maxTerm 12 and grace 1 there are 12
            // options and termsValue stays 12.
            setGraceSpinner();
            setTermSpinner();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is read from or written to the saved Bundle here; after recreation the values
        // come again from the arguments and updatePayterm.
        if (savedInstanceState != null) {
            LogCp.d(LOG_TAG, "onActivityCreated -  restoring elements...");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateDate(String date, long timestamp) {
        // Only the label changes; the date stored on the order is not updated.
        paymentDateText.setText(date);
    }

    @Override
    public void cancelDate() {
    }

    @Override
    public void resetDate() {

    }

    @Override
    public void updateDate(String text, long dateS, long dateE) {

    }

    /**
     * The host calls this with a new schedule, which must not be null, and only after onCreateView
     * has created the adapter. The schedule is stored on the order, copied into the shared list in
     * place so the adapter sees it, and the first entry's due date is shown. An empty schedule
     * clears the list but leaves the first-payment label unchanged.
     */
    public void addListElements(List<PaymentDue> paymentDueList) {
        order.setPaymentDues(paymentDueList);
        if (listPaymentDue != null) {
            if (!listPaymentDue.isEmpty()) listPaymentDue.clear();
            listPaymentDue.addAll(paymentDueList);
            listAdapter.notifyDataSetChanged();
            if (!listPaymentDue.isEmpty())
                firstPaymentText.setText(AppUtils.timestampToStringDate(((PaymentDue) listPaymentDue.get(0)).getDueDate()));
        }
    }

    private void setXmlSkinStyles(View view) {
        int actionProfileColor, pressedColor, disabledColor;

        // An empty skin colour falls back to the resource colours, and then the pressed and
        // disabled states both use the alpha3 variant.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            actionProfileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            pressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            actionProfileColor = getResources().getColor(R.color.orders_main_color);
            pressedColor = getResources().getColor(R.color.orders_main_color_alpha3);
            disabledColor = getResources().getColor(R.color.orders_main_color_alpha3);
        }

        // All text views are painted with the resource colour whatever the skin says; only the
        // recalculate button and the toggle use the skin colour.
        activity.setTextViewStyles((ViewGroup) view, getResources().getColor(R.color.orders_main_color));
        // The recalculate button gets a state list of pressed, normal and disabled backgrounds, so
        // its disabled look follows the isOpen check.
        view.findViewById(R.id.recalculate).setBackground(activity.setStateListDrawable(
                activity.createDrawableButton(pressedColor, pressedColor),
                activity.createDrawableButton(actionProfileColor, actionProfileColor),
                activity.createDrawableButton(disabledColor, disabledColor)));

        activity.paintStateListDrawable(promptPayment,
                getResources().getDrawable(R.drawable.ic_toggle_on),
                getResources().getDrawable(R.drawable.ic_toggle_off),
                actionProfileColor, disabledColor, actionProfileColor);
    }


}
