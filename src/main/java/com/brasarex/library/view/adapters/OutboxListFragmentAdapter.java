/*
 * Binds a list of OutboxItem objects to RecyclerView rows inflated from a single layout, in one of
 * two modes fixed at construction. In the default mode a row shows the item's description and a
 * delete button. In the tracking mode it shows a click count and, for items with type id 6, a
 * stats button. Delete taps go through the ViewHolder to the OnItemClickListener set with
 * setOnItemClickListener, while stats taps go to the OutboxListFragmentAdapterListener given to
 * the constructor. The adapter reads the caller's list directly, and remove edits that same list
 * before notifying the RecyclerView.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OutboxItem;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

public class OutboxListFragmentAdapter extends RecyclerView.Adapter<OutboxListFragmentAdapter.ViewHolder> {

    /**
     * onBindViewHolder compares the stored mode with these constants. Only DEFAULT_LIST_VIEW_TYPE
     * shows the description and the delete button, only TRACKING_LIST_VIEW_TYPE shows the stats
     * button, and any non-default value shows the click count.
     */
    public static final int DEFAULT_LIST_VIEW_TYPE = 0, TRACKING_LIST_VIEW_TYPE = 1;

    private MyActivity myActivity;

    //meto el producto como pojo, aunque las referencias son con nombres productos.
    private List<OutboxItem> objects;

    private int selectedItem;

    //Para informar al click listener
    private OnItemClickListener listener;
    /**
     * When true, rows bound afterwards hide the delete button. disableViews only sets the flag, so
     * rows already on screen keep their button until they are rebound.
     */
    private boolean isDisabled;
    private XMLSkin xmlSkin;

    public interface OutboxListFragmentAdapterListener {
        void showTrackingInfo(OutboxItem outboxItem);
    }

    private OutboxListFragmentAdapterListener outboxListFragmentAdapterListener;
    /**
     * Mode for the whole list, set once in the constructor. It is not the per-row viewType that
     * RecyclerView passes to onCreateViewHolder; that one is ignored because every row uses the
     * same layout.
     */
    private final int viewType;

    /**
     * The list is stored as given, so remove and the caller act on the same list. A null list is
     * reported as zero rows by getItemCount.
     */
    public OutboxListFragmentAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<OutboxItem> objects, int viewType, OutboxListFragmentAdapterListener outboxListFragmentAdapterListener) {
        this.myActivity = myActivity;
        this.objects = objects;
        this.isDisabled = false;
        this.xmlSkin = xmlSkin;
        this.viewType = viewType;
        this.outboxListFragmentAdapterListener = outboxListFragmentAdapterListener;
    }

    // Usa esto para instanciar y retornar un ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Infla el layout para nuestro adaptador
        View rowView = inflater.inflate(R.layout.outbox_object_list_item, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OutboxItem item = objects.get(position); // Consigue el elemento en la posicion
        // Backgrounds alternate by position parity: positions 0 and 2 get the first colour, 1 and
        // 3 the second. Because the colour is set on every bind, a recycled row never keeps the
        // colour of its old position.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }
        if (viewType == DEFAULT_LIST_VIEW_TYPE) {
            // A null or empty description falls back to the no_description string.
            holder.objectInfoText.setText(!(item.getDescription() == null || item.getDescription().isEmpty()) ? item.getDescription() : myActivity.getResources().getString(R.string.no_description));

        } else {
            // In non-default mode a count of 12 is shown as "12 " followed by the viewers string.
            holder.objectInfoText.setText(item.getNumClicks() + " " + myActivity.getResources().getString(R.string.viewers));
        }


        // Glide loads the path that MyActivity builds from the item's photo and prefix, with
        // m_nophoto.jpg passed as the fallback name; ic_empty_photo is shown if loading fails.
        GlideApp.with(myActivity)
                .load(myActivity.getPhotoLocation(item.getPhoto(), item.getPhotoPrefix(), "m_nophoto.jpg"))
                .error(R.drawable.ic_empty_photo)
                .into(holder.objectImage);
        holder.objectTypeImage.setImageDrawable(item.getOrderTypeIcon(myActivity));
        holder.objectNameText.setText(!(item.getName() == null || item.getName().isEmpty()) ? item.getName() : "-");

        holder.objectFamilyText.setText(item.getFamily(myActivity));

        // Visibility is set both ways on every bind because recycled holders may come from rows in
        // a different state.
        holder.objectDelete.setVisibility(!isDisabled && viewType == DEFAULT_LIST_VIEW_TYPE ? View.VISIBLE : View.GONE);

        //Si es un portfolio y estamos en el view type de tracking mostramos el icono de stats
        holder.objectTrackingInfoButton.setVisibility(item.getTypeId() == 6 && viewType == TRACKING_LIST_VIEW_TYPE ? View.VISIBLE : View.GONE);

        // The lambda captures this bind's item and is replaced on each bind, so a recycled holder
        // never reports the previous item.
        holder.objectTrackingInfoButton.setOnClickListener(view -> portfolioTrackingInfoEvent(item));
    }

    private void portfolioTrackingInfoEvent(OutboxItem item) {
        // An element id of 0 skips the callback and shows the no_info toast instead.
        if (item.getElementId() != 0) {
            outboxListFragmentAdapterListener.showTrackingInfo(item);
        } else
            Toast.makeText(myActivity, myActivity.getString(R.string.no_info), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }

    /**
     * Looks up the row's views and styles them once per inflated row rather than on every bind.
     * Only the delete button is wired to this holder's onClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView objectDelete;
        public ImageView objectTypeImage;
        public TextView objectCircleText;
        public TextView objectNameText;
        public TextView objectFamilyText;
        public TextView objectInfoText;
        public ImageView objectImage;
        public ImageView objectTrackingInfoButton;

        public ViewHolder(View itemView) {
            super(itemView);
            objectDelete = itemView.findViewById(R.id.outboxDeleteButton);
            objectImage = itemView.findViewById(R.id.outboxListImage);
            objectTypeImage = itemView.findViewById(R.id.outboxTypeIcon);
            objectCircleText = itemView.findViewById(R.id.outboxListCircleText);
            objectNameText = itemView.findViewById(R.id.outboxListNameText);
            objectFamilyText = itemView.findViewById(R.id.outboxListFamilyText);
            objectInfoText = itemView.findViewById(R.id.outboxListInfoText);
            objectTrackingInfoButton = itemView.findViewById(R.id.objectTrackingInfoButton);
            setStyleFromXmlSkin(this);
            objectDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) means the row was removed or is not laid out yet, so the tap is
            // dropped instead of indexing the list with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // setOnItemClickListener must be called before any delete tap, since listener is used
            // here without a check. The item comes from the holder's current position, which stays
            // correct after earlier rows are removed.
            listener.onItemClick(view, objects.get(getAdapterPosition()));
        }
    }

    /**
     * Finds the item with indexOf, which uses equals, removes it from the shared list and notifies
     * only that position, so the following rows shift up. The item must be present in the list.
     */
    public void remove(OutboxItem outboxItem) {
        int index = objects.indexOf(outboxItem);
        objects.remove(index);
        notifyItemRemoved(index);
    }

    //Para informar de los clicks
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public void disableViews(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    /**
     * Runs once per holder from its constructor. It applies text styles with outbox_main_color,
     * then tints all three states of the stats icon. The tint is the skin's module profile colour
     * converted with rgbaToColor, or outbox_main_color when the skin is null or its colour string
     * is empty.
     */
    private void setStyleFromXmlSkin(ViewHolder holder) {
        this.myActivity.setTextViewStyles((ViewGroup) holder.itemView, myActivity.getResources().getColor(R.color.outbox_main_color));
        int mainColor;
        if (xmlSkin != null && !xmlSkin.getModuleProfileColor().isEmpty()) {
            mainColor = this.myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
        } else {
            mainColor = myActivity.getResources().getColor(R.color.outbox_main_color);
        }
        myActivity.paintStateListDrawable(holder.objectTrackingInfoButton, this.myActivity.getResources().getDrawable(R.drawable.ic_stats), this.myActivity.getResources().getDrawable(R.drawable.ic_stats), this.myActivity.getResources().getDrawable(R.drawable.ic_stats), mainColor, mainColor, mainColor);
    }

    // Define el listener
    public interface OnItemClickListener {
        /**
         * item is typed Object, but this adapter only ever passes an OutboxItem from its list.
         */
        void onItemClick(View itemView, Object item);
    }
}
