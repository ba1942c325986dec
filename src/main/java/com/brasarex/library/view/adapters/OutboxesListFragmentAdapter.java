/*
 * Lists OutboxObject entries in swipeable rows through the daimajia swipe adapter. Each row shows
 * a status circle, client name, recipient count, sent date and file count, and swiping it reveals
 * info and delete buttons. Those buttons call the parent fragment, which the constructor casts to
 * OutboxesListFragmentAdapterListener, and then close the swipe layout. A tap on the row body goes
 * instead to the optional OnItemClickListener with the adapter position. One-time styling from the
 * skin's module profile colour happens when each holder is built, and binds only fill in data.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.OutboxObject;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

public class OutboxesListFragmentAdapter extends RecyclerSwipeAdapter<OutboxesListFragmentAdapter.ViewHolder>  {

    private final XMLSkin xmlSkin;
    private MyActivity myActivity;
    private OnItemClickListener onItemClickListener;
    private ArrayList<OutboxObject> listElements;
    /**
     * Holds the parent fragment itself. A fragment that does not implement this interface makes
     * the constructor throw ClassCastException.
     */
    private OutboxesListFragmentAdapterListener listener;


    //Para informar al Fragment
    public interface OutboxesListFragmentAdapterListener {
        void deleteOutbox(OutboxObject outbox);

        void showInfo(OutboxObject outbox);
    }

    /**
     * The list is stored as given, and null is reported as zero rows. xmlSkin must not be null,
     * because the holder styling reads its colour without a check.
     */
    public OutboxesListFragmentAdapter(MyActivity myActivity, Fragment parentFragment, XMLSkin xmlSkin, ArrayList<OutboxObject> listOutboxes) {
        this.listElements = listOutboxes;
        this.myActivity = myActivity;

        this.listener = (OutboxesListFragmentAdapterListener) parentFragment;


        this.xmlSkin = xmlSkin;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.outboxes_list_fragment_row, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Backgrounds alternate by position parity and are set on every bind, so recycled rows
        // never keep the colour of their old position.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color));
        } else {
            holder.itemView.setBackgroundColor(myActivity.getResources().getColor(R.color.product_list_background_color2));
        }

        final OutboxObject item = listElements.get(position);

        holder.statusImageView.setBackground(item.getOutboxCircleStatusBackground(myActivity));

        // The text is set in both branches so a recycled row never shows the previous client's
        // name. getClient and its name must not be null.
        if (!item.getClient().getName().isEmpty()) {
            holder.clientNameTextView.setText(item.getClient().getName());
        } else {
            holder.clientNameTextView.setText("");
        }

        // Integer.toString is needed because setText(int) would treat the count as a string
        // resource id.
        holder.recipientsSizeTextView.setText(Integer.toString(item.getRecipients().size()));

        // A sent date of 0 is shown as "-".
        if (item.getSentDate() != 0) {
            holder.sentDateTextView.setText(AppUtils.timestampToStringDate(item.getSentDate()));
        } else {
            holder.sentDateTextView.setText("-");
        }

        // Converted to a string for the same reason as the recipient count.
        holder.numFilesTextView.setText(Integer.toString(item.getNumFiles()));

        holder.swipeLayout.setSwipeEnabled(true);

        //Si podemos borrar el outbox le dejamos borrar
        holder.deleteButton.setVisibility(item.canBeDeleted(myActivity) ? View.VISIBLE : View.GONE);

        // Info is shown on every row, while delete depends on canBeDeleted. Both visibilities are
        // reset on each bind for recycled holders.
        holder.infoButton.setVisibility(View.VISIBLE);

        // Both lambdas capture this bind's item and holder and are replaced on each bind. After
        // notifying the fragment, each one closes the swipe layout with close(true) so the row
        // leaves its swiped state.
        holder.deleteButton.setOnClickListener(view -> {
            listener.deleteOutbox(item);
            holder.swipeLayout.close(true);
        });

        holder.infoButton.setOnClickListener(view -> {
            listener.showInfo(item);

            holder.swipeLayout.close(true);
        });
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return listElements == null ? 0 : listElements.size();
    }

    // Define el listener
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // Definimos el metodo para asignar el listener
    public void SetOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Clicks are attached to the rowLayout child rather than to the holder's root view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView statusImageView;
        public TextView clientNameTextView;
        public TextView recipientsSizeTextView;
        public TextView sentDateTextView;
        public TextView numFilesTextView;
        public SwipeLayout swipeLayout;
        private ImageButton infoButton;
        private ImageButton deleteButton;




        public ViewHolder(View itemView) {
            super(itemView);
            statusImageView = (ImageView) itemView.findViewById(R.id.statusImageView);
            clientNameTextView = (TextView) itemView.findViewById(R.id.clientNameTextView);
            recipientsSizeTextView = (TextView) itemView.findViewById(R.id.recipientsSizeTextView);
            sentDateTextView = (TextView) itemView.findViewById(R.id.sentDateTextView);
            numFilesTextView = (TextView) itemView.findViewById(R.id.numFilesTextView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            infoButton = (ImageButton) itemView.findViewById(R.id.info);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete);



            itemView.findViewById(R.id.rowLayout).setOnClickListener(this);
            // setStyleFromXmlSkin calls setTextViewStyles with client_main_color and setFonts then
            // calls it with orders_main_color. Whatever the second call sets is what remains.
            setStyleFromXmlSkin(this);
            setFonts(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is gone or not laid out yet, so the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Triggers click upwards to the adapter on click
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        private void setFonts(ViewHolder holder) {
            myActivity.setTextViewStyles((ViewGroup) holder.itemView, myActivity.getResources().getColor(R.color.orders_main_color));
        }
    }

    /**
     * The status tint goes on the image's own drawable, which is separate from the background
     * circle set on each bind. It uses the skin colour through AppUtils.getColor, or
     * outbox_main_color when the colour string is empty.
     */
    private void setStyleFromXmlSkin(ViewHolder holder) {
        this.myActivity.setTextViewStyles((ViewGroup) holder.itemView, myActivity.getResources().getColor(R.color.client_main_color));

        int imageOutboxStatusMainColor;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            imageOutboxStatusMainColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            imageOutboxStatusMainColor = myActivity.getResources().getColor(R.color.outbox_main_color);
        }
        myActivity.paintIcon(holder.statusImageView.getDrawable(), imageOutboxStatusMainColor);

        setSwipeButtonsLayoutStyle(holder);
    }

    private void setSwipeButtonsLayoutStyle(ViewHolder holder) {
        // Without a skin colour, the swipe button layout keeps the background from its layout
        // file.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            holder.itemView.findViewById(R.id.swipeButtonLayout).setBackgroundColor(AppUtils.getColor(xmlSkin.getModuleProfileColor()));
        }
        setSwipeButtonsStyle(holder);
    }

    /**
     * Each button uses the same drawable for all three states, tinted white_75 in the first state
     * and white in the other two.
     */
    private void setSwipeButtonsStyle(ViewHolder holder) {
        int normalColor = myActivity.getResources().getColor(R.color.white_75);
        int pressedColor = myActivity.getResources().getColor(R.color.white);
        myActivity.paintStateListDrawable(
                holder.infoButton,
                myActivity.getResources().getDrawable(R.drawable.ic_product_info_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_product_info_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_product_info_normal),
                normalColor,
                pressedColor,
                pressedColor);

        myActivity.paintStateListDrawable(
                holder.deleteButton,
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_delete_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_delete_normal),
                myActivity.getResources().getDrawable(R.drawable.ic_order_line_selector_delete_normal),
                normalColor,
                pressedColor,
                pressedColor);
    }
}
