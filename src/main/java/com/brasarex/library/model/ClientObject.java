/*
 * Models one client record that can be reported on. It holds contact data, addresses, contacts,
 * credit figures, classification types, price list, payment options and campaigns, and offers
 * lookups over them. The constructor gives nearly every field an empty string, zero or empty list,
 * so most getters return non-null values until a setter replaces them; geo, html, addresses,
 * mainAddress and mainContact are the exceptions. Static helpers read feature flags stored as the
 * strings "true"/"false" in the "clients_settings" preferences. Client types are built in order:
 * setDefaultClientTypeType or initClientTypes first, then setDefaultValuesFromConfigurations,
 * which reads the type value that step selected.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.LogCp;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClientObject extends CpReportableObject {

    /**
     * These kind codes are strings, so they must be compared as text, e.g. with equals, not as
     * numbers.
     */
    public static final String TYPE_CLIENTS = "1";
    public static final String TYPE_PROSPECTUS = "2";
    public static final String TYPE_INDIRECT = "55";

    private static final String UPLOAD_PHOTO_METHOD_NAME = "method/client.uploadPhoto?ssid=YOUR_SSID";
    private static final String LOG_TAG = "ClientObject";

    /**
     * NO_SCORE is the sentinel the constructor starts with and hasScore tests against; real scores
     * are handled by the medal methods.
     */
    public static final int STATUS_ACTIVATED = 1;
    public static final int STATUS_DEACTIVATED = 2;
    public static final int NO_SCORE = -1;

    /**
     * The live-price-list codes and the request codes reuse the values 1 and 2, so a bare code
     * does not say which operation produced it.
     */
    public static final int LIVE_PRICE_LIST_SUCCESS_CODE = 1;
    public static final int LIVE_PRICE_LIST_ERROR_CODE = 2;
    public static final int LIVE_PRICE_LIST_NOT_REQUESTED_ERROR_CODE = 5;
    public static final int REQUEST_LIVE_PRICE_LIST_SUCCESS_CODE = 1;
    public static final int REQUEST_LIVE_PRICE_LIST_ERROR_CODE = 2;
    public static final int REQUEST_LIVE_PRICE_LIST_IN_COURSE_ERROR_CODE = 4;

    /**
     * Maps the JSON key "client_id" onto id; getReportableIdTag returns the same key text.
     */
    @SerializedName("client_id")
    private long id;

    private String name;
    private String code;
    private String email;
    private String tlf;
    private String geo;
    private String addresses;
    private String html;
    private String cif;
    private String comments;
    private String language;
    private String tlf2;
    private String alias;
    /**
     * Kept non-empty by the constructor and setPhoto, which both fall back to
     * "company-no-photo.jpg"; hasCustomPhoto relies on that name.
     */
    private String photo;
    private long fileId;

    private int defaultCatalogPriceListId;
    private int score;
    private double totalCredit;
    private double currentRisk;
    private double availableCredit;
    private int languageId;
    private long parentId;
    private String parent;

    private long routeId;
    private String routeName;

    private boolean specialPrices;
    private String fax;
    private String aux;
    private String aux2;
    private boolean active;
    private Address mainAddress;
    /**
     * Declared with the base element type, but every lookup below casts each element to Address,
     * so putting any other kind of object here makes those lookups throw ClassCastException.
     */
    private ArrayList<BrasaRexObject> secondaryAddresses;
    private Contact mainContact;
    /**
     * Elements are cast to Contact in getDefaultContactId, so only Contact objects belong here.
     */
    private ArrayList<BrasaRexObject> secondaryContacts;
    private List<UserGroup> groups;
    private boolean reservation;
    private PriceList priceList;

    private long paymentMethodId;
    private List<PaymentMethod> paymentMethods;
    private List<Payterm> payterms;
    private boolean enablePayterms;

    private List<Delivery> dateDeliveryList;
    private List<ClientType> clientTypes;
    private List<BankData> bankData;
    private List<Campaign> campaigns;
    private int deliveryDelta;
    private String discountListName;
    private String conditionsText;
    private String businessName;
    private double points;
    private List<Warehouse> warehouses;

    private String symbolLeft;
    private String symbolRight;

    /**
     * Zero means no explicit group; getGroupId then falls back to the selected entry in groups.
     */
    private long groupId;
    private String discountPercent;
    private double ordersMinImport;
    private boolean addressAsBilling;

    /**
     * Delegates with id 0 and an empty name, so a new client starts unsaved, with all the defaults
     * below.
     */
    public ClientObject() {
        this(0,"");
    }

    /**
     * Fills every field that later code calls methods on, such as equals in update and isEmpty in
     * hasCustomPhoto, so those calls do not hit null on a fresh object.
     */
    public ClientObject(long clientId, String clientName) {
        id = clientId;
        name = clientName;
        discountListName = "";
        conditionsText = "";
        businessName = "";
        reportableType = REPORTABLE_TYPE_CLIENT;
        payterms = new ArrayList<>();
        dateDeliveryList = new ArrayList<>();
        clientTypes = new ArrayList<>();
        paymentMethods = new ArrayList<>();
        symbolLeft = "";
        symbolRight = "";
        routeId = 0;
        routeName = "";
        alias = "";
        code = "";
        email = "";
        cif = "";
        comments = "";
        language = "";
        tlf = "";
        tlf2 = "";
        fileId = 0;
        photo = "company-no-photo.jpg";
        defaultCatalogPriceListId = 0;
        // Starts without a score, so hasScore is false until setScore or update supplies one.
        score = NO_SCORE;
        mainAddress = null;
        mainContact = null;
        secondaryAddresses = new ArrayList<>();
        secondaryContacts = new ArrayList<>();
        totalCredit = 0;
        currentRisk = 0;
        availableCredit = 0;
        languageId = 0;
        parentId = 0;
        parent = "";
        fax = "";
        aux = "";
        aux2 = "";
        active = true;
        groups = new ArrayList<>();
        // A PriceList is created up front so setDefaultValues can set its id without a null check.
        priceList = new PriceList();
        bankData = new ArrayList<>();
        campaigns = new ArrayList<>();
        discountPercent = "";
        ordersMinImport = 0;
        // Stays true unless setDefaultValuesFromConfigurations finds the field visible and reads a
        // different default.
        addressAsBilling = true;
        warehouses = new ArrayList<>();
    }

    @Override
    public long getReportableId() {
        return id;
    }

    /**
     * Deletion is refused for every client, whatever activity is passed.
     */
    @Override
    public boolean canBeDeleted(MyActivity activity) {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDefaultPhoto() {
        return "company-no-photo.jpg";
    }

    @Override
    public String getReportableIdTag() {
        return "client_id";
    }

    @Override
    public String getStatusHistoryTag() {
        return "client_status_history_id";
    }

    @Override
    public String getReportableTokenTag () {
        return "client_token";
    }

    /**
     * Preference values are stored as strings and parsed with Long.parseLong; a missing key yields
     * "0" and so id 0, while a non-numeric stored value throws NumberFormatException. Each call
     * also appends one more client-type entry through setDefaultClientTypeType.
     */
    public void setDefaultValues(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);

        setDefaultClientTypeType(context);

        priceList.setPriceListId(Long.parseLong(sharedPreferences.getString("clients_default_pricelist", "0")));
        paymentMethodId = Long.parseLong(sharedPreferences.getString("clients_default_payment_method", "0"));
    }

    @Override
    public LatLng getLatLng() {
        // Without a main address there is nothing to place on a map, so this logs a warning and
        // returns null; callers must handle the null.
        if(mainAddress == null){
            LogCp.w(LOG_TAG, "Client " + name + " has NULL main address");
            return null;
        }

        return mainAddress.getLatLng();
    }

    @Override
    public Address getAddressObject() {
        return getMainAddress();
    }

    @Override
    public String getUploadMethodName() {
        return UPLOAD_PHOTO_METHOD_NAME;
    }

    /**
     * Order of preference: main address, then the first secondary address (the loop returns on its
     * first pass), then 0 when both are absent.
     */
    public long getDefaultAddressId() {
        if(mainAddress != null){
            return mainAddress.getAddressId();
        }

        for(BrasaRexObject cp : secondaryAddresses){
            return ((Address)cp).getAddressId();
        }

        return 0L;
    }

    /**
     * Picks a billing address: the main one if it is flagged billing, else the first billing
     * secondary. If none is flagged it falls back to getDefaultAddressId. For example, if the main
     * address has id 7 and is not billing and no secondary is billing, the result is still 7.
     */
    public long getDefaultBillingAddressId() {
        if(mainAddress != null && mainAddress.isBilling()){
            return mainAddress.getAddressId();
        }

        for(BrasaRexObject cp : secondaryAddresses){
            Address a = (Address)cp;
            if(a.isBilling()){
                return a.getAddressId();
            }
        }

        return getDefaultAddressId();
    }

    /**
     * Same search as the billing lookup but on the send flag, with the same fallback to the
     * general default address.
     */
    public long getDefaultSendAddressId() {
        if(mainAddress != null && mainAddress.isSend()){
            return mainAddress.getAddressId();
        }

        for(BrasaRexObject cp : secondaryAddresses){
            Address a = (Address)cp;
            if(a.isSend()){
                return a.getAddressId();
            }
        }

        return getDefaultAddressId();
    }

    /**
     * Mirrors getDefaultAddressId for contacts: main contact, then the first secondary, then 0.
     */
    public long getDefaultContactId() {
        if(mainContact != null){
            return mainContact.getContactId();
        }

        for(BrasaRexObject cp : secondaryContacts){
            return ((Contact)cp).getContactId();
        }

        return 0L;
    }

    /**
     * Searches the main address, then the secondaries. On a miss it returns a new Address with id
     * 0 rather than null, so callers detect "not found" by that id.
     */
    public Address getAddress(long addressId) {
        if(mainAddress != null && mainAddress.getAddressId() == addressId){
            return mainAddress;
        }

        for(BrasaRexObject cp : secondaryAddresses){
            Address address = (Address)cp;
            if(address.getAddressId() == addressId){
                return address;
            }
        }

        return new Address(0L);
    }

    /**
     * Creation is blocked only when the stored flag is exactly "true"; a missing key or any other
     * value allows it. The toast shows only when creation is blocked and withToast is set.
     */
    public static boolean canBeCreated(Context context, boolean withToast) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
        boolean result = !sharedPreferences.getString("disabled_create_clients", "false").equals("true");

        if(!result && withToast){
            Toast.makeText(context, context.getString(R.string.disabled_create_clients_message), Toast.LENGTH_LONG).show();
        }

        return result;
    }

    /**
     * Same rule as canBeCreated, applied to the edit flag.
     */
    public static boolean canBeEdited(Context context, boolean withToast) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
        boolean result = !sharedPreferences.getString("disabled_edit_clients", "false").equals("true");

        if(!result && withToast){
            Toast.makeText(context, context.getString(R.string.disabled_edit_clients_message), Toast.LENGTH_LONG).show();
        }

        return result;
    }

    /**
     * The opposite default of the create/edit checks: comments are editable only when the flag is
     * explicitly "true".
     */
    public static boolean commentCanBeEdited(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("clients_editable_client_comments", "false").equals("true");
    }

    public static boolean isDisabledDeactivatedFilter(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("clients_settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("clients_disabled_deactivated_filter", "false").equals("true");
    }

    public boolean hasScore() {
        return score != NO_SCORE;
    }

    /**
     * Maps exact scores: 0–2 give bronze, 3–4 silver, 5 gold, and any other value, including
     * NO_SCORE (-1), falls to bronze.
     */
    public String getPotencialNoteMedals(Context context) {
        switch (score) {
        case 0:
            return context.getString(R.string.medal_bronze);
        case 1:
            return context.getString(R.string.medal_bronze);
        case 2:
            return context.getString(R.string.medal_bronze);
        case 3:
            return context.getString(R.string.medal_silver);
        case 4:
            return context.getString(R.string.medal_silver);
        case 5:
            return context.getString(R.string.medal_gold);
        default:
            return context.getString(R.string.medal_bronze);
        }
    }

    /**
     * Uses range checks instead of exact values: below 3 (including -1) is bronze, 3–4 silver, 5
     * or more gold, so a score of 7 draws the gold image. big chooses the larger drawable of each
     * pair.
     */
    public Drawable getMedalImage(Context context, boolean big) {
        if(score < 3){
            return big ? context.getResources().getDrawable(R.drawable.ic_medal_bronze_big) : context.getResources().getDrawable(R.drawable.ic_medal_bronze);
        } else if(score < 5){
            return big ? context.getResources().getDrawable(R.drawable.ic_medal_silver_big) : context.getResources().getDrawable(R.drawable.ic_medal_silver);
        } else {
            return big ? context.getResources().getDrawable(R.drawable.ic_medal_gold_big) : context.getResources().getDrawable(R.drawable.ic_medal_gold);
        }
    }

    /**
     * Replaces any existing groups with this single one and marks it selected, which is what
     * getSelectedGroup looks for. The passed object itself is modified.
     */
    public void setGroup(UserGroup userGroup) {
        groups.clear();

        userGroup.setSelected(true);
        groups.add(userGroup);
    }

    /**
     * Copies the listed scalar fields from another client; the argument must be a ClientObject or
     * the cast throws. Addresses, contacts, lists, price list and payment data are not touched.
     * The equals calls run on this object's strings, so these fields must not have been set to
     * null.
     */
    @Override
    public void update(BrasaRexObject cpObject) {
        ClientObject client = (ClientObject)cpObject;

        name = name.equals(client.getName()) ? name : client.getName();
        code = code.equals(client.getCode()) ? code : client.getCode();
        alias = alias.equals(client.getAlias()) ? alias : client.getAlias();
        tlf = tlf.equals(client.getTlf()) ? tlf : client.getTlf();
        tlf2 = tlf2.equals(client.getTlf2()) ? tlf2 : client.getTlf2();
        email = email.equals(client.getEmail()) ? email : client.getEmail();
        cif = cif.equals(client.getCif()) ? cif : client.getCif();
        comments = comments.equals(client.getComments()) ? comments : client.getComments();
        language = language.equals(client.getLanguage()) ? language : client.getLanguage();
        score = score == client.getScore() ? score : client.getScore();
        currentRisk = currentRisk == client.getCurrentRisk() ? currentRisk : client.getCurrentRisk();
        totalCredit = totalCredit == client.getTotalCredit() ? totalCredit : client.getTotalCredit();
        availableCredit = availableCredit == client.getAvailableCredit() ? availableCredit : client.getAvailableCredit();
        language = language.equals(client.getLanguage()) ? language : client.getLanguage();
        languageId = languageId == client.getLanguageId() ? languageId : client.getLanguageId();
        parentId = parentId == client.getParentId() ? parentId : client.getParentId();
        parent = parent.equals(client.getParent()) ? parent : client.getParent();
        fileId = fileId == client.getFileId() ? fileId : client.getFileId();
        ownerId = ownerId == client.getOwnerId() ? ownerId : client.getOwnerId();
        active = active == client.isActive() ? active : client.isActive();
        photo = photo.equals(client.getPhoto()) ? photo : client.getPhoto();
        reportableType = reportableType == client.getReportableType() ? reportableType : client.getReportableType();
    }

    /**
     * Uses contains, not equals, so a path or URL that ends in the default file name still counts
     * as no custom photo.
     */
    @Override
    public boolean hasCustomPhoto() {
        return !photo.isEmpty() && !photo.contains("company-no-photo.jpg");
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the same id as getId and getReportableId.
     */
    @Override
    public long getCpObjectId() {
        return id;
    }

    public String getTlf() {
        return tlf;
    }

    public void setTlf(String tlf) {
        this.tlf = tlf;
    }

    /**
     * No constructor default, so this may return null.
     */
    public String getGeo() {
        return geo;
    }

    /**
     * Also has no constructor default and may be null until setHtml is called.
     */
    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * May likewise be null; this is a single string, separate from the structured mainAddress and
     * secondaryAddresses.
     */
    public String getAddresses() {
        return addresses;
    }

    public void setAddresses(String addresses) {
        this.addresses = addresses;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTlf2() {
        return tlf2;
    }

    public void setTlf2(String tlf2) {
        this.tlf2 = tlf2;
    }

    public Address getMainAddress() {
        return mainAddress;
    }

    public void setMainAddress(Address mainAddress) {
        this.mainAddress = mainAddress;
    }

    public ArrayList<BrasaRexObject> getSecondaryAddresses() {
        return secondaryAddresses;
    }

    public void setSecondaryAddresses(
            ArrayList<BrasaRexObject> secondaryAddresses) {
        this.secondaryAddresses = secondaryAddresses;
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
        // An empty string becomes the default photo name, which keeps hasCustomPhoto false;
        // passing null throws NullPointerException from isEmpty.
        this.photo = photo.isEmpty() ? "company-no-photo.jpg" : photo;
    }

    public Contact getMainContact() {
        return mainContact;
    }

    public void setMainContact(Contact mainContact) {
        this.mainContact = mainContact;
    }

    public ArrayList<BrasaRexObject> getSecondaryContacts() {
        return secondaryContacts;
    }

    public void setSecondaryContacts(ArrayList<BrasaRexObject> secondaryContacts) {
        this.secondaryContacts = secondaryContacts;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getDefaultCatalogPriceListId() {
        return defaultCatalogPriceListId;
    }

    public void setDefaultCatalogPriceListId(int defaultCatalogPriceListId) {
        this.defaultCatalogPriceListId = defaultCatalogPriceListId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public double getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(double totalCredit) {
        this.totalCredit = totalCredit;
    }

    public double getCurrentRisk() {
        return currentRisk;
    }

    public void setCurrentRisk(double currentRisk) {
        this.currentRisk = currentRisk;
    }

    public double getAvailableCredit() {
        return availableCredit;
    }

    public void setAvailableCredit(double availableCredit) {
        this.availableCredit = availableCredit;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(long paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public List<Payterm> getPayterms() {
        return payterms;
    }

    public void setPayterms(List<Payterm> payterms) {
        this.payterms = payterms;
    }

    public boolean isEnablePayterms() {
        return enablePayterms;
    }

    public void setEnablePayterms(boolean enablePayterms) {
        this.enablePayterms = enablePayterms;
    }

    public List<Delivery> getDateDeliveryList() {
        return dateDeliveryList;
    }

    public void setDateDeliveryList(List<Delivery> dateDeliveryList) {
        this.dateDeliveryList = dateDeliveryList;
    }

    public List<ClientType> getClientTypes() {
        return clientTypes;
    }

    public void setClientTypes(List<ClientType> clientTypes) {
        this.clientTypes = clientTypes;
    }

    public int getDeliveryDelta() {
        return deliveryDelta;
    }

    public void setDeliveryDelta(int deliveryDelta) {
        this.deliveryDelta = deliveryDelta;
    }

    public String getDiscountListName() {
        return discountListName;
    }

    public void setDiscountListName(String discountListName) {
        this.discountListName = discountListName;
    }

    public String getConditionsText() {
        return conditionsText;
    }

    public void setConditionsText(String conditionsText) {
        this.conditionsText = conditionsText;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getSymbolLeft() {
        return symbolLeft;
    }

    public void setSymbolLeft(String symbolLeft) {
        this.symbolLeft = symbolLeft;
    }

    public String getSymbolRight() {
        return symbolRight;
    }

    public void setSymbolRight(String symbolRight) {
        this.symbolRight = symbolRight;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public boolean isSpecialPrices() {
        return specialPrices;
    }

    public void setSpecialPrices(boolean specialPrices) {
        this.specialPrices = specialPrices;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getAux() {
        return aux;
    }

    public void setAux(String aux) {
        this.aux = aux;
    }

    public String getAux2() {
        return aux2;
    }

    public void setAux2(String aux2) {
        this.aux2 = aux2;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<UserGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<UserGroup> groups) {
        this.groups = groups;
    }

    public boolean hasReservation() {
        return reservation;
    }

    public void setReservation(boolean reservation) {
        this.reservation = reservation;
    }

    public PriceList getPriceList() {
        return priceList;
    }

    public void setPriceList(PriceList priceList) {
        this.priceList = priceList;
    }

    public List<BankData> getBankData() {
        return bankData;
    }

    public void setBankData(List<BankData> bankData) {
        this.bankData = bankData;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public void setCampaigns(List<Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    /**
     * An explicit groupId wins; at 0 the id of the first selected group is used, e.g. groupId 0
     * with groups [A(5, not selected), B(9, selected)] gives 9.
     */
    public long getGroupId() {
        return groupId == 0 ? getSelectedGroup() : groupId;
    }

    /**
     * Returns the first selected group's id, or 0 if none is selected or the list is empty.
     */
    private long getSelectedGroup() {
        for(UserGroup group : getGroups()) {
            if(group.isSelected()) {
                return group.getUserGroupId();
            }
        }

        return 0;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public double getOrdersMinImport() {
        return ordersMinImport;
    }

    public void setOrdersMinImport(double ordersMinImport) {
        this.ordersMinImport = ordersMinImport;
    }

    public boolean isAddressAsBilling() {
        return addressAsBilling;
    }

    public void setAddressAsBilling(boolean addressAsBilling) {
        this.addressAsBilling = addressAsBilling;
    }

    public List<Warehouse> getWarehouses() {
        return warehouses;
    }

    public void setWarehouses(List<Warehouse> warehouses) {
        this.warehouses = warehouses;
    }

    /**
     * Only secondary addresses are scanned; the main address is not included even if it is flagged
     * send.
     */
    public List<Address> getSendAddresses() {
        List<Address> sendAddresses = new ArrayList<>();
        for (BrasaRexObject cpObject : secondaryAddresses) {
            Address address = (Address)cpObject;

            if(address.isSend()) {
                sendAddresses.add(address);
            }
        }

        return sendAddresses;
    }

    public List<ClientType> getClientTypesNotHidden(String sectionId) {
        return ClientType.getClientTypesNotHidden(clientTypes, sectionId);
    }

    /**
     * For each client type visible in the section, except the type-type entry, a "-" value is
     * inserted at index 0 so there is an empty choice. An existing list whose first value has id 0
     * is left alone, and an empty list always gets the entry.
     */
    public void initClientTypesEmptySelection(String sectionId) {
        List<ClientType> notHiddenClientTypes = getClientTypesNotHidden(sectionId);

        for (ClientType type : notHiddenClientTypes) {
            if (type.getClientTypeId() != ClientType.CLIENT_TYPE_TYPE_ID) {
                if (!type.getValues().isEmpty()) {
                    if (type.getValues().get(0).getClientTypeValueId() != 0) {
                        type.getValues().add(0, new ClientTypeValue("-"));
                    }
                } else {
                    type.getValues().add(0, new ClientTypeValue("-"));
                }
            }
        }
    }

    /**
     * True only if some value in any client type has this id and is selected; a matching
     * unselected value does not count.
     */
    public boolean hasClientType(int clientTypeValueId) {
        for(ClientType clientType : clientTypes) {
            for(ClientTypeValue ctk : clientType.getValues()) {
                if(ctk.getClientTypeValueId() == clientTypeValueId && ctk.isSelected()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the first client type with the type-type id is searched (the break ends the outer
     * loop); with no selected value there, an empty ClientTypeValue is returned instead of null.
     */
    private ClientTypeValue getSelectedClientTypeTypeValue() {
        for(ClientType clientType : clientTypes) {
            if(clientType.getClientTypeId() == ClientType.CLIENT_TYPE_TYPE_ID) {
                for(ClientTypeValue clientTypeKey : clientType.getValues()) {
                    if(clientTypeKey.isSelected()) {
                        return clientTypeKey;
                    }
                }

                break;
            }
        }

        return new ClientTypeValue();
    }

    public int getSelectedClientTypeTypeValueId() {
        return getSelectedClientTypeTypeValue().getClientTypeValueId();
    }

    /**
     * taskForms comes from the parent class and is keyed by client-type key; an empty form list
     * counts as regular, otherwise the first form decides.
     */
    public boolean isRegular(int listClientTypeKey) {
        return taskForms.get(listClientTypeKey).isEmpty() || taskForms.get(listClientTypeKey).get(0).isRegular();
    }

    /**
     * Uses the main contact only if it exists and has a non-empty email; otherwise it builds a
     * contact from the client's own name and email.
     */
    public Contact getDefaultOrderEmail() {
        if (getMainContact() != null && !getMainContact().getEmail().isEmpty()) {
            return getMainContact();
        }

        return toContactEmail();
    }

    /**
     * Builds a new, detached Contact each call; it is not added to the client's contact lists.
     */
    public Contact toContactEmail() {
        Contact email = new Contact();
        email.setName(name);
        email.setEmail(this.email);

        return email;
    }

    /**
     * Decided only by a non-zero parentId; TYPE_INDIRECT is not consulted.
     */
    public boolean isIndirect() {
        return parentId != 0;
    }

    /**
     * Returns the first campaign marked SELECTED, or a new empty Campaign when none is, so callers
     * never get null.
     */
    public Campaign getSelectedCampaign() {
        for(Campaign c : campaigns) {
            if(c.getSelected() == Campaign.SELECTED) {
                return c;
            }
        }

        return new Campaign();
    }

    /**
     * Matches paymentMethodId against the loaded methods; with no match, including an empty list,
     * a PaymentMethod with id 0 is returned.
     */
    public PaymentMethod getPaymentMethod() {
        for(PaymentMethod pm : paymentMethods) {
            if(paymentMethodId == pm.getId()) {
                return pm;
            }
        }

        return new PaymentMethod(0);
    }

    /**
     * Appends a new type-type entry holding one selected value from configuration, without
     * removing any existing type-type entry. getSelectedClientTypeTypeValue reads only the first
     * such entry.
     */
    public void setDefaultClientTypeType(Context context) {
        int value = ClientsActivity.getClientsTypeDefaultFromConfig(context);

        LogCp.d(LOG_TAG, "Setting default type from config: " + value);

        ClientType clientType = new ClientType();
        clientType.setClientTypeId(ClientType.CLIENT_TYPE_TYPE_ID);

        ClientTypeValue clientTypeValue = new ClientTypeValue();
        clientTypeValue.setClientTypeValueId(value);
        clientTypeValue.setSelected(true);

        clientType.addClientTypeValue(clientTypeValue);

        clientTypes.add(clientType);
    }

    /**
     * Merges a full list of client types into this client. The incoming type-type entry takes the
     * selection flags of the matching existing entry and then replaces it at the same position.
     * Every other incoming type is appended, so calling this twice duplicates them. For example,
     * existing type-type value 3 selected plus incoming values {2,3} gives 3 selected and 2
     * unselected in the stored entry.
     */
    public void initClientTypes(List<ClientType> listClientTypes) {
        for(ClientType listClientType : listClientTypes) {
            if (listClientType.getClientTypeId() == ClientType.CLIENT_TYPE_TYPE_ID) {
                for(ClientType clientType : clientTypes) {
                    if(clientType.getClientTypeId() == listClientType.getClientTypeId()) {
                        for(ClientTypeValue clientTypeValue : listClientType.getValues()) {
                            for(ClientTypeValue ctv : clientType.getValues()) {
                                if(clientTypeValue.getClientTypeValueId() == ctv.getClientTypeValueId()) {
                                    // Copies the flag both ways, so values not selected before are
                                    // cleared on the incoming object as well.
                                    clientTypeValue.setSelected(ctv.isSelected());
                                    break;
                                }
                            }
                        }

                        // indexOf locates the existing entry so the incoming one takes its place
                        // without changing the list order.
                        clientTypes.set(clientTypes.indexOf(clientType), listClientType);

                        break;
                    }
                }

                // Skips the append below even when no existing type-type entry matched, so in that
                // case the incoming type-type entry is not stored at all.
                continue;
            }

            clientTypes.add(listClientType);
        }
    }

    /**
     * Config lookups are keyed by the selected type value, so the client types must be set first;
     * otherwise the id comes from an empty ClientTypeValue. addressAsBilling changes only when the
     * field is visible, and then it is true only if the configured default is "true", with "true"
     * used when none is configured.
     */
    public void setDefaultValuesFromConfigurations(ClientConfigurations configurations, String parentFieldKey) {
        int clientTypeKeyId = getSelectedClientTypeTypeValueId();

        //Config options
        if(!configurations.isFieldHidden("address_as_billing", parentFieldKey, clientTypeKeyId, true)) {
            addressAsBilling = configurations.getDefaultValue("address_as_billing", clientTypeKeyId, "true").equals("true");
        }
    }
}
