/*
 * Supplies the custom info window for client markers on a GoogleMap. A single window view is
 * inflated once and refilled from the ClientObject mapped to the marker each time a window is
 * requested, so every field is overwritten or cleared on each call. Markers without a client
 * return null from getInfoWindow, and getInfoContents also returns null, so GoogleMap falls back
 * to its default window.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class ClientInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Map shared with the caller; its values are cast to ClientObject when a window is built.
     */
    private HashMap<Marker, Object> clientMarkerMap;
    private final static String LOG_TAG = "ClientInfoWindowAdapter";

    private MyActivity myActivity;
    private View view;

    public ClientInfoWindowAdapter(MyActivity myActivity, HashMap<Marker, Object> clientMarkerMap) {
        this.clientMarkerMap = clientMarkerMap;
        this.myActivity = myActivity;
        // Inflated without a parent, using a theme wrapper over the application context so that
        // the layout's attributes resolve from MapInfoWindowStyle.
        view = ((LayoutInflater) new ContextThemeWrapper(myActivity.getApplicationContext(),
                R.style.MapInfoWindowStyle).getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.map_info_window, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Any non-null value for the marker must be a ClientObject, or the cast throws.
        ClientObject client = (ClientObject) clientMarkerMap.get(marker);
        if (client == null) return null;

        TextView nameTextView = view.findViewById(R.id.nameTextView);
        TextView dataTextView = view.findViewById(R.id.dataTextView);
        TextView cityTextView = view.findViewById(R.id.cityTextView);
        TextView addressTextView = view.findViewById(R.id.addressTextView);

        // Texts are cleared explicitly when data is missing because the view is reused and would
        // otherwise keep the previous client's values.
        if (client.getName() != null && !client.getName().isEmpty())
            nameTextView.setText(client.getName());
        else
            nameTextView.setText("");

        //data
        if (client.getMainContact() != null && !client.getMainContact().getName().isEmpty())
            dataTextView.setText(client.getMainContact().getName());
        else
            dataTextView.setText("");

        //address
        if (client.getAddresses() != null && !client.getAddresses().isEmpty())
            addressTextView.setText(client.getAddresses());
        else
            addressTextView.setText("");

        if (client.getMainAddress() != null) {
            Address address = client.getMainAddress();
            // Postal code and city joined by one space.
            cityTextView.setText(address.getCp() + " " + address.getCity());
        } else {
            cityTextView.setText("");
        }

        ImageView photo = (ImageView) view.findViewById(R.id.photoImageView);
        String path = myActivity.getImagePath(client.getPhoto());
        // Tries a circular bitmap from the resolved path; on any exception it logs a warning and
        // sets the raw path as an image URI instead.
        try {
            photo.setImageBitmap(AppUtils.getCircleBitmap(myActivity, path));
        } catch (Exception e) {
            LogCp.w(LOG_TAG, "Error getting bitmap: " + e.getMessage());
            photo.setImageURI(Uri.parse(path));
        }

        TextView isCheckedTextView = (TextView) view.findViewById(R.id.isCheckedTextView);
        // With no main address, the text shows the unchecked state.
        if (client.getMainAddress() != null && client.getMainAddress().isChecked()) {
            isCheckedTextView.setText(myActivity.getString(R.string.checked_address));
            isCheckedTextView.setTextColor(myActivity.getResources().getColor(R.color.green_checked));
        } else {
            isCheckedTextView.setText(myActivity.getString(R.string.unchecked_address));
            isCheckedTextView.setTextColor(myActivity.getResources().getColor(R.color.yellow_unchecked));
        }

        ((LinearLayout) view.findViewById(R.id.classLayoutMedals)).removeAllViews();
        // The medal row is emptied just above, so icons do not pile up across calls on the shared
        // view.
        configPotencialMedals(view, client);

        return view;
    }

    /**
     * Adds five 8x8 icons when the client has a score, one per step 1 to 5. Icon i is active when
     * score >= i, so a score of 3 gives three active and two normal icons.
     */
    private void configPotencialMedals(View view, ClientObject clientObject) {
        if (clientObject.hasScore()) {
            view.findViewById(R.id.classLayoutMedals).setVisibility(View.VISIBLE);
            for (int i = 1; i <= 5; i++) {
                ImageView imageView = new ImageView(myActivity);
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(8, 8);
                // Each icon gets a 5 right margin except the last.
                l.setMargins(0, 0, 5, 0);
                imageView.setLayoutParams(l);
                if (clientObject.getScore() >= i)
                    imageView.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.ic_ranking_active));
                else
                    imageView.setImageDrawable(myActivity.getResources().getDrawable(R.drawable.ic_ranking_normal));
                // The params object is already attached to the image view, so resetting its
                // margins here still takes effect for the fifth icon.
                if (i == 5)
                    l.setMargins(0, 0, 0, 0);
                ((LinearLayout) view.findViewById(R.id.classLayoutMedals)).addView(imageView);
            }
        } else {
            view.findViewById(R.id.classLayoutMedals).setVisibility(View.GONE);
        }
    }

    /**
     * Returning null here lets GoogleMap use its default contents.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
