/*
 * Builds and keeps current a custom action bar and a right-hand sliding menu for `MyActivity`.
 * `onCreateOptionsMenu` inflates the `ab_menu_2` layout and wires click listeners only for the
 * modules the activity reports. It then installs the layout as the support action bar's custom
 * view and styles the back area, logo, background and icon colours from the `XMLSkin` values.
 * `onPrepareOptionsMenu` later shows or hides each button and its counter bubble from the
 * activity's active elements and from counters kept in `spSettings`. Every method that reads
 * `actionBar.getCustomView()` depends on `onCreateOptionsMenu` having first assigned the inherited
 * `actionBar` field and its custom view. `configureSlidingMenu` creates or restores the
 * `MenuFragment` and mirrors the menu's open state onto the more button's selected state.
 */
package com.brasarex.library.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.fragments.MenuFragment;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.BitmapHelper;
import com.brasarex.library.utils.LogCp;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Action bar handler for the second layout variant. It works on fields inherited from
 * `ActionBarHandler`: `myActivity`, `xmlSkin`, `mediaPath`, `spSettings`, `actionBar`, `toolbar`
 * and `menuFragment`.
 */
public class ActionBarHandler2 extends ActionBarHandler implements ActionBarHandlerInterface {
    private static final String LOG_TAG = "ActionBarHandler2";

    /**
     * Only hands its arguments to the superclass; every field this class reads is held there.
     */
    public ActionBarHandler2(MyActivity myActivity, XMLSkin xmlSkin, String mediaPath, SharedPreferences spSettings) {
        super(myActivity, xmlSkin, mediaPath, spSettings);
    }

