/*
 * Base class for catalog models, pairing the shared object interface with neutral defaults that
 * subclasses override. It holds an owner id and a view count, which Gson reads under their JSON
 * names, plus a list row kind. Its interface methods return false, 0, "" or null, or do nothing,
 * except hasCustomPhoto, which returns true. Being Serializable lets subclasses such as
 * BrasaRexDocument travel in intent extras.
 */
package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrasaRexObject implements BrasaRexObjectInterface, Serializable, SortByDateInterface
{
    /**
     * Row kinds for lists that mix object types. There is no setter here, so listItemType stays
     * NONE unless a subclass assigns it.
     */
    public static final int LIST_ITEM_TYPE_NONE = -1;
    public static final int LIST_ITEM_TYPE_TASK = 0;
    public static final int LIST_ITEM_TYPE_TIME = 1;
    public static final int LIST_ITEM_TYPE_NOTE = 2;
    public static final int LIST_ITEM_TYPE_RELATION_TYPE = 3;
    public static final int LIST_ITEM_TYPE_PRODUCT = 4;

    @SerializedName(value = "owner_id")
    protected int ownerId = 0;

    protected int listItemType = LIST_ITEM_TYPE_NONE;
    @SerializedName(value = "num_views")
    protected int numViews = 0;

    public BrasaRexObject()
    {

    }

    public int getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(int ownerId)
    {
        this.ownerId = ownerId;
    }

    public int getListItemType() {
        return listItemType;
    }

    public int getNumViews() {
        return numViews;
    }

    public void setNumViews(int numViews)
    {
        this.numViews = numViews;
    }

    /**
     * Every can* check denies by default. A subclass that does not override one is never editable,
     * copyable, deletable, shareable, reopenable or convertible.
     */
    @Override
    public boolean canBeEdited(int userId) {
        return false;
    }

    @Override
    public boolean canBeCopied(MyActivity activity) {
        return false;
    }

    @Override
    public boolean canBeDeleted(MyActivity activity) {
        return false;
    }

    @Override
    public boolean canBeShared(MyActivity activity) {
        return false;
    }

    @Override
    public boolean canBeReopened(int userId) {
        return false;
    }

    @Override
    public void update(BrasaRexObject object) {

    }

    @Override
    public boolean canBeConvertedToJoint(MyActivity activity) {
        return false;
    }

    @Override
    public boolean canBeConvertedToOrder() {
        return false;
    }

    /**
     * Does nothing here; BrasaRexDocument overrides it to queue or share its file.
     */
    @Override
    public void send(MyActivity activity) {

    }

    /**
     * Discards the value, so a subclass has to override both setName and getName to keep a name,
     * as BrasaRexDocument does.
     */
    @Override
    public void setName(String name)
    {

    }

    @Override
    public void setPhoto(String photo) {

    }

    @Override
    public long getCpObjectId() {
        return 0;
    }

    @Override
    public long getFileId() {
        return 0;
    }

    /**
     * 0 here; addresses and contacts, which client lists hold as BrasaRexObject, return their id.
     */
    public long getAddressId() {
        return 0;
    }

    public long getContactId() {
        return 0;
    }

    @Override
    public void setFileId(long fileId) {

    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public String getPhoto() {
        return "";
    }

    public String getDefaultPhoto()
    {
        return "";
    }

    @Override
    public long getDate() {
        return 0;
    }

    @Override
    public Address getAddressObject() {
        // Returns null rather than an empty object, so callers must check before use, as they must
        // for getLatLng.
        return null;
    }

    @Override
    public LatLng getLatLng() {
        return null;
    }

    @Override
    public void setLatLng() {

    }

    @Override
    public String getToken() {
        return "";
    }

    @Override
    public String getUploadMethodName() {
        return "";
    }

    /**
     * Returns true, unlike the false defaults of the other boolean methods.
     */
    @Override
    public boolean hasCustomPhoto() {
        return true;
    }

}
