/*
 * Builds and styles a custom action bar for the activity, and sets up the sliding menus that sit
 * beside the content. onCreateOptionsMenu must run first: it assigns the inherited actionBar and
 * toolbar fields and attaches the custom view. The configuration methods and setTitleStyle all
 * read that view and those fields. Appearance comes from the XMLSkin, where an empty value means
 * the default is kept. configureSlidingMenu fills the inherited menuFragment field, and the
 * refresh and update calls pass through to that fragment.
 */
package com.brasarex.library.controller;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.MenuFragment;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BitmapHelper;
import com.brasarex.library.utils.LogCp;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

@SuppressWarnings("ConstantConditions")
public class ActionBarHandler3 extends ActionBarHandler implements ActionBarHandlerInterface {
    private final static String LOG_TAG = "ActionBarHandler3";

    public ActionBarHandler3(MyActivity myActivity, XMLSkin xmlSkin, String mediaPath, SharedPreferences sharedPref) {
        super(myActivity, xmlSkin, mediaPath, sharedPref);
    }

    /**
     * Inflates ab_menu_3 with no parent, wires its home button to return to the entry point, and
     * installs it full width in place of the stock home, up and title items. Returning true lets
     * the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        View mCustomView = LayoutInflater.from(myActivity.getSupportActionBar().getThemedContext())
                .inflate(R.layout.ab_menu_3, null);
        mCustomView.findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myActivity.goToEntryPoint();
            }
        });
        // Must be assigned before the config calls below, because each of them looks up views
        // through actionBar.getCustomView().
        this.actionBar = myActivity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(myActivity.getResources().getDimensionPixelSize(R.dimen.action_bar_elevation));

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(mCustomView, layoutParams);

        // The Toolbar becomes the view's parent only after setCustomView, so this must follow it.
        // Clearing padding and insets lets the custom layout reach both edges of the bar.
        toolbar = (Toolbar) mCustomView.getParent();
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);

        configActionBarBack();
        configActionBarLogo();
        configActionBarBackground();
        configActionBarIcons();

        TextView text = (TextView) mCustomView.findViewById(R.id.titleTextView);
        myActivity.setTitle(text);

        return true;
    }

    /**
     * A skin color that is not empty replaces the resource default. The same ab_home drawable is
     * passed three times, with the active color for the first two and the normal color for the
     * last.
     */
    private void configActionBarIcons() {
        int defaultIconColor = myActivity.getResources().getColor(R.color.action_bar_default_icon_color);
        int defaultActiveIconColor = myActivity.getResources().getColor(R.color.action_bar_default_icon_color_active);

        int normalColor = (!xmlSkin.getTopBarIconColor().isEmpty()) ? myActivity.rgbaToColor(xmlSkin.getTopBarIconColor())
                : defaultIconColor;

        int activeColor = (!xmlSkin.getTopBarIconActive().isEmpty()) ? myActivity.rgbaToColor(xmlSkin.getTopBarIconActive())
                : defaultActiveIconColor;

        ImageView homeImageButton = (ImageView) actionBar.getCustomView().findViewById(R.id.homeButton);

        myActivity.paintStateListDrawable(homeImageButton,
                myActivity.getResources().getDrawable(R.drawable.ab_home),
                myActivity.getResources().getDrawable(R.drawable.ab_home),
                myActivity.getResources().getDrawable(R.drawable.ab_home),
                activeColor,
                activeColor,
                normalColor);
    }

