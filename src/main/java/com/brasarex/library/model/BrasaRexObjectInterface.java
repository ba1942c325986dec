package com.brasarex.library.model;

import com.brasarex.library.controller.MyActivity;
import com.google.android.gms.maps.model.LatLng;

/**
 * Common contract for catalog objects: permission checks, sending, file ids, photo and location.
 * BrasaRexObject supplies do-nothing defaults for all of it.
 */
public interface BrasaRexObjectInterface
{
    long getCpObjectId();
    boolean canBeEdited(int userId);
    boolean canBeCopied(MyActivity activity);
    boolean canBeDeleted(MyActivity activity);
    // Sharing
    boolean canBeShared(MyActivity activity);
    boolean canBeReopened(int userId);

    void update(BrasaRexObject object);

    boolean canBeConvertedToJoint(MyActivity activity);
    boolean canBeConvertedToOrder();

    void send(MyActivity myActivity);

    long getFileId();
    void setFileId(long id);

    String getToken();

    String getName();
    void setName(String name);

    String getPhoto();
    void setPhoto(String photo);

    Address getAddressObject();

    String getUploadMethodName();

    boolean hasCustomPhoto();

    LatLng getLatLng();
    void setLatLng();

}
