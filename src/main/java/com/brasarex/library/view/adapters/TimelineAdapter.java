/*
 * Shows timeline items in a RecyclerView, each row with its time, type name and tinted type icon,
 * its name and, if enabled, its client. A date header appears on a row whose day differs from the
 * previous row's. The constructor resolves the profile color from the skin, falling back to a
 * resource color. Each view holder uses it to draw its icon background once at creation. Row
 * clicks pass the position and item to the listener given to setOnItemClickListener, which onClick
 * calls without a null check, so it must be set before the first click.
 */
package com.brasarex.library.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.TimelineItem;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {

    /**
     * The list is kept by reference, so changes made to it by the caller appear only after the
     * caller notifies the adapter.
     */
    private List<TimelineItem> elements;
    private MyActivity myActivity;
    private int profileColor;
    private boolean showClientInfo;
    private TimelineAdapter.OnItemClickListener listener;

    public TimelineAdapter(MyActivity myActivity, XMLSkin xmlSkin, List<TimelineItem> data, boolean showClientInfo) {
        this.myActivity = myActivity;
        this.showClientInfo = showClientInfo;
        this.elements = data;
        // An empty skin color string means no custom color, so the strong_cyan resource is used.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        }
        else {
            profileColor = myActivity.getResources().getColor(R.color.strong_cyan);
        }
    }

    public class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private View iconBackground;
        private TextView date;
        private TextView name;
        private TextView description;
        private ViewGroup clientLayout;
        private TextView clientName;
        private ImageView rightArrow;
        private LinearLayout headerLayout;

        public TimelineViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iconImageView);
            iconBackground = itemView.findViewById(R.id.iconBackground);
            date = itemView.findViewById(R.id.dateTextView);
            name = itemView.findViewById(R.id.nameTextView);
            description = itemView.findViewById(R.id.descriptionTextView);
            clientLayout = itemView.findViewById(R.id.clientLayout);
            clientName = itemView.findViewById(R.id.clientNameTextView);
            rightArrow = itemView.findViewById(R.id.rightArrowImageView);
            headerLayout = itemView.findViewById(R.id.headerLayout);

            itemView.setOnClickListener(this);

            setStyleFromXmlSkin();
        }

        private void setStyleFromXmlSkin() {
            // Fonts and colors are applied once per holder here, and binding only changes text and
            // visibility afterwards.
            myActivity.setProfileFontFamily(name, "fonts/sf-ui-display-regular-webfont.ttf");
            myActivity.setProfileFontFamily(date, "fonts/sf-ui-display-regular-webfont.ttf");
            myActivity.setProfileFontFamily(clientName, "fonts/sf-ui-display-regular-webfont.ttf");
            myActivity.setProfileFontFamily(description, "fonts/sf-ui-display-regular-webfont.ttf");
            myActivity.setProfileColor(name);

            // The header's time view is looked up and styled here; onBindViewHolder looks it up
            // again only to set its text.
            TextView timeTextView = headerLayout.findViewById(R.id.timeTextView);

            myActivity.setProfileBoldFontFamily(timeTextView, "fonts/sf-ui-display-bold-webfont.ttf");
            myActivity.setProfileColor(timeTextView);

            // Builds an oval from white, the profile color and the stroke-width dimension as the
            // backdrop behind the type icon.
            iconBackground.setBackground(myActivity.createOvalDrawable(myActivity.getResources().getColor(android.R.color.white), profileColor, R.dimen.aggregator_button_stroke_width));
        }

        @Override
        public void onClick(View v) {
            // A holder whose item has been removed can still receive a click with NO_POSITION;
            // indexing elements with it would fail, so the click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(v, getAdapterPosition(), elements.get(getAdapterPosition()));
        }
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_row, parent, false);
        return new TimelineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        final TimelineItem item = elements.get(position);

        // Only the time is printed on each row, because the day is carried by the header.
        holder.date.setText(AppUtils.timestampToStringTime(item.getDate()) + "h.");
        holder.name.setText(item.getTypeName(myActivity));
        holder.description.setText(item.getName());

        // A client object id of 0 means the item has no client, so the client line stays hidden
        // even when client info is enabled.
        if (showClientInfo && item.getClient().getCpObjectId() != 0) {
            holder.clientLayout.setVisibility(View.VISIBLE);
            holder.clientName.setText(item.getClient().getName());
        }
        else {
            holder.clientLayout.setVisibility(View.GONE);
        }

        holder.icon.setImageDrawable(item.getTypeImage(myActivity));
        // The type icon is tinted with a fixed resource color rather than the profile color.
        int color = myActivity.getResources().getColor(R.color.timeline_row_type_icon_color);
        myActivity.paintIcon(holder.icon.getDrawable(), color);

        holder.rightArrow.setVisibility(View.VISIBLE);

        // The header with the day is shown only when the day changes from the previous row
        if (position == 0) {
            // Position 0 has no previous row to compare with, so its header is hidden. For later
            // rows, items at 23:50 on one day and 00:10 on the next format to different day
            // strings, so the second one shows a header.
            holder.headerLayout.setVisibility(View.GONE);
        }
        else if (!AppUtils.timestampToStringDate(elements.get(position).getDate(), "EEE, d MMM yyyy")
                .equalsIgnoreCase(AppUtils.timestampToStringDate(elements.get(position - 1).getDate(), "EEE, d MMM yyyy"))) {
            TextView timeTextView = holder.headerLayout.findViewById(R.id.timeTextView);
            timeTextView.setText(AppUtils.timestampToStringDate(elements.get(position).getDate(), "EEE, d MMM yyyy"));
            holder.headerLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Visibility is set in every branch because a recycled holder may still show a header
            // from an earlier row.
            holder.headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return elements == null ? 0 : elements.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, TimelineItem timelineItem);
    }

    /**
     * Replaces any listener set earlier; only one receives clicks.
     */
    public void setOnItemClickListener(TimelineAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
