/*
 * Shows a list of SalesDataRow objects in a RecyclerView, one inflated sales_data_row layout per
 * item, with last-year, current and difference figures side by side. The constructor resolves the
 * row colors once, and the skin's module profile color can override two of them. onBindViewHolder
 * picks the first-column label from filterType, formats each figure with displayUnitFilter, shows
 * zero as "-", and hides columns as the commercial data configuration says. Row taps go from the
 * holder to the listener given to setOnItemClickListener.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.CommercialDataConfigurations;
import com.brasarex.library.model.CpMonth;
import com.brasarex.library.model.SalesDataRow;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class SalesDataAdapter extends RecyclerView.Adapter<SalesDataAdapter.SalesDataRowViewHolder> {

    private List<SalesDataRow> items;
    /**
     * Null until setOnItemClickListener is called, and onClick calls it with no check, so it must
     * be set before any row can be tapped.
     */
    private SalesDataAdapter.OnItemClickListener listener;
    MyActivity myActivity;
    XMLSkin xmlSkin;
    CommercialDataConfigurations commercialDataConfigurations;
    /**
     * filterType picks the first-column label: 1 quarter, 2 four-month, 3 day, and 0 or any other
     * value month. displayUnitFilter is passed unchanged to every SalesDataRow getter that takes a
     * unit.
     */
    private int filterType, displayUnitFilter;
    /**
     * Worked out once in the constructor: backgroundColor1 colors even positions, backgroundColor2
     * odd positions, and firstColumnTextColor is applied once to each holder's first column.
     */
    int backgroundColor1, backgroundColor2, firstColumnTextColor;

    public SalesDataAdapter(MyActivity myActivity, 
                            XMLSkin xmlSkin, 
                            CommercialDataConfigurations myCommercialDataConfigurations, 
                            List<SalesDataRow> items,
                            int filterType,
                            int displayUnitFilter) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.commercialDataConfigurations = myCommercialDataConfigurations;
        this.items = items;
        this.filterType = filterType;
        this.displayUnitFilter = displayUnitFilter;

        // Resource defaults come first, and the skin check below may replace two of them.
        backgroundColor1 = myActivity.getResources().getColor(R.color.sales_data_row_bg_color_1);
        backgroundColor2 = myActivity.getResources().getColor(R.color.sales_data_row_bg_color_2);
        firstColumnTextColor = myActivity.getResources().getColor(R.color.sales_data_row_first_column_color);

        // A non-empty module profile color replaces the odd-row background with that color at
        // alpha factor 0.1, and the first-column text with the full color. backgroundColor1 always
        // keeps its resource value, and getModuleProfileColor must not return null.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            backgroundColor2 = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), (float) 0.1);
            firstColumnTextColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }

    /**
     * Looks up its sixteen TextViews once when created, so binding a row only sets text and
     * visibility on fields it already holds.
     */
    public class SalesDataRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView firstColumn, visitasLy, facturacionLy, abonosLy, totalLy, visitas, facturacion,
                abonos, restas, sumas, total, objetivos, difTarget, difLy, difPerTarget, difPerLy;

        public SalesDataRowViewHolder(View itemView) {
            super(itemView);

            firstColumn = itemView.findViewById(R.id.firstColumnTextView);
            visitasLy = itemView.findViewById(R.id.visitasLyTextView);
            facturacionLy = itemView.findViewById(R.id.facturacionLyTextView);
            abonosLy = itemView.findViewById(R.id.abonosLyTextView);
            totalLy = itemView.findViewById(R.id.totalLyTextView);
            visitas = itemView.findViewById(R.id.visitasTextView);
            facturacion = itemView.findViewById(R.id.facturacionTextView);
            abonos = itemView.findViewById(R.id.abonosTextView);
            restas = itemView.findViewById(R.id.restasTextView);
            sumas = itemView.findViewById(R.id.sumasTextView);
            total = itemView.findViewById(R.id.totalTextView);
            objetivos = itemView.findViewById(R.id.objetivosTextView);
            difTarget = itemView.findViewById(R.id.difTargetTextView);
            difLy = itemView.findViewById(R.id.difLyTextView);
            difPerTarget = itemView.findViewById(R.id.difPerTargetTextView);
            difPerLy = itemView.findViewById(R.id.difPerLyTextView);

            itemView.setOnClickListener(this);
            // Runs once per holder, not once per bind, so it may only use values fixed in the
            // constructor. Per-row things like the alternating background are set in
            // onBindViewHolder.
            setStyleFromXmlSkin(this);
        }

        /**
         * The general text styling comes first and the first-column color after it, so the skin
         * color is the last one applied to that view.
         */
        private void setStyleFromXmlSkin(SalesDataAdapter.SalesDataRowViewHolder holder) {
            // apply text styles to the row views
            myActivity.setTextViewStyles((ViewGroup) holder.itemView,false);
            // set specific element styles from skin XML
            holder.firstColumn.setTextColor(firstColumnTextColor);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) comes back while the holder is being removed or the data changes
            // before the next layout. Returning early keeps items.get(-1) from being called.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(view, position, items.get(position));
        }
    }

    @Override
    public SalesDataRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sales_data_row, parent, false);
        return new SalesDataRowViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(SalesDataRowViewHolder holder, final int position) {

        // Even positions = bg_1, odd positions = bg_2
        if (position % 2 == 0) {
            // Set on every bind because holders are recycled. A holder reused from position 3 to
            // position 4 must switch from backgroundColor2 to backgroundColor1.
            holder.itemView.setBackgroundColor(backgroundColor1);
        } else {
            holder.itemView.setBackgroundColor(backgroundColor2);
        }

        SalesDataRow salesDataRow = items.get(position);

        // first column (month/quarter/four-month/day)
        String firstColumnValue;
        // Trace: filterType 2 calls getStringFourMonth, and a value such as 5 matches no case and
        // falls to the month label taken from getMonth.
        switch (filterType) {
            case 1:
                firstColumnValue = salesDataRow.getStringQuarter(myActivity);
                break;
            case 2:
                firstColumnValue = salesDataRow.getStringFourMonth(myActivity);
                break;
            case 3:
                firstColumnValue = salesDataRow.getStringDay(myActivity);
                break;
            case 0:
            default:
                firstColumnValue = CpMonth.getStringMonth(salesDataRow.getMonth(), myActivity);
                break;
        }

        holder.firstColumn.setText(firstColumnValue);

        // "Last Year" (LY) TextViews
        holder.visitasLy.setText(salesDataRow.getVisitasLy() == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getVisitasLy()));
        // Each getter is called twice, once for the zero test and once for formatting. An exact
        // zero shows "-", and any other value is rounded by AppUtils.toStringNumberRounded.
        holder.facturacionLy.setText(salesDataRow.getFacturacionLy(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getFacturacionLy(displayUnitFilter)));
        holder.abonosLy.setText(salesDataRow.getAbonosLy(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getAbonosLy(displayUnitFilter)));
        holder.totalLy.setText(salesDataRow.getTotalLy(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getTotalLy(displayUnitFilter)));

        // "Actual" TextViews
        holder.visitas.setText(salesDataRow.getVisitas() == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getVisitas()));
        holder.facturacion.setText(salesDataRow.getFacturacion(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getFacturacion(displayUnitFilter)));
        holder.abonos.setText(salesDataRow.getAbonos(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getAbonos(displayUnitFilter)));
        holder.restas.setText(salesDataRow.getRestas(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getRestas(displayUnitFilter)));
        holder.sumas.setText(salesDataRow.getSumas(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getSumas(displayUnitFilter)));
        holder.total.setText(salesDataRow.getTotal(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getTotal(displayUnitFilter)));
        holder.objetivos.setText(salesDataRow.getObjetivos(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getObjetivos(displayUnitFilter)));

        // "Differences" TextViews
        holder.difTarget.setText(salesDataRow.getDifTarget(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getDifTarget(displayUnitFilter)));
        holder.difLy.setText(salesDataRow.getDifLy(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getDifLy(displayUnitFilter)));
        // The "%" suffix goes only on non-zero values, so a zero percentage shows a bare "-".
        holder.difPerTarget.setText(salesDataRow.getDifPerTarget(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getDifPerTarget(displayUnitFilter)) + "%");
        holder.difPerLy.setText(salesDataRow.getDifPerLy(displayUnitFilter) == 0 ? "-" : AppUtils.toStringNumberRounded(myActivity, salesDataRow.getDifPerLy(displayUnitFilter)) + "%");
        
        // visibility from the configured hidden fields
        holder.visitasLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_num_tasks_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.facturacionLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_billing_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.abonosLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_credit_notes_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.totalLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_total_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.visitas.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_num_tasks", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.facturacion.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_billing", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.abonos.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_credit_notes", "hiddenView") ? View.GONE : View.VISIBLE);
        // restas and sumas check the same key, so they are always hidden or shown together.
        holder.restas.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_sum", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.sumas.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_sum", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.total.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_total", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.objetivos.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target", "hiddenView") ? View.GONE : View.VISIBLE);
        // difTarget checks the same key as objetivos, so the target column and its difference hide
        // together.
        holder.difTarget.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_target", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difPerTarget.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_per_target", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difPerLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_per_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        
        // Special cases for day filtering
        if (filterType == 3) {
            holder.objetivos.setVisibility(View.GONE);
            holder.difTarget.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called and items.get is never
        // reached.
        return items == null ? 0 : items.size();
    }

    /**
     * itemView is the tapped row view, since the click listener is set on the whole row. position
     * is the current adapter position, and salesDataRow is the item at that position.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, SalesDataRow salesDataRow);
    }

    public void setOnItemClickListener(OnItemClickListener myListener) {
        this.listener = myListener;
    }

    /**
     * Only stores the value, with no notify call. The caller must trigger a rebind, such as
     * notifyDataSetChanged, for visible rows to show the new labels.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Same as setFilterType: figures already on screen keep the old unit until their rows are
     * bound again.
     */
    public void setDisplayUnitFilter(int displayUnitFilter) {
        this.displayUnitFilter = displayUnitFilter;
    }
}
