/*
 * Supplies the custom popup that Google Maps shows when an address marker is tapped. The
 * constructor inflates one themed view, and each call to getInfoWindow refills that same view from
 * the Address stored for the marker in the shared map: names, street, postcode and city, a photo
 * and a checked or unchecked label. For markers with no entry it returns null, and getInfoContents
 * also returns null, so the map falls back to its default window.
 */
package com.brasarex.library.view.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientDetail;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class AddressInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final static String LOG_TAG = "AddressInfoWindowAdapter";

    /**
     * Encapsulates elements of a window that pops up when a marker is tapped.
     */
    private View view;

    /**
     * Held by reference, so markers the caller adds later are found too; values are cast to
     * Address in getInfoWindow, so any other non-null value type throws ClassCastException.
     */
    private HashMap<Marker, Object> addressMarkerMap;

    /**
     * The context given to the constructor must be a MyActivity, or the cast there fails; it
     * supplies image paths, strings and colours.
     */
    private MyActivity myActivity;

    public AddressInfoWindowAdapter(final Context context, final HashMap<Marker, Object> addressMarkerMap) {
        this.addressMarkerMap = addressMarkerMap;

        myActivity = (MyActivity) context;

        // The application context is wrapped in MapInfoWindowStyle so the inflated layout picks up
        // that theme; inflating with a null parent means the layout root's own layout params are
        // not applied.
        Context themeWrapper = new ContextThemeWrapper(context.getApplicationContext(), R.style.MapInfoWindowStyle);
        LayoutInflater layoutInflater = (LayoutInflater) themeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.map_info_window, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Address address = (Address) addressMarkerMap.get(marker);

        if (address == null) {
            return null;
        }

        // The drag hint is made visible only when the host is ClientDetail; nothing here hides it
        // again on the reused view.
        if (myActivity instanceof ClientDetail) {
            view.findViewById(R.id.hintDragTextView).setVisibility(View.VISIBLE);
        }

        TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        TextView dataTextView = (TextView) view.findViewById(R.id.dataTextView);
        TextView addressTextView = (TextView) view.findViewById(R.id.addressTextView);
        TextView cityTextView = (TextView) view.findViewById(R.id.cityTextView);

        // An empty client name shows "-" so the title line is never blank.
        if (!address.getClientName().isEmpty()) {
            nameTextView.setText(address.getClientName());
        } else {
            nameTextView.setText("-");
        }

        if (address.getAddress() != null && !address.getAddress().isEmpty()) {
            addressTextView.setText(address.getAddress());
        } else {
            addressTextView.setText("");
        }

        // Postcode and city are joined with a space, e.g. cp "28001" and city "Madrid" give "28001
        // Madrid"; with no city only "28001" shows, and with neither the line is empty.
        if (address.getCity() != null && !address.getCity().isEmpty()) {
            cityTextView.setText(address.getCity());
            if (address.getCp() != null && !address.getCp().isEmpty()) {
                cityTextView.setText(address.getCp() + " " + address.getCity());
            }
        } else {
            cityTextView.setText("");
            if (address.getCp() != null && !address.getCp().isEmpty()) {
                cityTextView.setText(address.getCp());
            }
        }

        if (address.getName() != null && !address.getName().isEmpty()) {
            dataTextView.setText(address.getName());
        } else {
            dataTextView.setText("");
        }

        ImageView photoImageView = (ImageView) view.findViewById(R.id.photoImageView);
        // The photo is first drawn as a circular bitmap; if that throws for any reason, a warning
        // is logged and the raw path is loaded as a URI instead.
        String imagePath = myActivity.getImagePath(address.getPhoto());
        try {
            photoImageView.setImageBitmap(AppUtils.getCircleBitmap(myActivity, imagePath));
        } catch (Exception e) {
            LogCp.w(LOG_TAG, "Error getting bitmap: " + e.getMessage());
            photoImageView.setImageURI(Uri.parse(imagePath));
        }

        TextView isCheckedTextView = (TextView) view.findViewById(R.id.isCheckedTextView);
        // Checked addresses get the green checked label, all others the yellow unchecked one.
        if (address.isChecked()) {
            isCheckedTextView.setText(myActivity.getString(R.string.checked_address));
            isCheckedTextView.setTextColor(myActivity.getResources().getColor(R.color.green_checked));
        } else {
            isCheckedTextView.setText(myActivity.getString(R.string.unchecked_address));
            isCheckedTextView.setTextColor(myActivity.getResources().getColor(R.color.yellow_unchecked));
        }

        // The single view built in the constructor is returned for every marker that has an
        // address, so each call overwrites what the previous marker showed.
        return view;
    }

    /**
     * Just return null to have the normal rectangular frame.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
