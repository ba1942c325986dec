/*
 * Binds notification notes to list rows and lets the list be narrowed by text. getView reuses row
 * views through a ViewHolder kept in each row's tag, fills the row from the note at that position
 * in the inherited datos list, and passes read events back to the owning NotificationsFragment.
 * NotificationsFilter scans the inherited datosComplete list and replaces datos with the matches
 * before refreshing, so the filter decides which notes getView can reach.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.fragments.NotificationsFragment;
import com.brasarex.library.model.Note;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationsListAdapter extends GenericSingleChoiceListAdapter {

    /**
     * Receives read events and applies font changes, so it must be non-null whenever getView runs.
     */
    NotificationsFragment notificationsFragment;
    private LayoutInflater mInflater;
    private XMLSkin xmlSkin;
    /**
     * Created once in the constructor and returned by every getFilter call, so repeated filter
     * requests share one instance.
     */
    private NotificationsFilter notificationsFilter;

    public NotificationsListAdapter(Context context, NotificationsFragment notificationsFragment, List<? extends Object> datos, XMLSkin xmlSkin) {
        // Unchecked cast: the list passed in must really be an ArrayList, or the cast throws
        // ClassCastException here.
        super(context, R.layout.notifications_list_row, (ArrayList <Object>)datos);
        this.notificationsFragment = notificationsFragment;
        notificationsFilter = new NotificationsFilter();
        this.xmlSkin = xmlSkin;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Child views are looked up only when a new row is inflated; recycled rows bring their
        // holder back through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.notifications_list_row, null);
            holder = new ViewHolder();
            holder.typeImageView = convertView.findViewById(R.id.notificationTypeImageView);
            holder.typeLayout =  convertView.findViewById(R.id.notificationTypeLayout);
            holder.titleTextView = convertView.findViewById(R.id.notificationTitleTextView);
            holder.bodyTextView = convertView.findViewById(R.id.notificationBodyTextView);
            holder.dateAndOwnerTextView = convertView.findViewById(R.id.notificationDateAndOwnerTextView);
            holder.readButton = convertView.findViewById(R.id.notificationReadButton);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position indexes datos, which holds only the matches once a filter has been
        // published.
        final Note notification = (Note) datos.get(position);

        holder.typeImageView.setImageDrawable(notification.getTypeIcon(myActivity));
        holder.typeLayout.setBackgroundColor(notification.getTypeColor(myActivity));
        holder.titleTextView.setText(notification.getName());
        holder.titleTextView.setTextColor(notification.getTypeTextColor(myActivity));
        holder.bodyTextView.setText(notification.getMessage());
        holder.dateAndOwnerTextView.setText(AppUtils.timestampToStringDateTime(notification.getDate()));
        holder.readButton.setImageDrawable(notification.getReadIcon(myActivity));

        // A fresh listener is set on each bind because a recycled row may have shown another note,
        // and it must capture the current one; the note is flagged as manually read before the
        // fragment is told.
        holder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.setManualRead(true);
                notificationsFragment.notificationReadEvent(notification);
            }
        });

        // The skin font is applied only when the skin names one; an empty value keeps the layout's
        // font.
        if (!xmlSkin.getDefaultFontFamily().isEmpty()) {
            notificationsFragment.changeFontFamily(holder.titleTextView, xmlSkin.getDefaultFontFamily());
            notificationsFragment.changeFontFamily(holder.bodyTextView, xmlSkin.getDefaultFontFamily());
            notificationsFragment.changeFontFamily(holder.dateAndOwnerTextView, xmlSkin.getDefaultFontFamily());
        }

        // Each bind of a note not yet manually read sends notificationReadTrueEvent, so scrolling
        // the same row back into view sends it again.
        if (!notification.isManualRead()) {
            notificationsFragment.notificationReadTrueEvent(notification);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return notificationsFilter;
    }
    private class NotificationsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on name or message: "meet" keeps a
            // note whose message reads "Meeting at noon". An empty constraint keeps every note,
            // because contains("") is true.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // The full list is scanned, so widening a query after narrowing it brings back notes
            // the earlier query hid.
            final List<Object> list = datosComplete;
            int count = list.size();
            final ArrayList<Object> nlist = new ArrayList<Object>();
            Object filterableString ;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (((Note)filterableString).getName().toLowerCase().contains(filterString)
                        || ((Note)filterableString).getMessage().toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced; datosComplete keeps every note for later queries.
            datos = (List<Object>) results.values;
            notifyDataSetChanged();
        }
    }
    /**
     * Caches a row's child views as its tag so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        ImageView typeImageView;
        ViewGroup typeLayout;
        TextView titleTextView;
        TextView bodyTextView;
        TextView dateAndOwnerTextView;
        ImageButton readButton;
    }
}
