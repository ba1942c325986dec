/*
 * Shows addresses in a RecyclerView, each row giving the name, address, city and phone, with "-"
 * when a value is null or empty. Each row shows either a circular photo loaded through Glide or
 * the uppercased first letter of the name, plus three icons that mark default, billing and send
 * addresses. The backing list holds Objects that are cast to Address on bind. Rows alternate
 * between two background colors by position. add and remove change the shared list and notify the
 * adapter of that single item. The click and long-click listeners must both be set before the user
 * can interact, because holders call them without null checks.
 */
package com.brasarex.library.view.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

/**
 * Adapter to populate a RecyclerView with Addresses.
 */
public class IdentificationAddressesAdapter extends RecyclerView.Adapter<IdentificationAddressesAdapter.ViewHolder> {

    private static final String LOG_TAG = "IdentificationAddressesAdapter";
    private MyActivity myActivity;
    private XMLSkin xmlSkin;
    /**
     * Typed as Object but cast to Address in onBindViewHolder, so any other element type throws
     * ClassCastException when it is bound.
     */
    private List<Object> addresses;
    private IdentificationAddressesAdapter.OnItemClickListener onItemClickListener;
    private IdentificationAddressesAdapter.OnItemLongClickListener onItemLongClickListener;


    /**
     * Custom Addresses list adapter.
     *
     * @param myActivity Instance of MyActivity of the app.
     * @param xmlSkin    Instance of XMLSkin of the library.
     * @param addresses  List of Addresses to show.
     */
    public IdentificationAddressesAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<Object> addresses) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.addresses = addresses;
    }

    @Override
    public IdentificationAddressesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_row, parent, false);
        return new IdentificationAddressesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Address d = (Address) addresses.get(position);

        // The separator is hidden on every row.
        viewHolder.separator.setVisibility(View.GONE);
        // Even positions get the first background color and odd positions the second, e.g.
        // position 3 uses product_list_background_color2.
        if (position % 2 == 0) {
            viewHolder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            viewHolder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        //Set Address
        if (d.getAddress() != null && !d.getAddress().isEmpty()) {
            viewHolder.addressText.setText(d.getAddress());
        } else {
            viewHolder.addressText.setText("-");
        }
        //Set Address Name
        if (d.getName() != null && !d.getName().isEmpty()) {
            viewHolder.addressName.setText(d.getName());
        } else {
            viewHolder.addressName.setText("-");
        }

        //Set City
        if (d.getCity() != null && !d.getCity().isEmpty()) {
            viewHolder.cityText.setText(d.getCity());
        } else {
            viewHolder.cityText.setText("-");
        }

        //Set Phone
        if (d.getPhone() != null && !d.getPhone().isEmpty()) {
            viewHolder.phoneText.setText(d.getPhone());
        } else {
            viewHolder.phoneText.setText("-");
        }

        //Set Address thumbnail image
        if (d.getPhoto() != null) {
            // Recycled rows may have hidden the image for the initial letter
            viewHolder.addressImage.setVisibility(View.VISIBLE);
            // The letter circle is hidden whenever a photo is shown, so only one of the two is
            // ever visible.
            viewHolder.addressCircleText.setVisibility(View.GONE);
            setCirclePhoto(viewHolder.addressImage, d.getPhoto());
        } else {
            // With no photo, the letter circle replaces the image view.
            viewHolder.addressImage.setVisibility(View.GONE);
            viewHolder.addressCircleText.setVisibility(View.VISIBLE);
            if (d.getName() != null && !d.getName().isEmpty()) {
                // Only the first character is used, uppercased, e.g. a name of "home" shows "H".
                viewHolder.addressCircleText.setText(d.getName().substring(0, 1).toUpperCase());
            } else {
                // The text is cleared so a recycled row does not keep a letter from an earlier
                // address.
                viewHolder.addressCircleText.setText("");
            }
        }

        // INVISIBLE keeps each icon's space, so the icons stay in place across rows whatever flags
        // are set.
        viewHolder.defaultImage.setVisibility((d.isDefault()) ? View.VISIBLE : View.INVISIBLE);
        viewHolder.billingImage.setVisibility((d.isBilling()) ? View.VISIBLE : View.INVISIBLE);
        viewHolder.sendImage.setVisibility((d.isSend()) ? View.VISIBLE : View.INVISIBLE);
        
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since size() is called on it directly.
        return addresses.size();
    }

    private void setCirclePhoto(ImageView imageView, String photo) {
        // The stored photo value is turned into a loadable path by the activity, then cropped to a
        // circle before it is shown.
        GlideApp.with(myActivity)
                .load(myActivity.getImagePath(photo))
                .circleCrop()
                .into(imageView);
    }

    /**
     * Method to add Addresses in the adapter
     *
     * @param position Int position of adding a Address.
     * @param item     Address object to add to the data set
     */
    public void add(int position, Address item) {
        // The position must be between 0 and the current size inclusive, or the list throws
        // IndexOutOfBoundsException before any notification.
        addresses.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Method to remove Addresses in the adapter
     *
     * @param item to remove from the data set
     */
    public void remove(Address item) {
        // indexOf matches with equals and finds the first occurrence; an item not in the list
        // gives -1, and remove(-1) then throws.
        int position = addresses.indexOf(item);
        addresses.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(IdentificationAddressesAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(IdentificationAddressesAdapter.OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View itemView, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView separator;
        private ImageView addressImage;
        private TextView addressName;
        private TextView cityText;
        private TextView addressText;
        private TextView phoneText;
        private TextView addressCircleText;
        private ImageView defaultImage;
        private ImageView billingImage;
        private ImageView sendImage;

        /**
         * View Holder instance to populate the data.
         * @param v View to populate.
         */
        public ViewHolder(View v) {
            super(v);
            this.separator = v.findViewById(R.id.separator);
            this.addressImage = v.findViewById(R.id.addressImageView);
            this.addressName = v.findViewById(R.id.name);
            this.cityText = v.findViewById(R.id.addressListRowCity);
            this.addressText = v.findViewById(R.id.addressListRowCode);
            this.phoneText = v.findViewById(R.id.addressListRowTel);
            this.addressCircleText = v.findViewById(R.id.addressListCircleText);
            this.defaultImage = v.findViewById(R.id.addressDefaultImage);
            this.billingImage = v.findViewById(R.id.addressBillingImage);
            this.sendImage = v.findViewById(R.id.addressSendImage);

            // Clicks and long clicks on the whole row go through this holder to the adapter's
            // listeners.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Icon tints and fonts are applied once, when the holder is created.
            setStyles(this);
        }

        private void setStyles(ViewHolder vH) {
            setIconInfoColorStyle(vH);
            setFonts();
        }

        public void onClick(View v) {
            // The position is passed through as is, so it can be RecyclerView.NO_POSITION if the
            // row was removed before the click was handled.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        public boolean onLongClick(View v) {
            // The listener's return value tells Android whether the long click was consumed.
            return onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
        }

        private void setFonts() {
            // Each text view gets a font file chosen by weight, and city and phone share the
            // regular weight.
            AppUtils.setFont(this.addressName, "fonts/sf-ui-display-semibold-webfont.ttf", myActivity);
            AppUtils.setFont(this.addressText, "fonts/sf-ui-display-light-webfont.ttf", myActivity);
            AppUtils.setFont(this.phoneText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
            AppUtils.setFont(this.addressCircleText, "fonts/sf-ui-display-bold-webfont.ttf", myActivity);
            AppUtils.setFont(this.cityText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
            AppUtils.setFont(this.separator, "fonts/sf-ui-display-bold-webfont.ttf", myActivity);
        }
    }

    private void setIconInfoColorStyle(IdentificationAddressesAdapter.ViewHolder vH) {

        // The profile color from the skin is converted with rgbaToColor when present; otherwise
        // the task main color resource is used.
        int color = 0;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            color = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
        } else {
            color = myActivity.getResources().getColor(R.color.task_main_color);
        }

        // The same drawable and color are passed for all three states, so these marker icons look
        // the same whether pressed or not.
        myActivity.paintStateListDrawable(vH.defaultImage, myActivity.getResources().getDrawable(R.drawable.ic_default_list), myActivity.getResources().getDrawable(R.drawable.ic_default_list), myActivity.getResources().getDrawable(R.drawable.ic_default_list), color, color, color);
        myActivity.paintStateListDrawable(vH.billingImage, myActivity.getResources().getDrawable(R.drawable.ic_billing_list), myActivity.getResources().getDrawable(R.drawable.ic_billing_list), myActivity.getResources().getDrawable(R.drawable.ic_billing_list), color, color, color);
        myActivity.paintStateListDrawable(vH.sendImage, myActivity.getResources().getDrawable(R.drawable.ic_send_list), myActivity.getResources().getDrawable(R.drawable.ic_send_list), myActivity.getResources().getDrawable(R.drawable.ic_send_list), color, color, color);
    }
}