    private void configActionBarBackground() {
        // There is no else branch, so an empty skin color leaves the theme's background in place.
        if (!xmlSkin.getTopBarBgColor().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting Action Bar Style from bg color...");
            actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils.getColor(xmlSkin.getTopBarBgColor())));
        }
    }

    // The back button is currently never shown
    private boolean showBack() {
        return false;
    }

    /**
     * When shown, tapping it goes back unless the activity is at its entry point. Otherwise it is
     * GONE, so it takes no room in the bar.
     */
    private void configActionBarBack() {
        ViewGroup backLayout = (ViewGroup) actionBar.getCustomView().findViewById(R.id.backLayout);
        if (showBack()) {
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(view -> {
                if (!myActivity.isEntryPoint()) {
                    myActivity.onBackPressed();
                }
            });
        } else {
            backLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when there is no action bar or the logo is disabled. Tap goes back, except at
     * the entry point, and a long press jumps to the entry point. A native logo stops here;
     * otherwise the image comes from the media folder.
     */
    protected void configActionBarLogo() {
        ImageView logoImageButton;
        if (actionBar == null) {
            LogCp.d(LOG_TAG, "No action bar");
            return;
        }

        logoImageButton = (ImageView) actionBar.getCustomView().findViewById(R.id.logoImageButton);
        if (!showLogo()) {
            LogCp.d(LOG_TAG, "Action bar - logoImageButton gone!");
            logoImageButton.setVisibility(View.GONE);
            return;
        }

        logoImageButton.setVisibility(View.VISIBLE);

        logoImageButton.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Action bar - logoImageButton pressed!");
            if (!myActivity.isEntryPoint()) {
                myActivity.onBackPressed();
            }
        });

        logoImageButton.setOnLongClickListener(v -> {
            myActivity.goToEntryPoint();
            return true;
        });

        if (AppUtils.isNativeActionBarLogo(myActivity)) {
            LogCp.d(LOG_TAG, "Native Action Bar Logo");
            return;
        }

        // mediaPath is joined without a separator, so it must end with one; for example "/m/"
        // gives "/m/img/logo.png".
        File filelogo = new File(mediaPath + "img" + File.separator + "logo.png");
        if (filelogo.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            // A sample size of 1 decodes at full resolution; the bitmap is scaled to the bar's
            // current height on the next step.
            options.inSampleSize = 1;

            // Try-with-resources closes the stream even when decoding or scaling throws.
            try (FileInputStream logoStream = new FileInputStream(filelogo)) {
                Bitmap originalImage = BitmapFactory.decodeStream(logoStream, null, options);
                originalImage = BitmapHelper.scaleToFitHeight(originalImage, actionBar.getHeight(), true);
                logoImageButton.setImageDrawable(new BitmapDrawable(myActivity.getResources(), originalImage));
            } catch (FileNotFoundException e) {
                LogCp.e(LOG_TAG, "no file found", e);
            } catch (Exception e) {
                LogCp.e(LOG_TAG, "no action bar", e);
            }
        }
    }

    /**
     * The logo appears only on non-handset devices with the setting on; on a handset this is false
     * whatever the setting.
     */
    private boolean showLogo() {
        boolean showActionBarLogoConfiguration = Configurations.getShowActionBarLogoConfiguration(myActivity);
        return !myActivity.isHandset() && showActionBarLogoConfiguration;
    }

    /**
     * Applies each skin title setting only when it is present. The font size must parse as a
     * float, such as "18", and setTextSize treats it as sp.
     */
    @Override
    public void setTitleStyle() {
        if (!xmlSkin.getTopBarFontColor().isEmpty()) {
            myActivity.pintarRgbaText((TextView) actionBar.getCustomView().findViewById(R.id.titleTextView),
                    xmlSkin.getTopBarFontColor());
        }
        if (!xmlSkin.getTopBarFontSize().isEmpty()) {
            ((TextView) actionBar.getCustomView().findViewById(R.id.titleTextView)).setTextSize
                    (Float.parseFloat(xmlSkin.getTopBarFontSize()));
        }
        // The comparison is exact and case-sensitive, so "TRUE" or "1" does not turn on all caps.
        if (xmlSkin.getTopBarFontUppercase().equals("true")) {
            AppUtils.setTextAllCaps((TextView) actionBar.getCustomView().findViewById(R.id.titleTextView), true);
        }
        if (!xmlSkin.getTopBarFontFamily().isEmpty()) {
            myActivity.canviarFont((TextView) actionBar.getCustomView().findViewById(R.id.titleTextView),
                    xmlSkin.getTopBarFontFamily());
        } else {
            // With no skin font family, the bundled font asset is applied instead.
            AppUtils.setFont((TextView) actionBar.getCustomView().findViewById(R.id.titleTextView),
                    "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }
    }

    /**
     * Only logs; the icons are styled once, in onCreateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        LogCp.d(LOG_TAG, "onPrepareOptionsMenu called! Refreshing action bar icons...");
    }

    @Override
    public void reconfigureSlidingMenu() {
        setBehindWidthRes(myActivity.getSlidingMenu());
    }

    /**
     * Switches to menus on both sides and gives the primary menu the sliding_menu_right layout.
     */
    @Override
    public void configureSecondarySlidingMenu() {
        myActivity.getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
        myActivity.getSlidingMenu().setMenu(R.layout.sliding_menu_right);
    }

    /**
     * On first creation a new MenuFragment is placed in sliding_menu_frame. After recreation the
     * fragment manager has already restored it, so it is looked up rather than added a second
     * time. TOUCHMODE_NONE stops swipes from opening the menu, so it opens only from code.
     */
    @Override
    public void configureSlidingMenu(Bundle savedInstanceState) {
        myActivity.setBehindContentView(R.layout.sliding_menu);
        if (savedInstanceState == null) {
            FragmentTransaction t = myActivity.getSupportFragmentManager().beginTransaction();
            menuFragment = MenuFragment.Companion.newInstance(myActivity);
            t.replace(R.id.sliding_menu_frame, menuFragment);
            t.commit();
        } else {
            menuFragment = (MenuFragment)
                    myActivity.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_frame);
        }

        SlidingMenu sm = myActivity.getSlidingMenu();
        sm.setMode(SlidingMenu.RIGHT);
        sm.setSecondaryMenu(R.layout.sliding_menu);
        setBehindWidthRes(sm);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * menuFragment stays null until configureSlidingMenu runs, so before that this call does
     * nothing.
     */
    @Override
    public void refreshSectionsContent() {
        if (menuFragment != null) {
            menuFragment.refreshSectionsContent();
        }
    }

    @Override
    public void updateActiveElements() {
        if (menuFragment != null) {
            menuFragment.updateActiveElements();
        }
    }

    /**
     * Opens the secondary menu with animation.
     */
    private void toggleMenu() {
        myActivity.getSlidingMenu().showSecondaryMenu(true);
    }

    @Override
    public void toggleSecondaryMenu() {
        myActivity.toggle();
    }

    /**
     * Toggles only when isMenuShowing is true, so calling this while the menus are closed never
     * opens one.
     */
    @Override
    public void closeSecondaryMenu() {
        if (myActivity.getSlidingMenu().isMenuShowing()) {
            myActivity.toggle();
        }
    }
}