    /**
     * Returns true so Android shows the menu. The custom view is built and styled here. Per-state
     * visibility of the module buttons is left to `onPrepareOptionsMenu`, so those buttons only
     * get listeners here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates with the action bar's themed context so the views take the action bar theme. It
        // needs `getSupportActionBar()` to be non-null at this point.
        LayoutInflater inflater = LayoutInflater.from(myActivity.getSupportActionBar().getThemedContext());
        // Inflated with no parent, so no root layout params are applied. The MATCH_PARENT params
        // are supplied when the view is installed further down.
        View customNav = inflater.inflate(R.layout.ab_menu_2, null);

        // The inherited helper wires the sliding-menu toggle button inside the freshly inflated
        // view, before it is attached to the bar.
        setToggleSlidingMenuButtonListeners(customNav);

        // The more-button area is shown only when the activity enables it. The listener hands the
        // clicked view, cast to `ImageButton`, back to the activity.
        if(myActivity.hasMoreButtonEnabled()) {
            customNav.findViewById(R.id.moreButtonLayout).setVisibility(View.VISIBLE);
            customNav.findViewById(R.id.moreButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogCp.d(LOG_TAG, "Action bar - moreButton pressed!");
                    myActivity.moreButtonEvent((ImageButton)v);
                }
            });
        }
        else{
            customNav.findViewById(R.id.moreButtonLayout).setVisibility(View.GONE);
        }

        if(myActivity.hasChangeOrientationEnabled()) {
            customNav.findViewById(R.id.changeOrientation).setVisibility(View.VISIBLE);
            // Marks the orientation button as selected when the device is currently in portrait,
            // so its state-list drawable starts matching the screen.
            int configNow = myActivity.getResources().getConfiguration().orientation;
            customNav.findViewById(R.id.changeOrientation).setSelected(configNow == Configuration.ORIENTATION_PORTRAIT);
            customNav.findViewById(R.id.changeOrientation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogCp.d(LOG_TAG, "Action bar - changeOrientation pressed!");
                    myActivity.changeOrientationEvent((ImageButton)v);
                }
            });
        }
        else{
            customNav.findViewById(R.id.changeOrientation).setVisibility(View.GONE);
        }

        // Module-gated listeners follow. A button whose module is missing gets no listener here
        // and is hidden later by `onPrepareOptionsMenu`. Each listener ignores clicks until the
        // activity reports its JS web view loaded.
        if(myActivity.hasModule("CLIENTS")) {
            customNav.findViewById(R.id.activeClientButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - activeClientButton pressed!");
                        myActivity.goToClientDetail();
                    }
                }
            });
        }

        // Orders navigation uses the same gate: the ORDERS module must exist for the listener, and
        // the web view must be loaded for a click to act.
        if(myActivity.hasModule("ORDERS")) {
            customNav.findViewById(R.id.ordersButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - ordersButton pressed!");
                        myActivity.goToOrders();
                    }
                }
            });
        }

        // The DOCS module drives the interests button, which opens whatever outbox is currently
        // active at click time, not at creation time.
        if(myActivity.hasModule("DOCS")) {
            customNav.findViewById(R.id.interestsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - interestsButton pressed!");
                        myActivity.goToOutbox(myActivity.getActiveOutbox());
                    }
                }
            });
        }

        if(myActivity.hasModule("FAVORITES")) {
            customNav.findViewById(R.id.favoritesButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - favoritesButton pressed!");
                        myActivity.goToFavorites();
                    }
                }
            });
        }

        if(myActivity.hasModule("ROUTES")) {
            customNav.findViewById(R.id.activeRouteButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - activeRouteButton pressed!");
                        myActivity.goToTasks();
                    }
                }
            });
        }

        // Same pattern as the other module buttons, written as a lambda.
        if(myActivity.hasModule("TASKS")) {
            customNav.findViewById(R.id.activeTaskButton).setOnClickListener(
                    v -> {
                        if(myActivity.isJsWebViewLoaded()) {
                            LogCp.d(LOG_TAG, "Action bar - activeTaskButton pressed!");
                            myActivity.goToTask();
                        }
                    }
            );
        }

        // This listener is attached unconditionally. Whether the button can be seen is decided in
        // `onPrepareOptionsMenu` by comparing catalog versions.
        customNav.findViewById(R.id.newCatalogVersionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myActivity.isJsWebViewLoaded()) {
                    LogCp.d(LOG_TAG, "Action bar - newCatalogVersionButton pressed!");
                    // The catalog name and id come from the "sessio" preferences, while the target
                    // version comes from `spSettings`.
                    String catalog_name = myActivity.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("catalog_name", "");
                    // The catalog id is stored as a string, so it must hold a decimal integer or
                    // `Integer.parseInt` throws. The default "0" parses to 0 and is treated as "no
                    // catalog".
                    int catalog_id = Integer.parseInt(myActivity.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("catalog", "0"));
                    // Reads the same "catalog_version_new" key that `onPrepareOptionsMenu`
                    // compares against "catalog_version".
                    int version = myActivity.spSettings.getInt("catalog_version_new", 0);
                    // For example, with catalog "12" and new version 5, the call becomes
                    // `performGcmNotificationUpdateCatalog(name, 12, 5)`. With a missing id only
                    // an error is logged.
                    if (catalog_id != 0) {
                        myActivity.performGcmNotificationUpdateCatalog(catalog_name, catalog_id, version);
                    } else {
                        LogCp.e(LOG_TAG, "Erro getting catalog id");
                    }
                }

            }
        });

        // The change-catalog button is available only when the settings section is not shown. The
        // same condition also gates the new-version button in `onPrepareOptionsMenu`.
        if (!AppUtils.isShowSettingsSection(myActivity)) {
            customNav.findViewById(R.id.changeCatalogButton).setVisibility(View.VISIBLE);
            customNav.findViewById(R.id.changeCatalogButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - change catalog pressed!");
                        myActivity.changeCatalogEvent();
                    }
                }
            });
        }else{
            customNav.findViewById(R.id.changeCatalogButton).setVisibility(View.GONE);
        }

        // Advanced search needs both the module and the activity's own flag. A click opens the
        // search with a fresh, empty `ProductPrimary`.
        if(myActivity.hasModule("ADVANCED_SEARCH") && myActivity.hasAdvancedSearchButtonEnabled()) {
            customNav.findViewById(R.id.advancedSearchButton).setVisibility(View.VISIBLE);
            customNav.findViewById(R.id.advancedSearchButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity.isJsWebViewLoaded()) {
                        myActivity.goToAdvancedSearch(new ProductPrimary());
                    }
                }
            });
        }
        else{
            customNav.findViewById(R.id.advancedSearchButton).setVisibility(View.GONE);
        }

        // Assigns the shared `actionBar` field. All later lookups through
        // `actionBar.getCustomView()`, in this class and its callbacks, depend on this assignment.
        actionBar = myActivity.getSupportActionBar();
        // The bar shows only the custom view. Home, up and title are disabled because the layout
        // supplies its own back area, logo and title.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(myActivity.getResources().getDimensionPixelSize(R.dimen.action_bar_elevation));
        // MATCH_PARENT in both directions makes the custom view fill the whole bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(customNav, params);
        // After `setCustomView`, the view's parent is cast to `Toolbar`. Its padding and content
        // insets are zeroed so the layout reaches both edges.
        toolbar = (Toolbar) customNav.getParent();
        toolbar.setPadding(0,0,0,0);
        toolbar.setContentInsetsAbsolute(0,0);

        TextView titleTextView = (TextView) customNav.findViewById(R.id.titleTextView);

        // Order matters here. The logo step receives the title view to switch its visibility, and
        // `setTitle` runs last on the fully styled view.
        configActionBarBack();
        configActionBarLogo(titleTextView);
        configActionBarBackground();
        configActionBarIcons();
        myActivity.setTitle(titleTextView);

        return true;
    }

    /**
     * Tints every action bar icon through `paintStateListDrawable`. The call takes three drawables
     * and three colours, and this method passes the active colour twice and the normal colour
     * once. The colours start from resource defaults and are replaced by skin values whenever the
     * skin string is non-empty.
     */
    private void configActionBarIcons() {
        int iconsColor = myActivity.getResources().getColor(R.color.action_bar_default_icon_color);
        int iconsColorActive = myActivity.getResources().getColor(R.color.action_bar_default_icon_color_active);
        int bubbleColor = myActivity.getResources().getColor(R.color.count_bubble_background_color_normal);
        if (!xmlSkin.getTopBarIconColor().isEmpty()) iconsColor = myActivity.rgbaToColor(xmlSkin.getTopBarIconColor());
        if (!xmlSkin.getTopBarIconActive().isEmpty()) iconsColorActive = myActivity.rgbaToColor(xmlSkin.getTopBarIconActive());

       // The bubble colour is used for both colour arguments of the oval with a 0 third argument.
       // One drawable instance is then set as the background of all four counter bubbles.
       if (!xmlSkin.getBubbleColor().isEmpty()) {
            bubbleColor = myActivity.rgbaToColor(xmlSkin.getBubbleColor());
        }

        Drawable bubbleDrawable =  myActivity.createOvalDrawable(bubbleColor, bubbleColor, 0);
        // An empty text colour means the bubbles keep the text colour from the layout, because
        // each `pintarRgbaText` call below is skipped.
        String textColor = "";
        if (!xmlSkin.getBubbleTextColor().isEmpty()) {
            textColor = xmlSkin.getBubbleTextColor();
        }

        // toggle sliding menu
        Drawable toggleSlidingMenuOn = myActivity.getResources().getDrawable(R.drawable.ab_toggle_sliding_menu_pressed);
        Drawable toggleSlidingMenuOff = myActivity.getResources().getDrawable(R.drawable.ab_toggle_sliding_menu_pressed);
        Drawable toggleSlidingMenuNormal = myActivity.getResources().getDrawable(R.drawable.ab_toggle_sliding_menu_normal);
        // Every lookup goes through the installed custom view, so this method must run after
        // `setCustomView`.
        ImageView toggleSlidingMenuButton = (ImageView) actionBar.getCustomView().findViewById(R.id.toggleSlidingMenuButton);
        myActivity.paintStateListDrawable(toggleSlidingMenuButton, toggleSlidingMenuOn, toggleSlidingMenuOff, toggleSlidingMenuNormal, iconsColorActive, iconsColorActive, iconsColor);

        //Back
        Drawable backOn = myActivity.getResources().getDrawable(R.drawable.ab_back);
        Drawable backOff = myActivity.getResources().getDrawable(R.drawable.ab_back);
        Drawable backNormal = myActivity.getResources().getDrawable(R.drawable.ab_back);
        ImageView back = (ImageView) actionBar.getCustomView().findViewById(R.id.backButton);
        myActivity.paintStateListDrawable(back, backOn, backOff, backNormal, iconsColorActive, iconsColorActive, iconsColor);
        // The separator next to the back button takes the normal icon colour, not a state list.
        actionBar.getCustomView().findViewById(R.id.backSeparator).setBackgroundColor(iconsColor);
        // more
        Drawable moreOn = myActivity.getResources().getDrawable(R.drawable.ab_more_normal);
        Drawable moreOff = myActivity.getResources().getDrawable(R.drawable.ab_more_normal);
        Drawable moreNormal = myActivity.getResources().getDrawable(R.drawable.ab_more_normal);
        ImageView more = (ImageView) actionBar.getCustomView().findViewById(R.id.moreButton);
        myActivity.paintStateListDrawable(more, moreOn, moreOff, moreNormal, iconsColorActive, iconsColorActive, iconsColor);
        TextView moreBubble = (TextView)actionBar.getCustomView().findViewById(R.id.moreButtonBubble);
        moreBubble.setBackground(bubbleDrawable);
        if(!textColor.isEmpty()) myActivity.pintarRgbaText(moreBubble,textColor);

        // active client
        Drawable activeClientOn = myActivity.getResources().getDrawable(R.drawable.ab_active_client_pressed);
        Drawable activeClientOff = myActivity.getResources().getDrawable(R.drawable.ab_active_client_pressed);
        Drawable activeClientNormal = myActivity.getResources().getDrawable(R.drawable.ab_active_client_normal);
        ImageView activeClient = (ImageView) actionBar.getCustomView().findViewById(R.id.activeClientButtonIcon);
        myActivity.paintStateListDrawable(activeClient, activeClientOn, activeClientOff, activeClientNormal, iconsColorActive, iconsColorActive, iconsColor);
        // The client name is tinted and re-fonted only when the configuration shows it. The same
        // flag decides its visibility in `onPrepareOptionsMenu`.
        if (AppUtils.isActionBarShowClientName(myActivity)) {
            TextView activeClientName = (TextView) actionBar.getCustomView().findViewById(R.id.activeClientButtonName);
            myActivity.paintStateListTextView(activeClientName, iconsColorActive, iconsColorActive, iconsColor);
            if(!xmlSkin.getTopBarFontFamily().isEmpty()) myActivity.canviarFont(activeClientName, xmlSkin.getTopBarFontFamily());
        }

        // orders
        Drawable ordersOn = myActivity.getResources().getDrawable(R.drawable.ab_orders_pressed);
        Drawable ordersOff = myActivity.getResources().getDrawable(R.drawable.ab_orders_pressed);
        Drawable ordersNormal = myActivity.getResources().getDrawable(R.drawable.ab_orders_normal);
        ImageView orders = (ImageView) actionBar.getCustomView().findViewById(R.id.ordersButtonIcon);
        myActivity.paintStateListDrawable(orders, ordersOn, ordersOff, ordersNormal, iconsColorActive, iconsColorActive, iconsColor);
        TextView newOrdersCount = (TextView)actionBar.getCustomView().findViewById(R.id.ordersButtonIconBubble);
        newOrdersCount.setBackground(bubbleDrawable);
        if(!textColor.isEmpty()) myActivity.pintarRgbaText(newOrdersCount,textColor);

        // fav
        Drawable favOn = myActivity.getResources().getDrawable(R.drawable.ab_favorites_pressed);
        Drawable favOff = myActivity.getResources().getDrawable(R.drawable.ab_favorites_pressed);
        Drawable favNormal = myActivity.getResources().getDrawable(R.drawable.ab_favorites_normal);
        ImageView favorites = (ImageView) actionBar.getCustomView().findViewById(R.id.favoritesButtonIcon);
        myActivity.paintStateListDrawable(favorites, favOn, favOff, favNormal, iconsColorActive, iconsColorActive, iconsColor);
        TextView newFavoriteCount = (TextView)actionBar.getCustomView().findViewById(R.id.favoritesButtonIconBubble);
        newFavoriteCount.setBackground(bubbleDrawable);
        if(!textColor.isEmpty()) myActivity.pintarRgbaText(newFavoriteCount,textColor);

        // interests
        ImageView interests = (ImageView) actionBar.getCustomView().findViewById(R.id.interestsButtonIcon);
        myActivity.paintStateListDrawable(interests, myActivity.getResources().getDrawable(R.drawable.ab_interests_pressed),
                myActivity.getResources().getDrawable(R.drawable.ab_interests_pressed),
                myActivity.getResources().getDrawable(R.drawable.ab_interests_normal), iconsColorActive, iconsColorActive, iconsColor);
        TextView interestsCount = (TextView)actionBar.getCustomView().findViewById(R.id.interestsButtonIconBubble);
        interestsCount.setBackground(bubbleDrawable);
        if(!textColor.isEmpty()) myActivity.pintarRgbaText(interestsCount,textColor);

        // new catalog version
        ImageView updateVersionButton = (ImageView) actionBar.getCustomView().findViewById(R.id.newCatalogVersionButton);
        myActivity.paintStateListDrawable(updateVersionButton, myActivity.getResources().getDrawable(R.drawable.ab_new_catalog_version_pressed),
                myActivity.getResources().getDrawable(R.drawable.ab_new_catalog_version_pressed),
                myActivity.getResources().getDrawable(R.drawable.ab_new_catalog_version_normal), iconsColorActive, iconsColorActive, iconsColor);

        // change catalog
        ImageView changeCatalogButton = (ImageView) actionBar.getCustomView().findViewById(R.id.changeCatalogButton);
        myActivity.paintStateListDrawable(changeCatalogButton, myActivity.getResources().getDrawable(R.drawable.ab_change_catalog_pressed),
                myActivity.getResources().getDrawable(R.drawable.ab_change_catalog_pressed),
                myActivity.getResources().getDrawable(R.drawable.ab_change_catalog_normal), iconsColorActive, iconsColorActive, iconsColor);

        // advanced search
        ImageView advancedSearchButton = (ImageView) actionBar.getCustomView().findViewById(R.id.advancedSearchButton);
        myActivity.paintStateListDrawable(advancedSearchButton, myActivity.getResources().getDrawable(R.drawable.ab_advanced_search),
                myActivity.getResources().getDrawable(R.drawable.ab_advanced_search),
                myActivity.getResources().getDrawable(R.drawable.ab_advanced_search), iconsColorActive, iconsColorActive, iconsColor);

        // active task
        ImageView activeTaskButton = (ImageView)actionBar.getCustomView().findViewById(R.id.activeTaskButton);
        myActivity.paintStateListDrawable(activeTaskButton, myActivity.getResources().getDrawable(R.drawable.ic_sliding_menu_management),
                myActivity.getResources().getDrawable(R.drawable.ic_sliding_menu_management),
                myActivity.getResources().getDrawable(R.drawable.ic_sliding_menu_management), iconsColorActive, iconsColorActive, iconsColor);

        // active route
        ImageView activeRouteButton = (ImageView) actionBar.getCustomView().findViewById(R.id.activeRouteButton);
        myActivity.paintStateListDrawable(activeRouteButton, myActivity.getResources().getDrawable(R.drawable.ab_active_route_pressed),
                myActivity.getResources().getDrawable(R.drawable.ab_active_route_pressed),
                myActivity.getResources().getDrawable(R.drawable.ab_active_route_normal), iconsColorActive, iconsColorActive, iconsColor);

        // change orientation
        ImageView changeOrientationButton = (ImageView) actionBar.getCustomView().findViewById(R.id.changeOrientation);
        // All three colours are the normal icon colour, so this button shows no active tint. Its
        // states differ only by the portrait and landscape drawables.
        myActivity.paintStateListDrawable(changeOrientationButton, myActivity.getResources().getDrawable(R.drawable.ab_change_orientation_port),
                myActivity.getResources().getDrawable(R.drawable.ab_change_orientation_port),
                myActivity.getResources().getDrawable(R.drawable.ab_change_orientation_land), iconsColor, iconsColor, iconsColor);

    }

