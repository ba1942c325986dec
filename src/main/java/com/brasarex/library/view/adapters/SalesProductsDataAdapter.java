/*
 * Shows a list of SalesDataRow entries in a RecyclerView as header, data and footer rows, choosing
 * the layout and holder from each item's row type. Colors are resolved once in the constructor
 * from app resources, and a non-empty module profile color in the skin overrides three of them.
 * Each view holder applies its styling once, when it is created. On every bind, numbers are
 * formatted through AppUtils in the unit picked by displayUnitFilter, zero is shown as a dash, and
 * each column's visibility comes from the CommercialDataConfigurations hidden-field settings.
 * Clicks on data rows go to the listener set with setOnItemClickListener.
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
import com.brasarex.library.model.SalesDataRow;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class SalesProductsDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resource colors, for shared TextView styling and as the context for number
     * formatting on every bind.
     */
    MyActivity myActivity;
    /**
     * Read only in the constructor, to decide whether the module profile color replaces the
     * resource colors.
     */
    XMLSkin xmlSkin;
    /**
     * Consulted on every bind of data and footer rows to decide which columns are hidden.
     */
    CommercialDataConfigurations commercialDataConfigurations;

    private OnItemClickListener listener;

    /**
     * The caller's list is kept by reference, with no copy, so its order and size drive positions,
     * view types and the item count directly.
     */
    private List<SalesDataRow> items;

    /**
     * Stripe colors for data rows: backgroundColor1 for even positions, backgroundColor2 for odd
     * ones.
     */
    int backgroundColor1;
    int backgroundColor2;
    /**
     * Background for the header row layout and the whole footer row.
     */
    int headerFooterBackgroundColor;
    /**
     * Text color of the first column of data rows only.
     */
    int firstColumnTextColor;
    private int filterType;
    /**
     * Passed to every getter that takes a unit argument, so it selects the unit of all amounts
     * shown except the visit counts.
     */
    private int displayUnitFilter;

    // Constructor
    public SalesProductsDataAdapter(MyActivity myActivity, XMLSkin xmlSkin, CommercialDataConfigurations commercialDataConfigurations, List<SalesDataRow> items, int filterType, int displayUnitFilter) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.commercialDataConfigurations = commercialDataConfigurations;
        this.items = items;
        this.filterType = filterType;
        this.displayUnitFilter = displayUnitFilter;
        // Resource colors are the defaults; the skin check below may replace backgroundColor2,
        // headerFooterBackgroundColor and firstColumnTextColor, but backgroundColor1 always stays
        // the resource color.
        this.backgroundColor1 = myActivity.getResources().getColor(R.color.sales_data_row_bg_color_1);
        this.backgroundColor2 = myActivity.getResources().getColor(R.color.sales_data_row_bg_color_2);
        this.headerFooterBackgroundColor = myActivity.getResources().getColor(R.color.sales_data_header_footer_color);
        this.firstColumnTextColor = myActivity.getResources().getColor(R.color.sales_data_row_first_column_color);
        // With a profile color set, odd data rows get that color at a 0.1 alpha factor, while the
        // header, footer and first column text get it at full strength, so stripes stay lighter
        // than the header and footer.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            this.backgroundColor2 = AppUtils.getColorWithAlphaFactor(xmlSkin.getModuleProfileColor(), 0.1f);
            this.headerFooterBackgroundColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            this.firstColumnTextColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
    }

    // Inner class for the item rows
    public class SalesDataRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView firstColumn;
        private TextView visitasLy;
        private TextView facturacionLy;
        private TextView abonosLy;
        private TextView totalLy;
        private TextView visitas;
        private TextView facturacion;
        private TextView abonos;
        private TextView restas;
        private TextView sumas;
        private TextView total;
        private TextView objetivos;
        private TextView difTarget;
        private TextView difLy;
        private TextView difPerTarget;
        private TextView difPerLy;


        public SalesDataRowViewHolder(View view) {
            super(view);
            // Only this holder registers itself as the click handler, so of the three row kinds
            // only data rows produce onItemClick calls.
            view.setOnClickListener(this);

            firstColumn = view.findViewById(R.id.firstColumnTextView);
            visitasLy = view.findViewById(R.id.visitasLyTextView);
            facturacionLy = view.findViewById(R.id.facturacionLyTextView);
            abonosLy = view.findViewById(R.id.abonosLyTextView);
            totalLy = view.findViewById(R.id.totalLyTextView);
            visitas = view.findViewById(R.id.visitasTextView);
            facturacion = view.findViewById(R.id.facturacionTextView);
            abonos = view.findViewById(R.id.abonosTextView);
            restas = view.findViewById(R.id.restasTextView);
            sumas = view.findViewById(R.id.sumasTextView);
            total = view.findViewById(R.id.totalTextView);
            objetivos = view.findViewById(R.id.objetivosTextView);
            difTarget = view.findViewById(R.id.difTargetTextView);
            difLy = view.findViewById(R.id.difLyTextView);
            difPerTarget = view.findViewById(R.id.difPerTargetTextView);
            difPerLy = view.findViewById(R.id.difPerLyTextView);

            // Styling runs once per holder creation, not per bind, so a recycled holder keeps
            // these colors.
            setStyleFromXmlSkin(this);
        }


        /**
         * Shared styling is applied first and the first-column color afterwards, so if the shared
         * styling also sets that TextView's color, this color wins.
         */
        private void setStyleFromXmlSkin(SalesDataRowViewHolder holder) {
            myActivity.setTextViewStyles((ViewGroup) holder.itemView, false);
            // To set different color for the first column text
            holder.firstColumn.setTextColor(firstColumnTextColor);
        }

        @Override
        public void onClick(View v) {
            // Reports the clicked view, its current adapter position and the item at that
            // position, looked up in the live list at click time rather than the one bound
            // earlier.
            listener.onItemClick(v, getAdapterPosition(), items.get(getAdapterPosition()));
        }
    }


    // Inner class for the header row
    public class SalesDataHeaderRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private ViewGroup headerRowLayout;


        public SalesDataHeaderRowViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.nameTextView);
            headerRowLayout = view.findViewById(R.id.headerRowLayout);

            setStyleFromXmlSkin(this);
        }


        private void setStyleFromXmlSkin(SalesDataHeaderRowViewHolder holder) {
            myActivity.setTextViewStyles((ViewGroup) holder.itemView, false);
            // To set different color for the header layout
            holder.headerRowLayout.setBackgroundColor(headerFooterBackgroundColor);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition(), items.get(getAdapterPosition()));
        }
    }



    // Inner class for the footer row
    public class SalesDataFooterRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView visitasLy;
        private TextView facturacionLy;
        private TextView abonosLy;
        private TextView totalLy;
        private TextView visitas;
        private TextView facturacion;
        private TextView abonos;
        private TextView restas;
        private TextView sumas;
        private TextView total;
        private TextView objetivos;
        private TextView difTarget;
        private TextView difLy;
        private TextView difPerTarget;
        private TextView difPerLy;


        public SalesDataFooterRowViewHolder(View view) {
            super(view);

            visitasLy = view.findViewById(R.id.visitasLyTextView);
            facturacionLy = view.findViewById(R.id.facturacionLyTextView);
            abonosLy = view.findViewById(R.id.abonosLyTextView);
            totalLy = view.findViewById(R.id.totalLyTextView);
            visitas = view.findViewById(R.id.visitasTextView);
            facturacion = view.findViewById(R.id.facturacionTextView);
            abonos = view.findViewById(R.id.abonosTextView);
            restas = view.findViewById(R.id.restasTextView);
            sumas = view.findViewById(R.id.sumasTextView);
            total = view.findViewById(R.id.totalTextView);
            objetivos = view.findViewById(R.id.objetivosTextView);
            difTarget = view.findViewById(R.id.difTargetTextView);
            difLy = view.findViewById(R.id.difLyTextView);
            difPerTarget = view.findViewById(R.id.difPerTargetTextView);
            difPerLy = view.findViewById(R.id.difPerLyTextView);

            setStyleFromXmlSkin(this);
        }


        private void setStyleFromXmlSkin(SalesDataFooterRowViewHolder holder) {
            myActivity.setTextViewStyles((ViewGroup) holder.itemView, false);
            // To set different color layout
            holder.itemView.setBackgroundColor(headerFooterBackgroundColor);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition(), items.get(getAdapterPosition()));
        }
    }



    @Override
    public int getItemViewType(int position) {
        SalesDataRow item = items.get(position);
        return item.getRowType();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // 1 = header row, 2 = footer row
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sales_data_header_row, parent, false);
            return new SalesDataHeaderRowViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sales_data_footer, parent, false);
            return new SalesDataFooterRowViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sales_data_row, parent, false);
            return new SalesDataRowViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SalesDataRow item = items.get(position);
        // Calls getItemViewType again, so the type always comes from the item now at this
        // position.
        int viewType = getItemViewType(position);

        if (viewType == 1) {
            bindHeaderRowData((SalesDataHeaderRowViewHolder) holder, item);
        } else if (viewType == 2) {
            bindFooterRowData((SalesDataFooterRowViewHolder) holder, item);
        } else {
            bindNormalRowData((SalesDataRowViewHolder) holder, position, item);
        }
    }


    /**
     * Sets text and visibility on every column each time, because a recycled holder still carries
     * the values and visibility of the row it showed before.
     */
    private void bindNormalRowData(SalesDataRowViewHolder holder, int position, SalesDataRow item) {
        // To set alternative colors
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(backgroundColor1);
        } else {
            holder.itemView.setBackgroundColor(backgroundColor2);
        }
        holder.firstColumn.setText(item.getName());
        // Each figure is shown as '-' when its value is exactly 0, otherwise as AppUtils' rounded
        // string; the getter runs twice, once for the test and once for the text. Visit counts
        // take no unit argument; the amounts below use displayUnitFilter.
        holder.visitasLy.setText((item.getVisitasLy() != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getVisitasLy()) : "-");
        holder.facturacionLy.setText((item.getFacturacionLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getFacturacionLy(displayUnitFilter)) : "-");
        holder.abonosLy.setText((item.getAbonosLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getAbonosLy(displayUnitFilter)) : "-");
        holder.totalLy.setText((item.getTotalLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getTotalLy(displayUnitFilter)) : "-");
        holder.visitas.setText((item.getVisitas() != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getVisitas()) : "-");
        holder.facturacion.setText((item.getFacturacion(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getFacturacion(displayUnitFilter)) : "-");
        holder.abonos.setText((item.getAbonos(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getAbonos(displayUnitFilter)) : "-");
        holder.restas.setText((item.getRestas(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getRestas(displayUnitFilter)) : "-");
        holder.sumas.setText((item.getSumas(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getSumas(displayUnitFilter)) : "-");
        holder.total.setText((item.getTotal(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getTotal(displayUnitFilter)) : "-");
        holder.objetivos.setText((item.getObjetivos(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getObjetivos(displayUnitFilter)) : "-");
        holder.difTarget.setText((item.getDifTarget(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getDifTarget(displayUnitFilter)) : "-");
        holder.difLy.setText((item.getDifLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getDifLy(displayUnitFilter)) : "-");
        // Only the two percentage columns, difPerTarget and difPerLy, get a '%' suffix after the
        // rounded number; a zero percentage still shows a bare '-'.
        holder.difPerTarget.setText((item.getDifPerTarget(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getDifPerTarget(displayUnitFilter)) + "%" : "-");
        holder.difPerLy.setText((item.getDifPerLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getDifPerLy(displayUnitFilter)) + "%" : "-");


        // Visibility is set both ways on each bind, GONE when hidden and VISIBLE otherwise, so a
        // column hidden in one bind is restored in the next if the setting changes. Some fields
        // pass a plain key to the two-argument isFieldHidden; others pass the first and second
        // parts of a CommercialDataConfigurations constant to the three-argument form.
        holder.visitasLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_num_tasks_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.facturacionLy.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION_LY.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION_LY.second) ? View.GONE : View.VISIBLE);
        holder.abonosLy.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_ABONOS_LY.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_ABONOS_LY.second) ? View.GONE : View.VISIBLE);
        holder.totalLy.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_TOTAL_LY.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_TOTAL_LY.second) ? View.GONE : View.VISIBLE);
        holder.visitas.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_num_tasks", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.facturacion.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION.second) ? View.GONE : View.VISIBLE);
        holder.abonos.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_ABONOS.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_ABONOS.second) ? View.GONE : View.VISIBLE);
        holder.restas.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_RESTAS.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_RESTAS.second) ? View.GONE : View.VISIBLE);
        holder.sumas.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_SUMAS.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_SUMAS.second) ? View.GONE : View.VISIBLE);
        holder.total.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_TOTAL.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_TOTAL.second) ? View.GONE : View.VISIBLE);
        // objetivos and difTarget check the same key, so hiding that key hides both columns
        // together.
        holder.objetivos.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_target", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difTarget.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_target", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difPerTarget.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_per_target", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difPerLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_per_ly", "hiddenView") ? View.GONE : View.VISIBLE);
    }


    /**
     * Only the name is bound; the header's background and styling were set when its holder was
     * created.
     */
    private void bindHeaderRowData(SalesDataHeaderRowViewHolder holder, SalesDataRow item) {
        holder.name.setText(item.getName());
    }


    /**
     * Uses the same formatting and visibility rules as bindNormalRowData, so a column hidden in
     * data rows is hidden in the footer too and the columns stay aligned.
     */
    private void bindFooterRowData(SalesDataFooterRowViewHolder holder, SalesDataRow item) {
        holder.visitasLy.setText((item.getVisitasLy() != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getVisitasLy()) : "-");
        holder.facturacionLy.setText((item.getFacturacionLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getFacturacionLy(displayUnitFilter)) : "-");
        holder.abonosLy.setText((item.getAbonosLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getAbonosLy(displayUnitFilter)) : "-");
        holder.totalLy.setText((item.getTotalLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getTotalLy(displayUnitFilter)) : "-");
        holder.visitas.setText((item.getVisitas() != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getVisitas()) : "-");
        holder.facturacion.setText((item.getFacturacion(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getFacturacion(displayUnitFilter)) : "-");
        holder.abonos.setText((item.getAbonos(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getAbonos(displayUnitFilter)) : "-");
        holder.restas.setText((item.getRestas(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getRestas(displayUnitFilter)) : "-");
        holder.sumas.setText((item.getSumas(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getSumas(displayUnitFilter)) : "-");
        holder.total.setText((item.getTotal(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getTotal(displayUnitFilter)) : "-");
        holder.objetivos.setText((item.getObjetivos(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getObjetivos(displayUnitFilter)) : "-");
        holder.difTarget.setText((item.getDifTarget(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getDifTarget(displayUnitFilter)) : "-");
        holder.difLy.setText((item.getDifLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getDifLy(displayUnitFilter)) : "-");
        holder.difPerTarget.setText((item.getDifPerTarget(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getDifPerTarget(displayUnitFilter)) + "%" : "-");
        holder.difPerLy.setText((item.getDifPerLy(displayUnitFilter) != 0) ? AppUtils.toStringNumberRounded(myActivity, item.getDifPerLy(displayUnitFilter)) + "%" : "-");

        // The visibility keys here must match those in bindNormalRowData one for one, or footer
        // cells would fall out of line with the data columns.
        holder.visitasLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_num_tasks_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.facturacionLy.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION_LY.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION_LY.second) ? View.GONE : View.VISIBLE);
        holder.abonosLy.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_ABONOS_LY.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_ABONOS_LY.second) ? View.GONE : View.VISIBLE);
        holder.totalLy.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_TOTAL_LY.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_TOTAL_LY.second) ? View.GONE : View.VISIBLE);
        holder.visitas.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_num_tasks", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.facturacion.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_FACTURACION.second) ? View.GONE : View.VISIBLE);
        holder.abonos.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_ABONOS.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_ABONOS.second) ? View.GONE : View.VISIBLE);
        holder.restas.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_RESTAS.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_RESTAS.second) ? View.GONE : View.VISIBLE);
        holder.sumas.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_SUMAS.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_SUMAS.second) ? View.GONE : View.VISIBLE);
        holder.total.setVisibility(commercialDataConfigurations.isFieldHidden(CommercialDataConfigurations.SALES_PRODUCTS_TOTAL.first, "hiddenView", CommercialDataConfigurations.SALES_PRODUCTS_TOTAL.second) ? View.GONE : View.VISIBLE);
        holder.objetivos.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_target", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difTarget.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_target", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_ly", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difPerTarget.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_per_target", "hiddenView") ? View.GONE : View.VISIBLE);
        holder.difPerLy.setVisibility(commercialDataConfigurations.isFieldHidden("dashboard_app_sales_products_per_ly", "hiddenView") ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows nothing and never asks for a view
        // type or bind with a position.
        if (items == null) {
            return 0;
        }
        return items.size();
    }


    /**
     * Receives the clicked row's view, its adapter position and the SalesDataRow at that position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, SalesDataRow salesDataRow);
    }

    /**
     * Replaces any earlier listener; data row clicks go to whatever listener is set when the click
     * happens.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Only rows bound after this call use the new unit; rows already on screen keep their text
     * until the adapter rebinds them, since nothing here notifies the RecyclerView.
     */
    public void setDisplayUnitFilter(int displayUnitFilter) {
        this.displayUnitFilter = displayUnitFilter;
    }
}
