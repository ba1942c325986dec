/*
 * Registers the app's Glide module, which limits Glide's logging to errors when Glide builds its
 * instance.
 */
package com.brasarex.library.utils;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class CpGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Only log errors
        builder.setLogLevel(Log.ERROR);
    }
}
