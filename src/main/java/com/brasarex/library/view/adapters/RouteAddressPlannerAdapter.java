/*
 * Shows a route's stops in a RecyclerView as one mixed list, in which items whose
 * getListItemType() is 1 are drawn as TaskTime header rows and all other items as Address rows.
 * The adapter keeps the caller's list by reference, so reordering here reorders the caller's list
 * too. Touching an address row's drag handle asks the listener to start a drag, and onItemMove
 * swaps entries while the drag runs. onFinishDrag then reads the new order to find the header
 * above the dropped address and reports the address with that header's date. The profile color is
 * resolved once in the constructor, before any view holder styles itself with it.
 */
package com.brasarex.library.view.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ItemTouchHelperAdapter;
import com.brasarex.library.model.TaskTime;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Adapter display the addresses from a route
 */
public class RouteAddressPlannerAdapter extends
        RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private final static String LOG_TAG = RouteAddressPlannerAdapter.class.getSimpleName();

    /**
     * Receives the delete, drag-start and drag-finish events raised by address rows.
     */
    private RouteAddressPlannerAdapterListener listener;
    /**
     * Chosen in the constructor from the skin, or from the client main color as a fallback, and
     * used for the initials circle and the new-task icon.
     */
    protected int profileColor;
    public interface RouteAddressPlannerAdapterListener {

        void onFinishDrag(Address address);

        public void deleteAddress(Address address);

        public void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Mixed list of TaskTime headers and Address rows in display order, shared with the caller.
     */
    protected List<BrasaRexObject> addresses;
    protected int disabledColor;

    protected MyActivity myActivity;

    /**
     * Holder for an address row, which has a delete button and a drag handle.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {

        private TextView circleText,
                address,
                name,
                date,
                code;
        private ImageView dragView;
        private ImageButton addressDelete;

        public AddressViewHolder(View itemView) {
            super(itemView);
            circleText = (TextView) itemView.findViewById(R.id.circleText);
            address = (TextView) itemView.findViewById(R.id.address);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            code = (TextView) itemView.findViewById(R.id.code);
            addressDelete = (ImageButton) itemView.findViewById(R.id.addressDelete);
            dragView = (ImageView) itemView.findViewById(R.id.dragView);
            // Makes the drag handle visible whatever the layout declares.
            dragView.setVisibility(View.VISIBLE);
            // Styling runs once when the holder is created, not on every bind, so recycled rows
            // are not restyled.
            setStyleFromXmlSkin(this);
        }
    }

    public class TaskTimeViewHolder extends RecyclerView.ViewHolder {

        public  TextView timeTextView;
        public ImageView newTaskImageView;

        public TaskTimeViewHolder(View itemView) {
            super(itemView);

            timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
            newTaskImageView = (ImageView) itemView.findViewById(R.id.newTaskImageView);
            setStyleFromXmlSkin(this);
        }
    }

    public RouteAddressPlannerAdapter(
            MyActivity myActivity, XMLSkin xmlSkin, List<BrasaRexObject> addresses,
            RouteAddressPlannerAdapterListener listener) {
        this.addresses = addresses;

        this.myActivity = myActivity;
        this.listener = listener;
        // When the skin gives no module profile color, the client main color resource is used
        // instead.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = ContextCompat.getColor(myActivity, R.color.client_main_color);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Tells the swipe library which view inside each row is the swipe layout.
        return R.id.swipeLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes from getItemViewType, meaning the item's getListItemType() is 1, and
        // selects the time header layout.
        if (viewType == 1) {
            View itemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_list_time_row, parent, false);
            return new TaskTimeViewHolder(itemView);
        } else {
            View itemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.addresses_list_adapter_item, parent, false);
            return new AddressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BrasaRexObject object = this.addresses.get(position);
        // The casts rely on type-1 items being TaskTime and all others being Address; any other
        // pairing throws ClassCastException.
        if (getItemViewType(position) == 1) {
            this.bindTaskTimeRowData((TaskTimeViewHolder) holder, (TaskTime) object);
        } else {
            this.bindAddressRowData((AddressViewHolder) holder, (Address) object);
        }
    }

    private void bindAddressRowData(final AddressViewHolder holder, final Address currentAddress) {
        setDragAndDrop(holder.dragView, holder);

        holder.name.setText(currentAddress.getName());
        // Builds "<address> <cp> - <city>" on one line.
        holder.address.setText(currentAddress.getAddress() + " " + currentAddress.getCp() + " - " + currentAddress.getCity());
        String startHour = AppUtils.timestampToStringTime(currentAddress.getVisitHourStart());
        String endHour = AppUtils.timestampToStringTime(currentAddress.getVisitHourEnd());
        // Shows a single time when both ends format to the same text or the end formats empty;
        // otherwise it shows "start - end".
        if (startHour.equals(endHour) || endHour.isEmpty()){
            holder.date.setText(startHour);
        }else{
            holder.date.setText(startHour + " - " + endHour);
        }
        String codeText =  myActivity.getString(R.string.login_code_tag) + " " + currentAddress.getAddressId();
        holder.code.setText(codeText);
        holder.circleText.setText(AppUtils.getCircleText(currentAddress.getName()));

        // The listener is replaced on each bind, so a recycled row deletes the address it
        // currently shows.
        holder.addressDelete.setOnClickListener(v -> {
            listener.deleteAddress(currentAddress);
        });

    }

    /**
     * Installs the touch handler that begins a drag as soon as the handle is pressed.
     */
    private void setDragAndDrop(ImageView dragView, RecyclerView.ViewHolder viewHolder){
        dragView.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() ==
                    MotionEvent.ACTION_DOWN) {
                listener.onStartDrag(viewHolder);
            }
            // Returning false leaves the touch unconsumed, so the view's normal handling of the
            // event still runs.
            return false;
        });
    }

    /**
     * Header rows show only their timestamp as a formatted time. The method is protected so
     * subclasses can change the header binding.
     */
    protected void bindTaskTimeRowData(final TaskTimeViewHolder holder, final TaskTime timeHeaderRow) {

        holder.timeTextView.setText(AppUtils.timestampToStringTime(timeHeaderRow.getTimestamp()));
    }

    @Override
    public int getItemViewType(int position) {
        return addresses.get(position).getListItemType();
    }

    @Override
    public int getItemCount() {

        // A null list yields zero rows.
        return (addresses == null ? 0
                : addresses.size());
    }

    public Object getItem(int position) {

        return addresses.get(position);
    }

    /**
     * Styles an address row by passing its root and the task main color to setTextViewStyles. It
     * then applies the regular font to the address, circle, date and code texts and the bold font
     * plus profile color to the name. The circle gets an oval in profileColor, and the address and
     * date icons are painted black.
     */
    private void setStyleFromXmlSkin(AddressViewHolder holder) {
        // Layout main colour.
        myActivity.setTextViewStyles((ViewGroup) holder.itemView,
                myActivity.getResources().getColor(R.color.task_main_color));

        myActivity.setProfileFontFamily(
                holder.address, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(
                holder.circleText, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(
                holder.date, "fonts/sf-ui-display-regular-webfont.ttf");
        myActivity.setProfileFontFamily(
                holder.code, "fonts/sf-ui-display-regular-webfont.ttf");

        myActivity.setProfileBoldFontFamily(
                holder.name, "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileColor(holder.name);

        holder.circleText.setBackground(
                myActivity.createOvalDrawable(profileColor, profileColor, Color.TRANSPARENT));
        ImageView addressImage = (ImageView) holder.itemView.findViewById(R.id.addressImage) ;
        myActivity.paintIcon(addressImage.getDrawable(), ContextCompat.getColor(myActivity, R.color.black));
        ImageView dateImage = (ImageView) holder.itemView.findViewById(R.id.dateImage) ;
        myActivity.paintIcon(dateImage.getDrawable(), ContextCompat.getColor(myActivity, R.color.black));

    }


    /**
     * Styles a header row with the task main color and tints the new-task icon with profileColor.
     */
    private void setStyleFromXmlSkin(TaskTimeViewHolder holder) {
        // Layout main colour.
        this.myActivity.setTextViewStyles((ViewGroup) holder.itemView,
                this.myActivity.getResources().getColor(R.color.task_main_color));

        myActivity.paintStateListDrawableAlpha(
                holder.newTaskImageView, holder.newTaskImageView.getDrawable(), profileColor);
    }

    /**
     * Interface to implement clicks in the list adapter.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    /**
     * Interface to implement long clicks in the list adapter.
     */
    public interface OnItemLongClickListener {

        void onItemLongClick(View view, int position);
    }

    /**
     * Swaps the two entries in place, header rows included. This is why onFinishDrag works out the
     * dropped row's date from the final order instead of from the item itself.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(addresses, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Scans the list from the top and remembers the date of the latest header passed. At the first
     * entry sharing the dragged item's getCpObjectId, the item's date is updated and reported, but
     * only if a header has been seen and its date differs. Example: [header A, addr X, header B,
     * dragged Y dated A] makes Y dated B. With no header above it, date stays 0 and nothing is
     * reported.
     */
    @Override
    public void onFinishDrag(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
        int position = viewHolder.getAdapterPosition();
        long date = 0;
        BrasaRexObject addressToSearch = this.addresses.get(position);
        for (BrasaRexObject address: this.addresses) {
            if (address.getListItemType() == 1){
                date = address.getDate();
            }
            if (address.getCpObjectId() == addressToSearch.getCpObjectId()  && date != 0 && date != addressToSearch.getDate()){
                // The cast holds because only address rows carry a drag handle.
                Address addressToSave = (Address) addressToSearch;
                addressToSave.updateDate(date);
                listener.onFinishDrag(addressToSave);
                return;
            }
        }
    }
}
