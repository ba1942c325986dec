/*
 * Shows a client's credit conditions in a dialog: risk amounts chosen by a preference, the
 * conditions text, and the price-list and discount-list names. newInstance puts the client and
 * skin into the arguments, and onCreate reads them back. onCreateView then fills the views from
 * the client and paints the two tabs with the skin color. onAttach binds a listener from the
 * parent fragment if there is one, or else from the activity.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;

public class ConditionsFragment extends DialogFragment implements View.OnClickListener{

    private static final String LOG_TAG = "ConditionsFragment";

    /**
     * These strings are compared exactly and case-sensitively with each comma-separated entry of
     * the "risk_view" preference.
     */
    private static final String AUTHORIZED_RISK = "autorizado";
    private static final String AVAILABLE_RISK = "disponible";
    private static final String TOTAL_CREDIT = "total";

    private ClientObject client;
    private ConditionsFragmentListener listener;
    private XMLSkin xmlSkin;

    public interface ConditionsFragmentListener {
        void canviarFont(TextView textView, String fontFamily);
    }

    /**
     * Client and skin are stored as Serializable arguments under "client" and "xmlSkin", the keys
     * that onCreate reads.
     */
    public static ConditionsFragment newInstance(XMLSkin xmlSkin, ClientObject client) {
        ConditionsFragment conditionsFragment = new ConditionsFragment();

        Bundle args = new Bundle();
        args.putSerializable("client", client);
        args.putSerializable("xmlSkin", xmlSkin);

        conditionsFragment.setArguments(args);

        return conditionsFragment;
    }

    // TIP: This method provides a link from the fragment to the host activity, ensuring that the provided activity implements the interface you have set up for callbacks.
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // We bind the listener to the parent view, it could be the activity or the host fragment
        if (getParentFragment() != null) {
            try {
                // If the cast fails, the ClassCastException is rethrown with a message naming the
                // interface the parent must implement.
                listener = (ConditionsFragmentListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + ConditionsFragmentListener.class.toString());
            }

        }
        else {
            try {
                listener = (ConditionsFragmentListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.getClass().toString()
                        + " must implement " + ConditionsFragmentListener.class.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are missing only when the fragment was not built through newInstance. In that
        // case client and xmlSkin stay null and an error is logged.
        if (args != null) {
            client = (ClientObject) args.getSerializable("client");
            // The log line calls getName, so a null client in the arguments throws at this point.
            LogCp.d(LOG_TAG, "Client: " + client.getName());

            xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        }
        else {
            LogCp.e(LOG_TAG, "Entering Fragment without Arguments!");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onCreateDialog called!");

        Dialog conditionsFragmentDialog = new Dialog(getActivity());
        conditionsFragmentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.conditions_fragment, null, false);
        Drawable d = new ColorDrawable(Color.GRAY);
        // An alpha of 20 out of 255 leaves only a faint gray behind the dialog content.
        d.setAlpha(20);
        conditionsFragmentDialog.getWindow().setBackgroundDrawable(d);
        conditionsFragmentDialog.getWindow().setContentView(dialogView);

        // Set dialog dimensions
        WindowManager.LayoutParams LayoutParams = conditionsFragmentDialog.getWindow().getAttributes();
        // The window size comes from the conditions-specific dimension resources, and the window
        // is centered.
        LayoutParams.width = getResources().getDimensionPixelSize(R.dimen.conditions_fragment_popup_width);
        LayoutParams.height = getResources().getDimensionPixelSize(R.dimen.conditions_fragment_popup_height);
        LayoutParams.gravity = Gravity.CENTER;

        // Set Dialog properties
        conditionsFragmentDialog.setCanceledOnTouchOutside (true);
        conditionsFragmentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return conditionsFragmentDialog;
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.conditions_fragment, container, false);

        // The left tab starts in the selected state before styling is applied.
        fragmentView.findViewById(R.id.conditionTabLeft).setSelected(true);
        setCreditConditionsData(fragmentView);
        setXmlSkinStyles(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    // If the Activity is rotated or goes to background, it's state is saved in the Bundle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    @Override
    public void onClick(View buttonView) {
        switch (buttonView.getId()) {

        }
    }

    /**
     * An empty conditions text hides its whole value layout. An empty price-list or discount-list
     * name is shown as "-".
     */
    private void setCreditConditionsData(View view) {
        setAuthorizedRiskCreditValues(view);
        if (client.getConditionsText().isEmpty()) {
            view.findViewById(R.id.conditionsValueLayout).setVisibility(View.GONE);
        }
        else {
            ((TextView)view.findViewById(R.id.conditionsText)).setText(client.getConditionsText());
        }

        ((TextView)view.findViewById(R.id.priceListText)).setText(!client.getPriceList().getName().isEmpty() ? client.getPriceList().getName() : "-");
        ((TextView)view.findViewById(R.id.discountListText)).setText(!client.getDiscountListName().isEmpty() ? client.getDiscountListName() : "-");
    }

    private void setAuthorizedRiskCreditValues(View view) {
        //Manage Authorized and Available risks visibility
        String configuredRiskViewList = getContext().getSharedPreferences("clients_settings", Context.MODE_PRIVATE).getString("risk_view", "");
        // Example: "autorizado,total" splits into two entries and shows the authorized and total
        // layouts. An entry with a space, such as " disponible", matches no case because entries
        // are not trimmed.
        String[] riskViewList = configuredRiskViewList.split(",");

        // The preference is a comma separated list of autorizado, disponible and total
        if (!configuredRiskViewList.isEmpty()) {
            for (String riskView: riskViewList) {
                switch(riskView) {
                    case AUTHORIZED_RISK:
                        ((TextView)view.findViewById(R.id.authorizedRiskValue)).setText(client.getSymbolLeft() + AppUtils.toStringPrice(getContext(), client.getCurrentRisk()) + client.getSymbolRight());
                        // Each amount is shown as the left symbol, then the price formatted by
                        // AppUtils.toStringPrice, then the right symbol.
                        view.findViewById(R.id.authorizedRiskLayout).setVisibility(View.VISIBLE);
                        break;
                    case AVAILABLE_RISK:
                        ((TextView)view.findViewById(R.id.availableRiskValue)).setText(client.getSymbolLeft() + AppUtils.toStringPrice(getContext(), client.getAvailableCredit()) + client.getSymbolRight());
                        view.findViewById(R.id.availableRiskLayout).setVisibility(View.VISIBLE);
                        break;
                    case TOTAL_CREDIT:
                        ((TextView)view.findViewById(R.id.totalCreditValue)).setText(client.getSymbolLeft() + AppUtils.toStringPrice(getContext(), client.getTotalCredit()) + client.getSymbolRight());
                        view.findViewById(R.id.totalCreditLayout).setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        // Hide risc fields if preferences are empty
        else {
            // An empty preference hides the whole risk block. Layouts not named in a non-empty
            // preference keep the visibility they have in the layout file.
            view.findViewById(R.id.riskCreditLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Only the two tabs use the skin color, with client_main_color as fallback; text views are
     * always styled with client_main_color. The host activity must be a MyActivity.
     */
    private void setXmlSkinStyles(View container) {
        int colorResource;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            colorResource = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
        else {
            colorResource = getResources().getColor(R.color.client_main_color);
        }

        ((MyActivity) getActivity()).setTextViewStyles((ViewGroup) container, getResources().getColor(R.color.client_main_color));

        ((MyActivity) getActivity()).paintTabStyle(container.findViewById(R.id.conditionTabLeft), colorResource);
        ((MyActivity) getActivity()).paintTabStyle(container.findViewById(R.id.conditionTabRight), colorResource);
    }
}
