/*
 * Binds each OrderFamily in the list to an expandable row that shows the family name, a price text
 * and a nested vertical list of the family's lines. Each bind builds a fresh
 * ProjectOrderDetailLineAdapter and LockableScrollLinearLayoutManager for the nested RecyclerView,
 * then collapses or expands it by setting its height from the family's expanded flag. Tapping a
 * row flips that flag and rebinds the row, and tapping the view icon passes the family to the
 * listener. Icons are tinted with the skin's profile color once, when each holder is created.
 */
package com.brasarex.library.view.adapters;

import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OrderFamily;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.view.LockableScrollLinearLayoutManager;

import java.util.List;

public class ProjectOrderDetailAdapter extends RecyclerView.Adapter<ProjectOrderDetailAdapter.ViewHolder> {

    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    private List<OrderFamily> families;
    private ProjectOrderDetailAdapterListener listener;

    /**
     * Read only in onBindViewHolder. The two symbols are placed around the formatted family total,
     * as symbolLeft + amount + symbolRight.
     */
    private final int acceptanceId;
    private final String symbolRight;
    private final String symbolLeft;

    public ProjectOrderDetailAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<OrderFamily> families,
                                     ProjectOrderDetailAdapterListener listener, int acceptanceId,
                                     String symbolRight, String symbolLeft) {
        super();
        this.myActivity= myActivity;
        this.xmlSkin = xmlSkin;
        this.families = families;
        this.listener = listener;
        this.acceptanceId = acceptanceId;
        this.symbolRight = symbolRight;
        this.symbolLeft = symbolLeft;
    }

    @Override
    public ProjectOrderDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_order_detail_row, parent, false);
        return new ProjectOrderDetailAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProjectOrderDetailAdapter.ViewHolder holder, int position) {
        OrderFamily family = families.get(position);
        holder.name.setText(family.getFamilyName());
        // The pending-calculation text replaces the price only when three things hold:
        // acceptanceId is 3 or 0, getTotal() is exactly zero, and the family has a bundle. A
        // family with a zero total but no bundle, or one with any other acceptanceId, shows the
        // formatted getFamilyTotal() instead.
        if ((acceptanceId == 3 || acceptanceId == 0) && family.getTotal().doubleValue() == 0.0 && family.hasBundle()) {
            holder.price.setTextSize(myActivity.getResources().getDimension(R.dimen.text_font_very_small));
            holder.price.setText(myActivity.getResources().getString(R.string.project_order_calculation_pending));
        } else {
            // Both branches set the text size because holders are recycled, and a row would
            // otherwise keep the smaller size from a pending family it showed earlier.
            holder.price.setTextSize(myActivity.getResources().getDimension(R.dimen.text_font_small));
            holder.price.setText(symbolLeft + AppUtils.toStringPrice(myActivity, family.getFamilyTotal()) + symbolRight);
        }
        // A new line adapter and layout manager are created on every bind, so the nested list
        // shows this family's lines even when the holder last showed another family.
        ProjectOrderDetailLineAdapter projectOrderDetailLineAdapter = new ProjectOrderDetailLineAdapter(myActivity, xmlSkin, family.getLines());
        LockableScrollLinearLayoutManager layoutManager = new LockableScrollLinearLayoutManager(myActivity, LockableScrollLinearLayoutManager.VERTICAL, false);
        holder.recyclerViewLines.setLayoutManager(layoutManager);
        holder.recyclerViewLines.setAdapter(projectOrderDetailLineAdapter);

        // Families without lines hide the arrow, but the row itself stays clickable.
        holder.arrow.setVisibility(family.getLines().isEmpty() ? View.GONE : View.VISIBLE);
        // Height 0 hides the nested list while it stays attached, and WRAP_CONTENT lets it grow to
        // fit all of its lines. The arrow's selected state follows the same flag.
        if(family.isExpanded()) {
            holder.recyclerViewLines.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            holder.recyclerViewLines.getLayoutParams().height = 0;
        }
        holder.arrow.setSelected(family.isExpanded());

        // The expanded flag lives on the OrderFamily, so it survives view recycling.
        // beginDelayedTransition animates the height change that the rebind triggered by
        // notifyItemChanged applies, using the position captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            family.setExpanded(!family.isExpanded());
            TransitionManager.beginDelayedTransition(holder.recyclerViewLines);
            notifyItemChanged(position);
        });

        // Visibility is reset on every bind because a recycled holder may come from a family with
        // a different sellable flag.
        holder.view.setOnClickListener(v -> listener.showFamilySellablePopup(family));
        holder.view.setVisibility(family.getFamilySellable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return families != null ? families.size() : 0;
    }

    /**
     * An inner class rather than a static one, so its constructor can read myActivity and xmlSkin
     * while styling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView price;
        public ImageView arrow;
        public ImageView productImageView;
        public ImageView view;
        public RecyclerView recyclerViewLines;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            price = (TextView) v.findViewById(R.id.price);
            arrow = (ImageView) v.findViewById(R.id.arrow);
            view = (ImageView) v.findViewById(R.id.view);
            recyclerViewLines = (RecyclerView) v.findViewById(R.id.recyclerViewLines);
            setStyleFromXmlSkin(this);
        }

        /**
         * The profile color falls back to strong_cyan when the skin's color string is empty. The
         * arrow gets a state-list drawable built from the selected and unselected closure icons,
         * which are tinted beforehand, and the result is tinted again. arrow.setSelected in
         * onBindViewHolder then picks between the two icons.
         */
        private void setStyleFromXmlSkin(ProjectOrderDetailAdapter.ViewHolder viewHolder) {
            myActivity.setProfileBoldFontFamily(viewHolder.name, "fonts/sf-ui-display-bold-webfont.ttf");
            myActivity.setProfileBoldFontFamily(viewHolder.price, "fonts/sf-ui-display-bold-webfont.ttf");
            int profileColor = myActivity.getResources().getColor(R.color.strong_cyan);
            if (!xmlSkin.getModuleProfileColor().isEmpty()) {
                profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            }
            myActivity.paintIcon(view.getDrawable(), profileColor);
            myActivity.paintIcon(myActivity.getResources().getDrawable(R.drawable.ic_project_order_closure), profileColor);
            myActivity.paintIcon(myActivity.getResources().getDrawable(R.drawable.ic_project_order_closure_selected), profileColor);
            arrow.setImageDrawable(myActivity.setStateListDrawable(myActivity.getResources().getDrawable(R.drawable.ic_project_order_closure_selected),
                            myActivity.getResources().getDrawable(R.drawable.ic_project_order_closure)));
            myActivity.paintIcon(arrow.getDrawable(), profileColor);
        }
    }

    public interface ProjectOrderDetailAdapterListener {
        void showFamilySellablePopup(OrderFamily family);
    }
}
