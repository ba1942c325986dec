package com.brasarex.library.app;

import com.brasarex.library.activities.DebugCoreJS;

import host.device.Device;

/** Test helper: the developer's core console (DebugCoreJS), started by its action as nothing in the app starts it. */
final class DebugConsole {

    private DebugConsole() {
    }

    static void open(Device device) {
        device.start(".DEBUG_CORE_JS_ACTION");
        if (!(device.top() instanceof DebugCoreJS)) {
            throw new IllegalStateException("the console did not open\n" + device.screen());
        }
    }

    /** Runs a script in the core as typed into the console's first field. */
    static void run(Device device, String script) {
        device.type("callJsEditText1", script);
        device.tap("buttonExecuteEditTextCall1");
    }
}
