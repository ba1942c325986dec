/*
 * Holds a client's contact person as Gson reads it. The @SerializedName alternates let the same
 * class read payloads keyed client_contact_id/name and others keyed contact_id/contact_person. The
 * constructors set every String to "" and every nested object (title, role, language, department)
 * to an empty instance, and the nested setters turn null into such an instance, so callers can
 * chain getters like getLanguage().getId() without null checks. update copies a saved copy onto
 * this instance without touching its id or client. The photo methods override BrasaRexObject:
 * hasCustomPhoto, getDefaultPhoto and getUploadMethodName.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.google.gson.annotations.SerializedName;

/**
 * Contact person of a client, also used as an e-mail recipient of orders and outboxes.
 * ClientsGsonParser reads and writes it key by key; title, role, language and department travel
 * flat (title / client_contact_title_id, role / role_id, language / language_id,
 * department_name / client_contact_department_id).
 */
public class Contact extends BrasaRexObject {

    /**
     * Method path returned by getUploadMethodName when the contact's photo is uploaded.
     */
    private static final String UPLOAD_PHOTO_METHOD_NAME = "method/contact.uploadPhoto?ssid=YOUR_SSID";

    /**
     * 0 marks a contact the core has not saved yet (see isNotEmpty). getCpObjectId reports the
     * same value as the list identifier.
     */
    @SerializedName(value = "client_contact_id", alternate = "contact_id")
    private long contactId;
    /**
     * First name, read from name or contact_person. getName and setName use this field.
     */
    @SerializedName(value = "name", alternate = "contact_person")
    private String name;
    private String surname;
    private String alias;
    private String dni;
    private String email;
    private String phone;
    @SerializedName("phone_ext")
    private String phoneExtension;
    private String fax;
    private String mobile;
    private String skype;
    /**
     * The job position travels under the key cargo.
     */
    @SerializedName("cargo")
    private String jobPosition;
    private String comments;
    /**
     * Birth date as a long timestamp. The constructor leaves it at 0.
     */
    @SerializedName("birth_date")
    private long birthDate;
    private String token;
    @SerializedName("file_id")
    private long fileId;
    /**
     * File name of the uploaded picture. When it is empty, hasCustomPhoto is false and
     * getDefaultPhoto supplies the image to show.
     */
    private String photo;
    @SerializedName("client_id")
    private long clientId;
    @SerializedName("client_name")
    private String clientName;
    /**
     * Role flags, set together by the five-flag constructor and all copied by update.
     */
    @SerializedName("is_default")
    private boolean isDefault;
    @SerializedName("is_billing_contact")
    private boolean billing;
    @SerializedName("is_admin_contact")
    private boolean admin;
    @SerializedName("is_technical_contact")
    private boolean technical;
    @SerializedName("is_sales_contact")
    private boolean sales;
    /**
     * The constructor sets this to true, so a new contact is active until it is set otherwise.
     */
    private boolean active;
    /**
     * The constructor fills these nested objects with empty instances, and their setters turn null
     * into one. Code that goes through them can therefore read ids without null checks.
     */
    @SerializedName("contact_title")
    private ContactTitle contactTitle;
    @SerializedName("contact_role")
    private ContactRole contactRole;
    @SerializedName("contact_language")
    private Language language;
    @SerializedName("contact_department")
    private Department department;

    /**
     * Gson calls this no-argument constructor, so keys missing from the JSON keep the defaults set
     * by Contact(long).
     */
    public Contact() {
        this(0);
    }

    /**
     * All text fields start as "", the role flags start false and active starts true.
     */
    public Contact(long contactId) {
        this.contactId = contactId;
        this.name = "";
        this.surname = "";
        this.alias = "";
        this.dni = "";
        this.email = "";
        this.phone = "";
        this.phoneExtension = "";
        this.fax = "";
        this.mobile = "";
        this.skype = "";
        this.jobPosition = "";
        this.comments = "";
        this.birthDate = 0;
        this.token = "";
        this.fileId = 0;
        this.photo = "";
        this.clientId = 0;
        this.clientName = "";
        this.active = true;
        this.contactTitle = new ContactTitle();
        this.contactRole = new ContactRole();
        this.language = new Language();
        this.department = new Department();
    }

