package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brasarex.library.utils.CpGlideModule;
import com.brasarex.library.utils.GlideRequests;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * Registers the app's @GlideModule (CpGlideModule) with Glide, which looks this class up by name
 * when it starts, and makes Glide build GlideRequests as its request managers. Written by hand in
 * place of Glide's annotation processor output, which would also generate the GlideRequests,
 * GlideRequest, GlideApp and GlideOptions kept in com.brasarex.library.utils.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final CpGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new CpGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
