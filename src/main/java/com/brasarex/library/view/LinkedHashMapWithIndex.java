package com.brasarex.library.view;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implementation of LinkedHashMap with the possibility of getting the Index of the Marker (Marker, Object) when u want
 */
public class LinkedHashMapWithIndex extends LinkedHashMap<Marker, Object> {

    private static final long serialVersionUID = 1L;

    private List<Marker> markers = new ArrayList<Marker>();

    /*
     * (non-Javadoc)
     * @see java.util.HashMap#clear()
     */
    @Override
    public void clear() {
        super.clear();

        markers.clear();
    }

    /*
     * (non-Javadoc)
     * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public Object put(Marker key, Object value) {
        // Every put is appended, including one that overwrites an existing key.
        markers.add(key);

        return super.put(key, value);
    }

    /**
     * Retrieves the index of a key in the map (note: watch out, this only works if, before adding or removing more keys to the hashmap,
     * this function is executed.
     */
    public int getIndexOf(Marker marker) {
        return markers.indexOf(marker);
    }
}