    /**
     * The background is replaced only when the skin gives a colour. Otherwise the theme's action
     * bar background stays. This step converts the colour with `AppUtils.getColor` rather than
     * `rgbaToColor`.
     */
    private void configActionBarBackground() {
        if(!xmlSkin.getTopBarBgColor().isEmpty()) {
            LogCp.d(LOG_TAG, "Setting Action Bar Style from bg color...");
            actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils.getColor(xmlSkin.getTopBarBgColor())));
        }
    }

    /**
     * The back area is visible only when the activity is not its entry point. The listener checks
     * `isEntryPoint` again at click time, so a later state change cannot trigger a back press from
     * the entry point.
     */
    private void configActionBarBack() {
        ViewGroup backLayout = (ViewGroup) actionBar.getCustomView().findViewById(R.id.backLayout);
        if (showBack()){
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

    private boolean showBack(){
        return !myActivity.isEntryPoint();
    }

    /**
     * Does nothing without an action bar. Otherwise it picks the centered or the side logo view by
     * configuration and hides it when the logo is off. It hands the title visibility between logo
     * and title, and then loads the skin's logo image unless the native logo is configured.
     */
    @Override
    protected void configActionBarLogo(TextView titleTextView) {
        if(actionBar == null) {
            LogCp.d(LOG_TAG, "No action bar");
            return;
        }

        // Only the chosen logo view is changed. The other one keeps whatever visibility the layout
        // gives it.
        final boolean centeredActionBarLogo = Configurations.getCenteredActionBarLogoConfiguration(myActivity);
        ImageView logoButton;
        if(centeredActionBarLogo) logoButton = (ImageView) actionBar.getCustomView().findViewById(R.id.centeredLogoImageButton);
        else logoButton = (ImageView) actionBar.getCustomView().findViewById(R.id.logoImageButton);

        // Without a logo the title is always visible. For example, on a handset `showLogo()` is
        // false, so the title shows.
        if (!showLogo()) {
            LogCp.d(LOG_TAG, "Action bar - logoImageButton gone!");
            logoButton.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            return;
        }
        logoButton.setVisibility(View.VISIBLE);
        // A centered logo takes the title's place, so the title is hidden. A side logo sits next
        // to the visible title.
        if(centeredActionBarLogo) titleTextView.setVisibility(View.GONE);
        else titleTextView.setVisibility(View.VISIBLE);

        logoButton.setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Action bar - logoImageButton pressed!");
            myActivity.goToEntryPoint();
        });
        // With the native logo, the layout's own drawable stays and no file is read. The click
        // listener above is still attached.
        if (AppUtils.isNativeActionBarLogo(myActivity)) {
            LogCp.d(LOG_TAG, "Native Action Bar Logo");
            return;
        }
        // `mediaPath` is concatenated directly, so it must already end with a separator for the
        // path to read "<media>/img/logo.png".
        File file = new File(mediaPath + "img" + File.separator + "logo.png");
        if(file.exists()){
            // Decodes at full resolution (sample size 1) without dithering. It then scales the
            // bitmap to the action bar's current height before wrapping it in a `BitmapDrawable`.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inSampleSize = 1;
            // Try-with-resources closes the stream on every path. Any decode or scale failure is
            // only logged and leaves the logo view's existing image in place.
            try (FileInputStream fis = new FileInputStream(file)) {
                Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
                bitmap = BitmapHelper.scaleToFitHeight(bitmap, actionBar.getHeight(), true);
                logoButton.setImageDrawable(new BitmapDrawable(myActivity.getResources(), bitmap));
            } catch (FileNotFoundException e) {
                LogCp.e(LOG_TAG, "no file found", e);
            } catch (Exception e) {
                LogCp.e(LOG_TAG, "no action bar", e);
            }
        }
    }

    /**
     * The logo shows only on non-handset devices, and only when the configuration flag is set.
     * Both must hold.
     */
    private boolean showLogo(){
        boolean showLogo = Configurations.getShowActionBarLogoConfiguration(myActivity);
        return !myActivity.isHandset() && showLogo;
    }

    /**
     * Applies the skin's title text settings, skipping each one whose skin value is empty. The
     * size string is parsed as a float and passed to `setTextSize`, which treats it as scaled
     * pixels. Uppercase applies only for the exact string "true". Without a skin font family, a
     * bundled font asset is used.
     */
    @Override
    public void setTitleStyle() {
        if(!xmlSkin.getTopBarFontColor().isEmpty()) myActivity.pintarRgbaText((TextView) actionBar.getCustomView().findViewById(R.id.titleTextView),xmlSkin.getTopBarFontColor());
        if(!xmlSkin.getTopBarFontSize().isEmpty()) ((TextView) actionBar.getCustomView().findViewById(R.id.titleTextView)).setTextSize(Float.parseFloat(xmlSkin.getTopBarFontSize()));
        if(xmlSkin.getTopBarFontUppercase().equals("true")) AppUtils.setTextAllCaps((TextView) actionBar.getCustomView().findViewById(R.id.titleTextView), true);
        if(!xmlSkin.getTopBarFontFamily().isEmpty()) myActivity.canviarFont((TextView)actionBar.getCustomView().findViewById(R.id.titleTextView), xmlSkin.getTopBarFontFamily());
        else AppUtils.setFont((TextView)actionBar.getCustomView().findViewById(R.id.titleTextView), "fonts/sf-ui-display-regular-webfont.ttf",myActivity);
    }

    /**
     * Runs whenever the options menu is prepared, and sets every state-dependent button to either
     * VISIBLE or GONE. A counter bubble shows only when its stored counter is nonzero. For
     * example, "newProductsInOrder" = 3.0 shows the formatted number, while 0 hides the bubble.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        LogCp.d(LOG_TAG, "onPrepareOptionsMenu called! Refreshing action bar icons...");

        // active client
        if(showActiveClientIcon()) {
            actionBar.getCustomView().findViewById(R.id.activeClientButton).setVisibility(View.VISIBLE);
            // The name appears only when the configuration allows it and the active client's name
            // is non-empty. Otherwise the icon shows alone.
            if (AppUtils.isActionBarShowClientName(myActivity)
                    && !myActivity.getActiveClient().getName().isEmpty()) {
                actionBar.getCustomView().findViewById(R.id.activeClientButtonName).setVisibility(View.VISIBLE);
                ((TextView) actionBar.getCustomView().findViewById(R.id.activeClientButtonName)).setText(myActivity.getActiveClient().getName());
            } else {
                actionBar.getCustomView().findViewById(R.id.activeClientButtonName).setVisibility(View.GONE);
            }
        } else {
            actionBar.getCustomView().findViewById(R.id.activeClientButton).setVisibility(View.GONE);
        }

        // orders
        if(myActivity.hasModule("ORDERS") && myActivity.getActiveOrder() != null && myActivity.getActiveOrder().isOpen(myActivity)) {
            // Reached only with the ORDERS module and a non-null active order that reports itself
            // open.
            actionBar.getCustomView().findViewById(R.id.ordersButton).setVisibility(View.VISIBLE);

            // The order counter is read as a float and the outbox counter as an int. Each key must
            // be written with the matching `SharedPreferences` type, or the getter throws
            // `ClassCastException`.
            float newProductsInOrder = spSettings.getFloat("newProductsInOrder", 0);
            if (newProductsInOrder != 0) {
                actionBar.getCustomView().findViewById(R.id.ordersButtonIconBubble).setVisibility(View.VISIBLE);
                ((TextView) actionBar.getCustomView().findViewById(R.id.ordersButtonIconBubble)).setText(AppUtils.toStringNumber(myActivity, newProductsInOrder));
            } else {
                actionBar.getCustomView().findViewById(R.id.ordersButtonIconBubble).setVisibility(View.GONE);
            }
        } else {
            actionBar.getCustomView().findViewById(R.id.ordersButton).setVisibility(View.GONE);
        }

        // interests
        if(myActivity.hasModule("DOCS") && myActivity.isActiveOutbox() && myActivity.getActiveOutbox().isOpen()) {
            // Reached only with the DOCS module and an active outbox that is open.
            actionBar.getCustomView().findViewById(R.id.interestsButton).setVisibility(View.VISIBLE);

            int newItemsInInterests = spSettings.getInt("newItemsInOutbox", 0);
            if (newItemsInInterests != 0) {
                actionBar.getCustomView().findViewById(R.id.interestsButtonIconBubble).setVisibility(View.VISIBLE);
                ((TextView) actionBar.getCustomView().findViewById(R.id.interestsButtonIconBubble)).setText(AppUtils.toStringNumber(myActivity, newItemsInInterests));
            } else {
                actionBar.getCustomView().findViewById(R.id.interestsButtonIconBubble).setVisibility(View.GONE);
            }
        } else {
            actionBar.getCustomView().findViewById(R.id.interestsButton).setVisibility(View.GONE);
        }

        // favorites
        if(myActivity.hasModule("FAVORITES") && myActivity.getActiveFavoriteList() != null) {
            // Favorites need only the module and a non-null active list; there is no open check.
            actionBar.getCustomView().findViewById(R.id.favoritesButton).setVisibility(View.VISIBLE);

            float newFavoritesInFavorites = spSettings.getFloat("newFavoritesInFavorites", 0);
            if (newFavoritesInFavorites != 0) {
                actionBar.getCustomView().findViewById(R.id.favoritesButtonIconBubble).setVisibility(View.VISIBLE);
                ((TextView) actionBar.getCustomView().findViewById(R.id.favoritesButtonIconBubble)).setText(AppUtils.toStringNumber(myActivity, newFavoritesInFavorites));
            } else {
                actionBar.getCustomView().findViewById(R.id.favoritesButtonIconBubble).setVisibility(View.GONE);
            }
        } else {
            actionBar.getCustomView().findViewById(R.id.favoritesButton).setVisibility(View.GONE);
        }

        // The new-version button shows only while the settings section is hidden and the stored
        // version is older. For example, 4 < 5 shows it, while equal values, including both
        // defaults of 0, hide it.
        if(!AppUtils.isShowSettingsSection(myActivity)) {
            int catalog_version = spSettings.getInt("catalog_version", 0);
            int catalog_version_new = spSettings.getInt("catalog_version_new", 0);

            if (catalog_version < catalog_version_new) {
                actionBar.getCustomView().findViewById(R.id.newCatalogVersionButton).setVisibility(View.VISIBLE);
            } else
                actionBar.getCustomView().findViewById(R.id.newCatalogVersionButton).setVisibility(View.GONE);
        } else actionBar.getCustomView().findViewById(R.id.newCatalogVersionButton).setVisibility(View.GONE);

        // active route
        if(myActivity.hasModule("ROUTES") && myActivity.getActiveRoute() != null) {
            // Reached only with the ROUTES module and a non-null active route.
            actionBar.getCustomView().findViewById(R.id.activeRouteButton).setVisibility(View.VISIBLE);
        } else {
            actionBar.getCustomView().findViewById(R.id.activeRouteButton).setVisibility(View.GONE);
        }

        // active task
        if (myActivity.hasModule("TASKS") && myActivity.isActiveTask()) {
                // Reached only with the TASKS module and an active task.
                actionBar.getCustomView().findViewById(R.id.activeTaskButton).setVisibility(View.VISIBLE);
        } else {
            actionBar.getCustomView().findViewById(R.id.activeTaskButton).setVisibility(View.GONE);
        }

        // The more button's bubble doubles as the indicator that filters are applied.
        showFilterBubble(myActivity.areFiltersApplied());
    }

    /**
     * The client icon needs the CLIENTS module and an active client, and is suppressed whenever
     * the PROJECTS_APP module is present.
     */
    private boolean showActiveClientIcon(){
        return myActivity.hasModule("CLIENTS") && myActivity.getActiveClient() != null && !myActivity.hasModule("PROJECTS_APP");
    }

    /**
     * Dereferences `actionBar` without a check, so it must only be called after
     * `onCreateOptionsMenu`.
     */
    @Override
    public void showFilterBubble(boolean filtersApplied){
        actionBar.getCustomView().findViewById(R.id.moreButtonBubble).setVisibility(filtersApplied ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the more button selected while a sliding menu is open. The null check makes the
     * callback a no-op while `actionBar` is unset.
     */
    private void slidingSecondaryMenuOpened(){
        if(actionBar!=null) actionBar.getCustomView().findViewById(R.id.moreButton).setSelected(true);
    }

    /**
     * Clears the more button's selected state, under the same null guard as the opened callback.
     */
    private void slidingSecondaryMenuClosed(){
        if(actionBar!=null)actionBar.getCustomView().findViewById(R.id.moreButton).setSelected(false);
    }

    /**
     * Requires the custom view to be installed. There is no null guard, unlike
     * `updateActionBarTitle`.
     */
    @Override
    public TextView getTitleTextView(){
        return (TextView)actionBar.getCustomView().findViewById(R.id.titleTextView);
    }

    /**
     * Silently ignores the title while no action bar has been set.
     */
    @Override
    public void updateActionBarTitle(String title){
        if(actionBar != null) ((TextView)actionBar.getCustomView().findViewById(R.id.titleTextView)).setText(title);
    }

    /**
     * The fragment is created only on a fresh start. After a restore the fragment manager has
     * already re-added it, so it is looked up by container instead, which avoids a second
     * instance. The menu slides from the right with a 0.35 fade, and its width comes from the
     * inherited helper.
     */
    @Override
    public void configureSlidingMenu(Bundle savedInstanceState) {
        // customize the SlidingMenu
        myActivity.setBehindContentView(R.layout.sliding_menu);
        if (savedInstanceState == null) {
            FragmentTransaction t = myActivity.getSupportFragmentManager().beginTransaction();
            menuFragment = MenuFragment.Companion.newInstance(myActivity);
            t.replace(R.id.sliding_menu_frame, menuFragment);
            t.commit();
        } else {
            menuFragment = (MenuFragment)myActivity.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_frame);
        }
        SlidingMenu sm = myActivity.getSlidingMenu();
        sm.setMode(SlidingMenu.RIGHT);
        sm.setSecondaryMenu(R.layout.sliding_menu);

        setBehindWidthRes(sm);

        sm.setFadeDegree(0.35f);
        // The touch mode for the content area is chosen by the activity.
        sm.setTouchModeAbove(myActivity.getSlidingMenuTouchMode());
        myActivity.setSlidingActionBarEnabled(true);

        // Registered after the `menuFragment` setup. Opening a menu selects the more button.
        myActivity.getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                slidingSecondaryMenuOpened();
            }
        });

        // Deselects the more button only when the sliding menu reports no menu still showing at
        // close time.
        myActivity.getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                if(!myActivity.getSlidingMenu().isMenuShowing()) {
                    slidingSecondaryMenuClosed();
                }
            }
        });
    }

    /**
     * Switches to menus on both sides and assigns the `sliding_menu_right` layout as the primary
     * menu. The secondary menu from `configureSlidingMenu` stays in place.
     */
    @Override
    public void configureSecondarySlidingMenu(){
        myActivity.getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
        myActivity.getSlidingMenu().setMenu(R.layout.sliding_menu_right);
    }

    @Override
    public void reconfigureSlidingMenu() {
        // Reapplies the inherited width rule to the activity's current sliding menu.
        setBehindWidthRes(myActivity.getSlidingMenu());
    }

    @Override
    public void refreshSectionsContent() {
        // A no-op until `configureSlidingMenu` has created or restored the fragment.
        if(menuFragment != null)menuFragment.refreshSectionsContent();
    }

    @Override
    public void updateActiveElements() {
        // Delegates to the menu fragment under the same null guard as the section refresh above.
        if(menuFragment != null)menuFragment.updateActiveElements();
    }

    /**
     * Opens the secondary menu with animation.
     */
    private void toggleMenu(){
        myActivity.getSlidingMenu().showSecondaryMenu(true);
    }

    @Override
    public void toggleSecondaryMenu(){
            // Delegates to the activity's `toggle`, which opens or closes the menu.
            myActivity.toggle();
    }

    @Override
    public void closeSecondaryMenu(){
        // Toggles only while a menu is showing, so calling this never opens a menu.
        if(myActivity.getSlidingMenu().isMenuShowing()) myActivity.toggle();
    }
}
