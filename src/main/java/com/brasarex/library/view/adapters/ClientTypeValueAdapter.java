package com.brasarex.library.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.parsersXML.XMLSkin;

import java.util.List;

/**
 * Spinner adapter that shows each ClientTypeValue's name. Ids are positions, so they are not
 * stable when the list changes.
 */
public class ClientTypeValueAdapter extends BaseAdapter {
    private List<ClientTypeValue> listValues;
    private ViewHolder holder;
    private LayoutInflater inflater;
    private Context context;
    private XMLSkin xmlSkin;

    public ClientTypeValueAdapter(Context context, XMLSkin xmlSkin, List<ClientTypeValue> listValues) {
        this.listValues = listValues;
        this.inflater = LayoutInflater.from(context);
        this.xmlSkin = xmlSkin;
        this.context = context;
    }

    @Override
    public int getCount() {
        // listValues must not be null.
        return listValues.size();
    }

    @Override
    public ClientTypeValue getItem(int position) {
        return listValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        if (view == null) {
            // No parent is passed, so layout params set on the row's root in XML are ignored.
            view = inflater.inflate(R.layout.client_type_value_spinner_item, null);
            // Creates a ViewHolder and stores a reference to the child view
            // we want to bind data to.
            holder = new ViewHolder();
            holder.tv = (TextView) view.findViewById(R.id.clientTypeValueTextView);
            view.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView.
            holder = (ViewHolder) view.getTag();
        }

        // Bind the data efficiently with the holder.
        ClientTypeValue value = listValues.get(position);
        holder.tv.setText(value.getName());
        return view;
    }

    private class ViewHolder {
        TextView tv;
    }
}
