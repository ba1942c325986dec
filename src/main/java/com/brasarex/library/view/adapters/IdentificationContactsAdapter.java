/*
 * Shows contacts as rows with alternating background colours. Each row has a surname, a name, a
 * phone number, either a round photo or an initial in a circle, and three role icons. Each
 * ViewHolder sends its row's taps to the adapter-level listeners, and when it is created it tints
 * the role icons and sets fonts once, so binding only sets text and visibility. add and remove
 * change the shared list and post the matching insert or remove notification, so only that row is
 * redrawn and the rows after it shift.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Contact;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;

import java.util.List;

public class IdentificationContactsAdapter extends RecyclerView.Adapter<IdentificationContactsAdapter.ViewHolder> {

    private static final String LOG_TAG = "IdentificationContactsAdapter";
    /**
     * Declared as Object, but onBindViewHolder casts each element to Contact, so every element
     * must be a Contact. The list is the caller's own instance, and add and remove change it in
     * place.
     */
    private List<Object> contacts;
    /**
     * Called from ViewHolder.onClick with the tapped row's adapter position. onClick calls it with
     * no null check, so set it through setOnItemClickListener before rows can be tapped.
     */
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private MyActivity myActivity;
    /**
     * Supplies the module profile colour that setIconInfoColorStyle uses to tint the role icons.
     */
    private XMLSkin xmlSkin;


    public IdentificationContactsAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<Object> contacts) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.contacts = contacts;
    }

    @Override
    public IdentificationContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Contact contact = (Contact) contacts.get(position);
        // The separator is hidden on every bound row.
        holder.separator.setVisibility(View.GONE);

        // Even positions get the first colour and odd positions the second, so rows 0, 1, 2 come
        // out colour, colour2, colour. The colour is set on every bind because a recycled row
        // keeps the background it was last given.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        // Null or empty fields show "-", so the text always overwrites whatever a recycled row
        // showed for an earlier contact. The same applies to name and phone below.
        if (contact.getSurname() != null && !contact.getSurname().isEmpty()) {
            holder.contactSurname.setText(contact.getSurname());
        } else {
            holder.contactSurname.setText("-");
        }

        if (contact.getName() != null && !contact.getName().isEmpty()) {
            holder.contactName.setText(contact.getName());
        } else {
            holder.contactName.setText("-");
        }

        if (contact.getPhone() != null && !contact.getPhone().isEmpty()) {
            holder.phoneText.setText(contact.getPhone());
        } else {
            holder.phoneText.setText("-");
        }

        if (contact.getPhoto() != null) {
            // Recycled rows may still be in the no-photo state
            holder.contactImage.setVisibility(View.VISIBLE);
            holder.contactCircleText.setVisibility(View.GONE);
            // Only a non-null photo takes this branch; the image is loaded asynchronously and
            // cropped to a circle.
            setCirclePhoto(holder.contactImage, contact.getPhoto());
        } else {
            holder.contactImage.setVisibility(View.GONE);
            holder.contactCircleText.setVisibility(View.VISIBLE);

            if (contact.getName() != null && !contact.getName().isEmpty()) {
                // The circle shows the first character of the name in upper case, so "maria" shows
                // "M".
                holder.contactCircleText.setText(contact.getName().substring(0, 1).toUpperCase());
            } else {
                // This clears an initial left by an earlier contact on a recycled row.
                holder.contactCircleText.setText("");
            }
        }

        // INVISIBLE rather than GONE keeps the space of a hidden icon.
        holder.defaultImage.setVisibility(contact.isDefault() ? View.VISIBLE : View.INVISIBLE);
        holder.billingImage.setVisibility(contact.isBilling() ? View.VISIBLE : View.INVISIBLE);
        holder.adminImage.setVisibility(contact.isAdmin() ? View.VISIBLE : View.INVISIBLE);

    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Resolves the stored photo value through myActivity.getImagePath, then has Glide load the
     * result and crop it to a circle in the given view.
     */
    private void setCirclePhoto(ImageView imageView, String photo) {
        String fixedPathPhoto = myActivity.getImagePath(photo);

        GlideApp.with(myActivity)
                .load(fixedPathPhoto)
                .circleCrop()
                .into(imageView);
    }

    /**
     * position must lie in 0..size. notifyItemInserted rebinds only the new row and shifts the
     * rows after it.
     */
    public void add(int position, Contact contact) {
        contacts.add(position, contact);
        notifyItemInserted(position);
    }

    /**
     * Finds the first element equal to contact, then removes by index. The contact must be in the
     * list: otherwise indexOf returns -1 and List.remove(-1) throws IndexOutOfBoundsException.
     */
    public void remove(Contact contact) {
        int position = contacts.indexOf(contact);
        contacts.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The boolean is returned from onLongClick as-is; true tells the view system the long press
     * was consumed.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * An inner, non-static class, so its handlers can reach the adapter's listeners, myActivity
     * and xmlSkin.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView contactSurname;
        private TextView contactName;
        private TextView phoneText;
        private TextView cityText;
        private TextView separator;
        private TextView contactCircleText;
        private ImageView contactImage;
        private ImageView defaultImage;
        private ImageView billingImage;
        private ImageView adminImage;

        /**
         * Runs once per created row, not on each bind. View lookups, listener registration and
         * styling therefore are not repeated as rows scroll.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            separator = (TextView) itemView.findViewById(R.id.separator);
            contactImage = (ImageView) itemView.findViewById(R.id.contactImageView);
            contactName = (TextView) itemView.findViewById(R.id.name);
            cityText = (TextView) itemView.findViewById(R.id.contactListRowCity);
            contactSurname = (TextView) itemView.findViewById(R.id.contactListRowCode);
            phoneText = (TextView) itemView.findViewById(R.id.contactListRowTel);
            contactCircleText = (TextView) itemView.findViewById(R.id.contactListCircleText);
            defaultImage = (ImageView) itemView.findViewById(R.id.contactDefaultImage);
            billingImage = (ImageView) itemView.findViewById(R.id.contactBillingImage);
            adminImage = (ImageView) itemView.findViewById(R.id.contactAdminImage);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            setStyles(this);
        }

        private void setStyles(ViewHolder viewHolder) {
            setIconInfoColorStyle(viewHolder);
            setFonts();
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which reflects any add or
            // remove done after the row was bound.
            onItemClickListener.onItemClick(v, getAdapterPosition());

        }

        @Override
        public boolean onLongClick(View v) {
            // The listener's result decides whether the long press is consumed.
            return onItemLongClickListener.onItemLongClick(v, getAdapterPosition());
        }

        /**
         * Each field gets its own font file from the app's assets.
         */
        private void setFonts() {
            AppUtils.setFont(contactName, "fonts/sf-ui-display-semibold-webfont.ttf", myActivity);
            AppUtils.setFont(contactSurname, "fonts/sf-ui-display-light-webfont.ttf", myActivity);
            AppUtils.setFont(phoneText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
            AppUtils.setFont(contactCircleText, "fonts/sf-ui-display-bold-webfont.ttf", myActivity);
            AppUtils.setFont(cityText, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
            AppUtils.setFont(separator, "fonts/sf-ui-display-bold-webfont.ttf", myActivity);
        }
    }

    /**
     * Picks one colour and passes the same drawable and the same colour for all three slots of
     * each icon.
     */
    private void setIconInfoColorStyle(ViewHolder viewHolder) {
        int formatedColor;
        // An empty skin colour falls back to task_main_color.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            formatedColor = myActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
        } else {
            formatedColor = myActivity.getResources().getColor(R.color.task_main_color);
        }
        myActivity.paintStateListDrawable(viewHolder.defaultImage, myActivity.getResources().getDrawable(R.drawable.ic_default_list), myActivity.getResources().getDrawable(R.drawable.ic_default_list), myActivity.getResources().getDrawable(R.drawable.ic_default_list), formatedColor, formatedColor, formatedColor);
        myActivity.paintStateListDrawable(viewHolder.billingImage, myActivity.getResources().getDrawable(R.drawable.ic_billing_list), myActivity.getResources().getDrawable(R.drawable.ic_billing_list), myActivity.getResources().getDrawable(R.drawable.ic_billing_list), formatedColor, formatedColor, formatedColor);
        myActivity.paintStateListDrawable(viewHolder.adminImage, myActivity.getResources().getDrawable(R.drawable.ic_admin_list), myActivity.getResources().getDrawable(R.drawable.ic_admin_list), myActivity.getResources().getDrawable(R.drawable.ic_admin_list), formatedColor, formatedColor, formatedColor);

    }
}