    /**
     * A new contact with its role flags: main (default) contact, billing, admin, technical and
     * sales contact.
     */
    public Contact(boolean isDefault, boolean billing, boolean admin, boolean technical, boolean sales) {
        // Runs the id-0 constructor first, so every default is in place before the flags are set.
        this(0);
        this.isDefault = isDefault;
        this.billing = billing;
        this.admin = admin;
        this.technical = technical;
        this.sales = sales;
    }

    /**
     * Takes the data of the same contact as saved again. The id is kept.
     */
    @Override
    public void update(BrasaRexObject object) {
        // The cast has no type check: passing any other BrasaRexObject subclass throws
        // ClassCastException.
        Contact contact = (Contact) object;
        // contactId, token, clientId and clientName are not copied, so this object keeps its own
        // identity and owning client.
        this.name = contact.name;
        this.surname = contact.surname;
        this.alias = contact.alias;
        this.dni = contact.dni;
        this.email = contact.email;
        this.phone = contact.phone;
        this.phoneExtension = contact.phoneExtension;
        this.fax = contact.fax;
        this.mobile = contact.mobile;
        this.skype = contact.skype;
        this.jobPosition = contact.jobPosition;
        this.comments = contact.comments;
        this.birthDate = contact.birthDate;
        this.photo = contact.photo;
        this.fileId = contact.fileId;
        this.isDefault = contact.isDefault;
        this.billing = contact.billing;
        this.admin = contact.admin;
        this.technical = contact.technical;
        this.sales = contact.sales;
        this.active = contact.active;
        // The nested objects go through the setters, so a null in the saved copy becomes an empty
        // object here instead of null.
        setContactTitle(contact.contactTitle);
        setContactRole(contact.contactRole);
        setLanguage(contact.language);
        setDepartment(contact.department);
        // ownerId belongs to BrasaRexObject. Copying it keeps the owner in step with the saved
        // copy.
        this.ownerId = contact.ownerId;
    }

    /**
     * A contact that already exists in the core (it has an id).
     */
    public boolean isNotEmpty() {
        // A contact made with Contact() or the five-flag constructor reports false until
        // setContactId gives it the core's id.
        return contactId != 0;
    }

    @Override
    public long getCpObjectId() {
        return contactId;
    }

    /** Addresses and contacts of a client are deleted from its lists by a long press. */
    @Override
    public boolean canBeDeleted(MyActivity activity) {
        // True for every contact; neither the activity nor the owner is consulted.
        return true;
    }

    @Override
    public boolean hasCustomPhoto() {
        // setPhoto stores null as "", which lets this call isEmpty directly.
        return !photo.isEmpty();
    }

    @Override
    public String getDefaultPhoto() {
        // Image name used while hasCustomPhoto is false.
        return "m_nophoto.jpg";
    }

    @Override
    public String getUploadMethodName() {
        return UPLOAD_PHOTO_METHOD_NAME;
    }

    //<editor-fold desc="Getters/setters">

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The second phone of the contact form is the mobile phone.
     */
    public String getTlf2() {
        return mobile;
    }

    /**
     * Writes the same mobile field, so setTlf2 and setMobile overwrite each other.
     */
    public void setTlf2(String tlf2) {
        this.mobile = tlf2;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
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
        // Null is stored as "" so that hasCustomPhoto can call isEmpty.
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

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isBilling() {
        return billing;
    }

    public void setBilling(boolean billing) {
        this.billing = billing;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isTechnical() {
        return technical;
    }

    public void setTechnical(boolean technical) {
        this.technical = technical;
    }

    public boolean isSales() {
        return sales;
    }

    public void setSales(boolean sales) {
        this.sales = sales;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ContactTitle getContactTitle() {
        return contactTitle;
    }

    public void setContactTitle(ContactTitle contactTitle) {
        // Null becomes an empty ContactTitle (id 0). The role, language and department setters
        // below follow the same rule.
        this.contactTitle = contactTitle == null ? new ContactTitle() : contactTitle;
    }

    public ContactRole getContactRole() {
        return contactRole;
    }

    public void setContactRole(ContactRole contactRole) {
        this.contactRole = contactRole == null ? new ContactRole() : contactRole;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language == null ? new Language() : language;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department == null ? new Department() : department;
    }

    //</editor-fold>
}
