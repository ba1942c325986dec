package com.brasarex.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point for image loads: the same as Glide.with, typed as GlideRequests. Glide builds its
 * request managers with the factory of the app's GlideModule (CpGlideModule, registered through
 * com.bumptech.glide.GeneratedAppGlideModuleImpl), so every manager it returns is a GlideRequests.
 */
public final class GlideApp {

    private GlideApp() {}

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
