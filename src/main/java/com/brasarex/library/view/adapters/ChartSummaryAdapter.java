/*
 * Shows one table row per ChartSummaryData entry, each holding a year, counts and five money
 * amounts, for a RecyclerView. The constructor settles the row colors once: resource defaults,
 * overridden by the skin's module profile color when it has one. The view holder applies those
 * colors when each row view is created, so later binds never recolor it. Each bind formats every
 * amount for the current display unit and shows or hides each column from ModuleConfigurations.
 * setDisplayUnit changes the unit used by later binds.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.ChartSummaryData;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

/**
 * Inner (non-static) holder class, so each holder reads this adapter's color fields and activity.
 */
public class ChartSummaryAdapter extends RecyclerView.Adapter<ChartSummaryAdapter.ChartSummaryAdapterViewHolder> {

    private List<ChartSummaryData> items;
    private MyActivity myActivity;
    private int backgroundColor;
    private int backgroundColorAlpha;
    private int nameTextColor;
    /**
     * Unit code passed to every ChartSummaryData getter and symbol lookup during binding.
     */
    private int displayUnit;
    ModuleConfigurations moduleConfigurations;

    public ChartSummaryAdapter(MyActivity activity, XMLSkin xmlSkin, ModuleConfigurations moduleConfigurations, List<ChartSummaryData> items, int displayUnit) {
        myActivity = activity;
        this.moduleConfigurations = moduleConfigurations;
        this.items = items;
        //my color by default
        this.backgroundColor = myActivity.getResources().getColor(R.color.strong_cyan);
        this.backgroundColorAlpha = myActivity.getResources().getColor(R.color.strong_cyan_alpha10);
        this.nameTextColor = myActivity.getResources().getColor(R.color.white);
        this.displayUnit = displayUnit;
        // A non-empty skin color replaces both backgrounds: the solid one as is, and the light one
        // with alpha factor 0.1 applied to the same color.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            this.backgroundColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            this.backgroundColorAlpha = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.1f);
        }
    }


    @Override
    public ChartSummaryAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_summary_adapter_row, parent, false);
        return new ChartSummaryAdapterViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final ChartSummaryAdapterViewHolder holder, int position) {
        // Position must be within the list; when items is null, getItemCount returns 0, so this is
        // not reached.
        ChartSummaryData data = items.get(position);
        holder.year.setText(String.valueOf(data.getYear()));
        holder.totalOrders.setText(String.valueOf(data.getTotalOrders()));
        holder.totalPayments.setText(String.valueOf(data.getTotalPayments()));

        //billed amount
        String billedAmount = data.getOrderInvoicing(displayUnit) != 0 ? data.getSymbolLeft(displayUnit) +
                AppUtils.toStringNumber(myActivity, data.getOrderInvoicing(displayUnit)) +
                data.getSymbolRight(displayUnit, CommercialDataConfigurations.getItemsDisplayUnit(myActivity))
                : "-";
        holder.orderInvoicing.setText(billedAmount);


        //payments amount
        String paymentsAmount = data.getPayments(displayUnit) != 0 ? data.getSymbolLeft(displayUnit) +
                AppUtils.toStringNumber(myActivity, data.getPayments(displayUnit)) +
                data.getSymbolRight(displayUnit, CommercialDataConfigurations.getItemsDisplayUnit(myActivity))
                : "-";
        holder.payments.setText(paymentsAmount);

        //Total billed
        String billedMinusPayments = data.getTotalInvoicing(displayUnit) != 0 ? data.getSymbolLeft(displayUnit) +
                AppUtils.toStringNumber(myActivity, data.getTotalInvoicing(displayUnit)) +
                data.getSymbolRight(displayUnit, CommercialDataConfigurations.getItemsDisplayUnit(myActivity))
                : "-";
        holder.totalInvoicing.setText(billedMinusPayments);


        //Average amount
        String averageAmount = data.getAverage(displayUnit) != 0 ? data.getSymbolLeft(displayUnit) +
                AppUtils.toStringNumber(myActivity, data.getAverage(displayUnit)) +
                data.getSymbolRight(displayUnit, CommercialDataConfigurations.getItemsDisplayUnit(myActivity))
                : "-";
        holder.average.setText(averageAmount);

        //Accumulated amount
        String accumulated = data.getAccumulated(displayUnit) != 0 ? data.getSymbolLeft(displayUnit) +
                AppUtils.toStringNumber(myActivity, data.getAccumulated(displayUnit)) +
                data.getSymbolRight(displayUnit, CommercialDataConfigurations.getItemsDisplayUnit(myActivity))
                : "-";
        holder.accumulated.setText(accumulated);

        // Visibility is set on every bind, not once, because recycled rows must reset it. Each
        // column asks isFieldHidden with its key pair and "hiddenView", and becomes GONE when that
        // returns true. The year column has no such check and is always shown.
        holder.totalOrders.setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_ORDERS.first, "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_ORDERS.second) ? View.GONE : View.VISIBLE);
        // totalPayments is governed by the TOTAL_CREDIT_NOTES key.
        holder.totalPayments.setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_CREDIT_NOTES.first, "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_TOTAL_CREDIT_NOTES.second) ? View.GONE : View.VISIBLE);
        holder.orderInvoicing.setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ORDERS.first, "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ORDERS.second) ? View.GONE : View.VISIBLE);
        // payments is governed by the CREDIT_NOTES key.
        holder.payments.setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_CREDIT_NOTES.first, "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_CREDIT_NOTES.second)? View.GONE : View.VISIBLE);
        holder.totalInvoicing.setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_TOTAL.first, "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_TOTAL.second) ? View.GONE : View.VISIBLE);
        holder.average.setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_AVERAGE_ORDER.first, "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_AVERAGE_ORDER.second) ? View.GONE : View.VISIBLE);
        holder.accumulated.setVisibility(moduleConfigurations.isFieldHidden(ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ACCUMULATED.first, "hiddenView", ModuleConfigurations.DASHBOARD_SUMMARY_YEARS_TABLE_BILLING_ACCUMULATED.second)? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return items != null ? items.size() : 0;
    }

    /**
     * Only stores the unit and does not notify the adapter, so rows already bound keep their old
     * text until the caller triggers a rebind.
     */
    public void setDisplayUnit(int displayUnit) {
        this.displayUnit = displayUnit;
    }

    public class ChartSummaryAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView year;
        private TextView totalOrders;
        private TextView totalPayments;
        private TextView orderInvoicing;
        private TextView payments;
        private TextView totalInvoicing;
        private TextView average;
        private TextView accumulated;

        public ChartSummaryAdapterViewHolder(View itemView) {
            super(itemView);
            this.year = (TextView) itemView.findViewById(R.id.year);
            this.totalOrders = (TextView) itemView.findViewById(R.id.totalOrders);
            this.totalPayments = (TextView) itemView.findViewById(R.id.totalPayments);
            this.orderInvoicing = (TextView) itemView.findViewById(R.id.orderInvoicing);
            this.payments = (TextView) itemView.findViewById(R.id.payments);
            this.totalInvoicing = (TextView) itemView.findViewById(R.id.totalInvoicing);
            this.average = (TextView) itemView.findViewById(R.id.average);
            this.accumulated = (TextView) itemView.findViewById(R.id.accumulated);
            // Styling runs once per holder at creation; binding only changes texts and visibility.
            setStyleFromXmlSkin(this);
        }

        private void setStyleFromXmlSkin(ChartSummaryAdapterViewHolder holder) {
            // The general text styling runs first, so the specific colors below are applied after
            // it.
            myActivity.setTextViewStyles((ViewGroup) holder.itemView, false);
            //set year
            holder.year.setBackgroundColor(backgroundColor);
            holder.year.setTextColor(nameTextColor);
            // The light background marks the payments, average and totalPayments cells; the other
            // amount cells keep their styled background.
            holder.payments.setBackgroundColor(backgroundColorAlpha);
            holder.average.setBackgroundColor(backgroundColorAlpha);
            holder.totalPayments.setBackgroundColor(backgroundColorAlpha);
        }

    }
}
