package com.brasarex.library.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypeFaceProviderTest {

    @Test
    public void loadsTheAppFontsOnceAndBansAMissingOne() {
        Context context = RuntimeEnvironment.getApplication();
        TypeFaceProvider provider = new TypeFaceProvider();

        Typeface regular = provider.getTypeFace(context, "fonts/sf-ui-display-regular-webfont.ttf");
        assertNotNull(regular);
        assertSame(regular, provider.getTypeFace(context, "fonts/sf-ui-display-regular-webfont.ttf"));
        assertNull(provider.getTypeFace(context, "fonts/missing-webfont.ttf"));
    }
}
