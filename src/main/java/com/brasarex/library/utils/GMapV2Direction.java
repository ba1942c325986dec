package com.brasarex.library.utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Road route between two points from the Google Maps Directions service (XML output). Must run
 * off the UI thread.
 */
public class GMapV2Direction {

    private static final String LOG_TAG = "GMapV2Direction";

    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/xml";

    /**
     * Asks for the route from start to end with the given travel mode ("driving", "walking"...).
     * Returns null when the service cannot be reached or answers with no XML.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = String.format(Locale.US, "%s?origin=%f,%f&destination=%f,%f&sensor=false&units=metric&mode=%s",
                DIRECTIONS_URL, start.latitude, start.longitude, end.latitude, end.longitude, mode);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(in);
            in.close();
            return doc;
        } catch (Exception e) {
            LogCp.e(LOG_TAG, "Error getting directions", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The points of the first route's path, decoded from each step's polyline in order. An answer
     * without a route (or no answer) gives an empty list.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (doc == null) {
            return points;
        }
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            NodeList polylines = ((Element) steps.item(i)).getElementsByTagName("points");
            if (polylines.getLength() > 0) {
                points.addAll(decodePolyline(polylines.item(0).getTextContent()));
            }
        }
        return points;
    }

    /**
     * Decodes Google's encoded polyline format (5 decimal places, zigzag-encoded deltas in 5-bit
     * chunks).
     */
    private ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = new int[1];
            index = decodeValue(encoded, index, result);
            lat += result[0];
            index = decodeValue(encoded, index, result);
            lng += result[0];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    private int decodeValue(String encoded, int index, int[] result) {
        int shift = 0;
        int value = 0;
        int chunk;
        do {
            chunk = encoded.charAt(index++) - 63;
            value |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20 && index < encoded.length());
        result[0] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
        return index;
    }
}
