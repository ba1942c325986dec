package host.device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the device stand-in: the device has Google Play services installed (a Robolectric shadow of
 * GoogleApiAvailability, registered in robolectric.properties). The services themselves are the
 * app's stand-ins in stubs/gcm.
 */
@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class PlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
