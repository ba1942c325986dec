/*
 * Shows one row per synchronization module in a RecyclerView. Each row has a title, a status line,
 * an optional last-sync time and a sync button styled from the skin's module profile color. The
 * constructor resolves the active and disabled colors once, and each view holder reads them when
 * it is created to build the button's state backgrounds and text colors. onBindViewHolder picks
 * the status text from the updating flag, the current queue result and the pending item count. Row
 * taps and button taps go to an OnItemClickListener, which must be set before any click or the
 * call throws a NullPointerException.
 */
package com.brasarex.library.view.adapters;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.QueueResult;
import com.brasarex.library.model.SynchroModule;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class SettingsSynchroModulesAdapter extends RecyclerView.Adapter<SettingsSynchroModulesAdapter.SynchroModuleViewHolder> {

    private OnItemClickListener listener;
    MyActivity myActivity;
    XMLSkin xmlSkin;
    private List<SynchroModule> items;
    private int profileColor;
    private int disabledColor;
    /**
     * While true, rows whose module matches queueResult show the updating text instead of their
     * pending count.
     */
    private boolean isUpdating;
    /**
     * Starts as an empty QueueResult, so the first bind has an object to test even if
     * setQueueResult was never called.
     */
    private QueueResult queueResult;

    /**
     * Colors must be resolved here, before any holder exists, because SynchroModuleViewHolder
     * reads profileColor and disabledColor in its own constructor. A non-empty skin color gives
     * the profile color and a generated disabled variant. An empty one falls back to the
     * client_main_color resources.
     */
    public SettingsSynchroModulesAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<SynchroModule> items) {
        this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.items = items;

        if(!xmlSkin.getModuleProfileColor().isEmpty()) {
            this.profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            this.disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            this.profileColor = myActivity.getResources().getColor(R.color.client_main_color);
            this.disabledColor = myActivity.getResources().getColor(R.color.client_main_color_alpha3);
        }

        this.queueResult = new QueueResult();
    }

    @NonNull
    @Override
    public SynchroModuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_synchro_modules_row, parent, false);
        return new SynchroModuleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SynchroModuleViewHolder holder, int position) {
        SynchroModule synchroModule = items.get(position);
        String title = myActivity.getString(R.string.settings_synchro) + " " + synchroModule.getSynchroModuleName(myActivity);
        holder.title.setText(title);

        String info = "";
        // The updating check is tested first, so a module in the queue reads as updating even with
        // zero items. Otherwise zero gives the no-items message, and 3 gives "3 " followed by the
        // items-to-sync text.
        if (isUpdating && synchroModule.isQueueSynchroModule(queueResult)) {
                info += myActivity.getString(R.string.updating);
        } else if(synchroModule.getItemsToSynchro() == 0) {
            info += myActivity.getString(R.string.settings_synchro_no_items_to_sync_message);
        } else {
            info += synchroModule.getItemsToSynchro() + " " + myActivity.getString(R.string.settings_synchro_items_to_sync_message);
        }
        holder.info.setText(info);

        // A lastSynchro of 0 hides the line, but its text is still set just below.
        holder.lastSynchro.setVisibility(synchroModule.getLastSynchro() != 0 ? View.VISIBLE : View.GONE);
        // The stored value is divided by 1000 before formatting, so 1,500,000 becomes 1,500; a
        // literal "h" follows the time.
        holder.lastSynchro.setText(myActivity.getString(R.string.download_last) + " " + AppUtils.timestampToStringDate(synchroModule.getLastSynchro() / 1000, "dd/MM/yyyy \u00b7 HH:mm") + "h");

        // INVISIBLE rather than GONE keeps the button's space, so rows with and without pending
        // items keep the same layout.
        holder.synchroButton.setVisibility(synchroModule.getItemsToSynchro() == 0 ? View.INVISIBLE : View.VISIBLE);

        // The listener gets the position and module captured when this row was bound.
        holder.synchroButton.setOnClickListener(v -> listener.onSynchroClick(v, position, synchroModule));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than throwing.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick fires for taps anywhere on the row, onSynchroClick only for the sync button.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, SynchroModule synchroModule);
        void onSynchroClick(View view, int position, SynchroModule synchroModule);
    }

    public class SynchroModuleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title, info, lastSynchro;
        private Button synchroButton;

        public SynchroModuleViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.titleTextView);
            info = itemView.findViewById(R.id.infoTextView);
            lastSynchro = itemView.findViewById(R.id.lastSynchroTextView);
            synchroButton = itemView.findViewById(R.id.synchroButton);

            itemView.setOnClickListener(this);

            // Styling runs once per holder, since the colors it uses are fixed after construction.
            setStyleFromXmlSkin(this);
        }

        private void setStyleFromXmlSkin(SynchroModuleViewHolder holder) {
            //Set row text fonts
            myActivity.setProfileBoldFontFamily(title, "fonts/sf-ui-display-bold-webfont.ttf");
            myActivity.setProfileFontFamily(info, "fonts/sf-ui-display-regular-webfont.ttf");
            myActivity.setProfileFontFamily(lastSynchro, "fonts/sf-ui-display-regular-webfont.ttf");
            myActivity.setProfileFontFamily(synchroButton, "fonts/sf-ui-display-regular-webfont.ttf");

            // Normal and disabled states use a transparent first color; pressed and selected use
            // the profile color for both arguments. Only the disabled state uses disabledColor.
            Drawable normal = myActivity.createDrawableButton(myActivity.getResources().getColor(android.R.color.transparent), profileColor);
            Drawable pressed = myActivity.createDrawableButton(profileColor, profileColor);
            Drawable selected = myActivity.createDrawableButton(profileColor, profileColor);
            Drawable disabled = myActivity.createDrawableButton(myActivity.getResources().getColor(android.R.color.transparent), disabledColor);
            StateListDrawable drawable = myActivity.setStateListDrawable(normal, pressed, selected, disabled);
            synchroButton.setBackground(drawable);

            ColorStateList colors = myActivity.setColorListState(profileColor, myActivity.getResources().getColor(R.color.white), profileColor, disabledColor);
            synchroButton.setTextColor(colors);

        }

        @Override
        public void onClick(View view) {
            // A holder being removed or not yet laid out reports NO_POSITION, and indexing items
            // with it would fail.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(view, position, items.get(position));
        }
    }

    /**
     * While the stored flag is false, any call stores the new value and redraws every row, even
     * false to false. While it is true, the value is only stored, so switching off takes effect on
     * each row's next rebind.
     */
    public void setUpdating(boolean isUpdating) {
        if(!this.isUpdating) {

            this.isUpdating = isUpdating;
            notifyDataSetChanged();

        } else {
            this.isUpdating = isUpdating;
        }
    }

    /**
     * No redraw happens here; a new queue shows up at the next bind, for example after
     * setUpdating(true) is called while not updating.
     */
    public void setQueueResult(QueueResult queueResult) {
        this.queueResult = queueResult;
    }
}
