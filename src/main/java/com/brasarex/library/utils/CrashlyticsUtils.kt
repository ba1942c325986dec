/*
 * Wraps Crashlytics custom keys: setCustomKey stores one string value, and clearCustomKeys
 * overwrites a fixed set of sixteen keys with empty strings.
 */
package com.brasarex.library.utils

import com.crashlytics.android.Crashlytics

class CrashlyticsUtils {

    companion object StaticMethods {

        /**
         * Set custom key/value to crashlytics
         */
        fun setCustomKey(key: String, value: String) {
            Crashlytics.setString(key, value)
        }

        /**
         * Clear all custom key/value used in crashlytics
         */
        fun clearCustomKeys() {

            // Keys are overwritten rather than removed, because only setString is used. Any key
            // set elsewhere but missing from this list keeps its old value, so new keys must be
            // added here too.
            setCustomKey("code", "")
            setCustomKey("domain", "")
            setCustomKey("hash", "")
            setCustomKey("user", "")
            setCustomKey("user_id", "")
            setCustomKey("catalog", "")
            setCustomKey("catalog_name", "")
            setCustomKey("catalog_image", "")
            setCustomKey("moduls", "")
            setCustomKey("location_configuration", "")
            setCustomKey("screen_orientation", "")
            setCustomKey("backend_version", "")
            setCustomKey("sqlite_current_version", "")
            setCustomKey("last_sincro", "")
            setCustomKey("catalog_version", "")
            setCustomKey("catalog_version_new", "")
        }
    }
}
