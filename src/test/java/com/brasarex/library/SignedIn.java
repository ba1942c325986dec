package com.brasarex.library;

import static org.junit.Assert.assertTrue;

import com.brasarex.girbau.activities.HomeGirbau;

import host.device.Device;

/** Test helper: the program started and signed in with an account of the data set, on its home screen. */
public final class SignedIn {

    private SignedIn() {
    }

    public static void signIn(Device device, String code, String user, String password) {
        device.type("loginCodeEditText", code);
        device.type("loginUserEditText", user);
        device.type("loginPasswordEditText", password);
        device.tap("loginButton");
    }

    public static Device home() {
        Device device = Device.start();
        signIn(device, "GIRBAU", "ana", "ana123");
        assertTrue(device.screen(), device.top() instanceof HomeGirbau);
        return device;
    }
}
