/*
 * Holds one client address as the model the app reads and writes: postal fields, contact data,
 * role flags (billing, send, default), a visit window, a zone and the routes that pass through it.
 * Every constructor goes through Address(long), which gives every String field "" and every object
 * field an empty instance, so the isEmpty() checks below work on fresh objects. Coordinates are
 * derived. The geoposition text is set first, then setLatLng() parses it into latitude and
 * longitude, and getLatLng() reports (0, 0) as no position. The static settings helpers read the
 * "clients_settings" preferences and need only a Context.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.LogCp;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Address of a client. ClientsGsonParser reads and writes it key by key (client_address_id,
 * address, num, city, cp, country, is_default, is_billing_address, is_send_address, zone, routes,
 * visit hours...). The coordinates come from geoposition ("latitude,longitude").
 */
public class Address extends BrasaRexObject {

    /**
     * Tag passed to LogCp for the warnings and errors logged by this class.
     */
    private static final String LOG_TAG = "Address";
    private static final String UPLOAD_PHOTO_METHOD_NAME = "method/address.uploadPhoto?ssid=YOUR_SSID";

    /**
     * 0 marks an address that is not stored yet. The no-argument and role-flag constructors both
     * leave it at 0, isNotEmpty() tests it, and getCpObjectId() returns it.
     */
    @SerializedName("client_address_id")
    private long addressId;
    private String name;
    private String address;
    @SerializedName("num")
    private String addressNum;
    @SerializedName("floor_level")
    private String floorLevel;
    private String city;
    private String cp;
    private String region;
    private String state;
    @SerializedName("address_country")
    private Country country;
    private String email;
    private String fax;
    private String phone;
    @SerializedName("phone_ext")
    private String phoneExtension;
    @SerializedName("mobile_phone")
    private String mobilePhone;
    private String web;
    private String comments;
    /**
     * Source text for the coordinates, "latitude,longitude". setGeoposition() does not update
     * latitude and longitude, so setLatLng() must be called afterwards.
     */
    private String geoposition;
    /**
     * Derived from geoposition by setLatLng(). Together with longitude, a value of (0, 0) means
     * the address has no position.
     */
    private double latitude;
    private double longitude;
    private String token;
    @SerializedName("file_id")
    private long fileId;
    private String photo;
    @SerializedName("client_id")
    private long clientId;
    @SerializedName("client_name")
    private String clientName;
    @SerializedName("is_checked")
    private boolean checked;
    @SerializedName("is_billing_address")
    private boolean billing;
    @SerializedName("is_send_address")
    private boolean send;
    @SerializedName("is_default")
    private boolean isDefault;
    private boolean active;
    /**
     * Start and end of the planned visit. getDate() exposes the start, and an end of 0 means no
     * end, which updateDate() preserves.
     */
    @SerializedName("visit_hour_start")
    private long visitHourStart;
    @SerializedName("visit_hour_end")
    private long visitHourEnd;
    @SerializedName("address_zone")
    private AddressZone addressZone;
    /**
     * hasDeliveryRoute() and setRouteByType() iterate this list without a null check, so
     * setRoutes() turns null into an empty list.
     */
    private List<Route> routes;

    /**
     * Cleared once geocoding the address text finds nothing, so it is not tried again.
     */
    private boolean performGeocode;

    /**
     * Gives every field a non-null value: Strings are "", and country, zone and routes are empty
     * instances. active and performGeocode start true, and everything else starts at false or 0.
     */
    public Address(long addressId) {
        this.addressId = addressId;
        this.name = "";
        this.address = "";
        this.addressNum = "";
        this.floorLevel = "";
        this.city = "";
        this.cp = "";
        this.region = "";
        this.state = "";
        this.country = new Country();
        this.email = "";
        this.fax = "";
        this.phone = "";
        this.phoneExtension = "";
        this.mobilePhone = "";
        this.web = "";
        this.comments = "";
        this.geoposition = "";
        this.latitude = 0;
        this.longitude = 0;
        this.token = "";
        this.fileId = 0;
        this.photo = "";
        this.clientId = 0;
        this.clientName = "";
        this.checked = false;
        this.billing = false;
        this.send = false;
        this.isDefault = false;
        this.active = true;
        this.visitHourStart = 0;
        this.visitHourEnd = 0;
        this.addressZone = new AddressZone();
        this.routes = new ArrayList<>();
        this.performGeocode = true;
    }

    public Address() {
        // Id 0 creates an address that is not yet stored.
        this(0);
    }

    /**
     * A new address with its role flags: billing address, main (default) address, send address.
     */
    public Address(boolean billing, boolean isDefault, boolean send) {
        // The this(0) call runs first so that every default is in place, and only then are the
        // three role flags overwritten.
        this(0);
        this.billing = billing;
        this.isDefault = isDefault;
        this.send = send;
    }

    //<editor-fold desc="Settings">

    /**
     * Digits a postal code must have (clients_postal_code_length); 0 means any length.
     */
    public static int postalCodeLength(Context context) {
        // Reads the setting as a string from the private "clients_settings" preferences. A missing
        // key gives the default "0", which means any length.
        SharedPreferences sharedPreferences = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
        try {
            // The value is trimmed before parsing, so " 5 " gives 5. A non-number such as "five"
            // throws NumberFormatException, which is logged and gives 0.
            return Integer.parseInt(sharedPreferences.getString("clients_postal_code_length", "0").trim());
        } catch (NumberFormatException e) {
            LogCp.w(LOG_TAG, "Invalid clients_postal_code_length: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Each of the three show* helpers reads its own key through isShown(), so a key that was never
     * stored shows the view.
     */
    public static boolean showAddressWebView(Context context) {
        return isShown(context, "clients_show_address_web");
    }

    public static boolean showAddressPhoneExtView(Context context) {
        return isShown(context, "clients_show_address_phone_ext");
    }

    public static boolean showAddressCommentsView(Context context) {
        return isShown(context, "clients_show_address_comments");
    }

    /**
     * Shown unless the clients setting is exactly "false".
     */
    private static boolean isShown(Context context, String key) {
        // The default is "true" and the comparison is case-sensitive. For example, "false" hides
        // the view, while a missing key, "FALSE" or "0" all show it.
        return !context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE).getString(key, "true").equals("false");
    }

    //</editor-fold>

    //<editor-fold desc="Geoposition">

    /**
     * Null when the address has no coordinates, that is (0, 0).
     */
    @Override
    public LatLng getLatLng() {
        // A point stored at exactly (0, 0) is therefore also reported as having no position.
        if (latitude == 0 && longitude == 0) {
            return null;
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * Takes the coordinates from geoposition ("latitude,longitude"); an empty or malformed one
     * gives (0, 0).
     */
    @Override
    public void setLatLng() {
        // Zeroing first means an empty geoposition leaves (0, 0) and does not keep coordinates
        // from an earlier parse.
        latitude = 0;
        longitude = 0;
        if (!geoposition.isEmpty()) {
            // For example, "40.4168, -3.7038" splits on the comma and trims to 40.4168 and
            // -3.7038. "40.4168" alone has no second element, and the index error falls into the
            // catch below.
            String[] latlng = geoposition.split(",");
            try {
                latitude = Double.parseDouble(latlng[0].trim());
                longitude = Double.parseDouble(latlng[1].trim());
            } catch (Exception e) {
                LogCp.e(LOG_TAG, "Invalid geoposition " + geoposition + ": " + e.getMessage());
                // Both values are zeroed again because latitude may already have parsed before
                // longitude failed. Without this, a half-set position would be left behind.
                latitude = 0;
                longitude = 0;
            }
        }
    }

    /**
     * Clears the text and the coordinates and turns geocoding back on, so the address text can be
     * geocoded again after it changes.
     */
    public void resetGeopositionValues() {
        geoposition = "";
        latitude = 0;
        longitude = 0;
        performGeocode = true;
    }

    /**
     * Within 0.001 degrees on each axis.
     */
    public boolean isSamePosition(LatLng latLng) {
        // A null argument gives false. 0.001 degrees of latitude is roughly 111 m. For example, a
        // stored 40.4168 against 40.4175 differs by 0.0007, so the positions count as the same.
        return latLng != null && Math.abs(latLng.latitude - latitude) < 0.001 && Math.abs(latLng.longitude - longitude) < 0.001;
    }

    /**
     * Fills the address from an inverse geocode. The id, name and geoposition are kept.
     */
    public void setAddressValues(String address, String addressNum, String city, String cp, String countryName,
                                 String countryCode, String region, String state) {
        // A new Country is built rather than renaming the current one, so any other holder of the
        // old Country object keeps its values.
        this.address = address;
        this.addressNum = addressNum;
        this.city = city;
        this.cp = cp;
        this.country = new Country();
        this.country.setName(countryName);
        this.country.setCode(countryCode);
        this.region = region;
        this.state = state;
    }

    /**
     * Empties the postal part when an inverse geocode finds nothing. The id, name and geoposition
     * are kept.
     */
    public void clearAddress() {
        // Floor level, contact fields and coordinates are left as they are. Only the fields that
        // an inverse geocode fills are emptied.
        address = "";
        addressNum = "";
        city = "";
        cp = "";
        country = new Country();
        region = "";
        state = "";
    }

    //</editor-fold>

    //<editor-fold desc="Routes">

    public boolean hasDeliveryRoute() {
        // Returns on the first delivery route found. An empty list gives false.
        for (Route route : routes) {
            if (route.isDeliveryRoute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An address has one route of each type: the new one replaces the route of its type.
     */
    public void setRouteByType(Route route) {
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException. Every route of the same type id is
        // dropped, even if there are several, and the new route goes to the end of the list.
        List<Route> sameType = new ArrayList<>();
        for (Route addressRoute : routes) {
            if (addressRoute.getTypeId() == route.getTypeId()) {
                sameType.add(addressRoute);
            }
        }
        routes.removeAll(sameType);
        routes.add(route);
    }

    /**
     * The planned visit of the address in a route moves to that time, keeping its length.
     */
    public void updateDate(long date) {
        // The length must be taken before visitHourStart is overwritten. For example, start 1000
        // and end 4600 give a length of 3600, so updateDate(8000) yields 8000 to 11600. An end
        // that is not after the start gives a length of 0.
        long duration = visitHourEnd > visitHourStart ? visitHourEnd - visitHourStart : 0;
        visitHourStart = date;
        // An end of 0 means no end, and it stays 0 rather than becoming date.
        if (visitHourEnd != 0) {
            visitHourEnd = date + duration;
        }
    }

    /**
     * Route plans sort addresses by the start of their visit.
     */
    @Override
    public long getDate() {
        return visitHourStart;
    }

    //</editor-fold>

    /**
     * The address as an e-mail recipient: its name and e-mail.
     */
    public Contact toContactEmail() {
        // Only the name and e-mail are copied. Phones and the postal fields are not carried into
        // the Contact.
        Contact contact = new Contact();
        contact.setName(name);
        contact.setEmail(email);
        return contact;
    }

    /**
     * An address that already exists in the core (it has an id).
     */
    public boolean isNotEmpty() {
        // The no-argument and role-flag constructors leave the id at 0, so freshly built addresses
        // read as empty here.
        return addressId != 0;
    }

    @Override
    public Address getAddressObject() {
        return this;
    }

    @Override
    public long getCpObjectId() {
        // The address id doubles as the generic object id.
        return addressId;
    }

    /** Addresses and contacts of a client are deleted from its lists by a long press. */
    @Override
    public boolean canBeDeleted(MyActivity activity) {
        return true;
    }

    @Override
    public boolean hasCustomPhoto() {
        // setPhoto() maps null to "", which is what makes this isEmpty() call work after a null is
        // passed in.
        return !photo.isEmpty();
    }

    @Override
    public String getDefaultPhoto() {
        return "m_nophoto.jpg";
    }

    @Override
    public String getUploadMethodName() {
        return UPLOAD_PHOTO_METHOD_NAME;
    }

    //<editor-fold desc="Getters/setters">

    public long getAddressId() {
        return addressId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressNum() {
        return addressNum;
    }

    public void setAddressNum(String addressNum) {
        this.addressNum = addressNum;
    }

    public String getFloorLevel() {
        return floorLevel;
    }

    public void setFloorLevel(String floorLevel) {
        this.floorLevel = floorLevel;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        // A null argument becomes an empty Country, so getCountry() returns an object rather than
        // null after this call.
        this.country = country == null ? new Country() : country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneExtension() {
        return phoneExtension;
    }

    public void setPhoneExtension(String phoneExtension) {
        this.phoneExtension = phoneExtension;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getGeoposition() {
        return geoposition;
    }

    public void setGeoposition(String geoposition) {
        // Null is stored as "" because setLatLng() calls geoposition.isEmpty().
        this.geoposition = geoposition == null ? "" : geoposition;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public long getFileId() {
        return fileId;
    }

    @Override
    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    @Override
    public void setPhoto(String photo) {
        // Null is stored as "" so that hasCustomPhoto() can call isEmpty().
        this.photo = photo == null ? "" : photo;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isBilling() {
        return billing;
    }

    public void setBilling(boolean billing) {
        this.billing = billing;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getVisitHourStart() {
        return visitHourStart;
    }

    public void setVisitHourStart(long visitHourStart) {
        this.visitHourStart = visitHourStart;
    }

    public long getVisitHourEnd() {
        return visitHourEnd;
    }

    public void setVisitHourEnd(long visitHourEnd) {
        this.visitHourEnd = visitHourEnd;
    }

    public AddressZone getAddressZone() {
        return addressZone;
    }

    public void setAddressZone(AddressZone addressZone) {
        // Null becomes an empty zone, whose zone id of 0 means no zone.
        this.addressZone = addressZone == null ? new AddressZone() : addressZone;
    }

    public List<Route> getRoutes() {
        // Returns the list held by this address itself, so adding to or removing from the result
        // changes the address's routes.
        return routes;
    }

    public void setRoutes(List<Route> routes) {
        this.routes = routes == null ? new ArrayList<>() : routes;
    }

    public boolean isPerformGeocode() {
        return performGeocode;
    }

    public void setPerformGeocode(boolean performGeocode) {
        // Lets a caller stop further geocoding attempts; resetGeopositionValues() sets it back to
        // true.
        this.performGeocode = performGeocode;
    }

    //</editor-fold>
}
