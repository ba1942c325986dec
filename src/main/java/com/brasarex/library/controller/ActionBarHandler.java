/*
 * Builds the custom action bar for a MyActivity, keeps it up to date, and sets up the activity's
 * two sliding menus. newInstance reads an integer resource to choose which handler class to
 * create. onCreateOptionsMenu inflates ab_menu, attaches click listeners for the enabled modules
 * and installs the view as the action bar's custom view. It then styles the back area, logo,
 * background and icons from the skin. onPrepareOptionsMenu later recomputes button visibility and
 * the count bubbles from activity state and spSettings. The actionBar field is set only in
 * onCreateOptionsMenu, and most other methods dereference it, so that call must come first.
 * menuFragment is set in configureSlidingMenu, which updateSlidingMenu depends on.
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
import java.io.IOException;

/**
 *
 * Helper de generació visual de la {@link MyActivity ActionBar}.<br>
 * &bull; Per configurar el comportament de la {@link MyActivity ActionBar}
 * utilitzar la factory {@link #newInstance(MyActivity, XMLSkin, String, SharedPreferences) newInstance}
 *
 */
public class ActionBarHandler implements ActionBarHandlerInterface {

    /**
     * Tag passed to every LogCp call in this class.
     */
    private static final String LOG_TAG = "ActionBarHandler";
	/**
	 * Preferences read by onPrepareOptionsMenu for the bubble counts ("newProductsInOrder",
	 * "newItemsInOutbox", "newFavoritesInFavorites") and the catalog version pair.
	 */
	protected SharedPreferences spSettings;
	
	/**
	 * Toolbar that hosts the custom view, taken as the custom view's parent right after
	 * setCustomView; its content insets are zeroed there.
	 */
	protected Toolbar toolbar;
	/**
	 * Null until onCreateOptionsMenu runs; the configuration, refresh and title methods read the
	 * custom view through it.
	 */
	protected ActionBar actionBar;
	/**
	 * Source of colours, font size, font family and uppercase flag; an empty string for any
	 * property means the resource or layout default is kept.
	 */
	protected XMLSkin xmlSkin;
    /**
     * Prefix concatenated directly with "img/logo.png", so it must end with a separator:
     * "/data/media/" gives "/data/media/img/logo.png".
     */
    protected String mediaPath;
    protected MyActivity myActivity;
    /**
     * Fragment loaded into sliding_menu_frame; stays null until configureSlidingMenu runs, so the
     * refresh methods check for null.
     */
    protected MenuFragment menuFragment;

    /**
     *  ACTIONBAR 1: Versió normal
     */
	public static final int ACTION_BAR_TYPE_1 = 1;
    /**
     *  ACTIONBAR 2: Caselles separades <br>
     *  localitzada a ActionBarHandler2
     */
	public static final int ACTION_BAR_TYPE_2 = 2;
    /**
     *  ACTIONBAR 3: Barr de cerca destacada a l'esquerra <br>
     *  localitzada a ActionBarHandler3
     */
	public static final int ACTION_BAR_TYPE_3 = 3;


    /**
     * Factory que construeix i configura el {@link ActionBarHandler} més adient
     * per a la {@link MyActivity MyActivity} donada.
     * @param activity referencia per a la creació del {@link ActionBarHandler}
     * @param xmlSkin a utilitzar en la configuració
     * @param mediaPath pel logo de la barra d'acció
     * @param spSettings instància de les prefs de configuració de l'activitat
     * @return una nova instància de {@link ActionBarHandler}
     */
	public static ActionBarHandler newInstance(MyActivity activity, XMLSkin xmlSkin, String mediaPath, SharedPreferences spSettings) {

		// The type comes from the integer resource action_bar_type, so each build configuration
		// picks its own layout. A value of 3 gives ActionBarHandler3; any value other than 2 or 3,
		// including 1, falls through to this base class.
		int type = activity.getResources().getInteger(R.integer.action_bar_type);
		switch (type) {
			case ACTION_BAR_TYPE_2:
				return new ActionBarHandler2(activity, xmlSkin, mediaPath, spSettings);
			case ACTION_BAR_TYPE_3:
				return new ActionBarHandler3(activity, xmlSkin, mediaPath, spSettings);
			case ACTION_BAR_TYPE_1:
			default:
				return new ActionBarHandler(activity, xmlSkin, mediaPath, spSettings);
		}
	}
	
	/**
	 * Only stores references and touches no views, so actionBar stays null until
	 * onCreateOptionsMenu.
	 */
	public ActionBarHandler(MyActivity myActivity, XMLSkin xmlSkin, String mediaPath, SharedPreferences spSettings) {
		this.myActivity = myActivity;
        this.xmlSkin = xmlSkin;
        this.mediaPath = mediaPath;
        this.spSettings = spSettings;
	}

    /**
     * Runs when the options menu is first built. It inflates ab_menu and wires listeners, then
     * attaches the view as the custom view with all standard parts turned off. After that it
     * styles the view. Returning true keeps the menu displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Uses the action bar's themed context so the inflated views take the action bar theme
        // rather than the activity's.
        LayoutInflater inflater = LayoutInflater.from(myActivity.getSupportActionBar().getThemedContext());
        // No root is given because the view is attached later through setCustomView, which
        // supplies its own layout params.
        View customView = inflater.inflate(R.layout.ab_menu, null);

        setToggleSlidingMenuButtonListeners(customView);

        // The more button is either fully wired or removed with GONE, so it takes no space when
        // disabled.
        if (myActivity.hasMoreButtonEnabled()) {
            customView.findViewById(R.id.moreButtonLayout).setVisibility(View.VISIBLE);
            (customView.findViewById(R.id.moreButton)).setOnClickListener(view -> {
                LogCp.d(LOG_TAG, "Action bar - moreButton pressed!");

                myActivity.moreButtonEvent((ImageButton) view);
            });
        } else {
            customView.findViewById(R.id.moreButtonLayout).setVisibility(View.GONE);
        }

        if (myActivity.hasChangeOrientationEnabled()) {

            customView.findViewById(R.id.changeOrientation).setVisibility(View.VISIBLE);

            // The button is selected in portrait and unselected in landscape, so its state-list
            // drawable reflects the current orientation when the bar is built.
            int orientation = myActivity.getResources().getConfiguration().orientation;

            customView.findViewById(R.id.changeOrientation).setSelected(orientation == Configuration.ORIENTATION_PORTRAIT);

            (customView.findViewById(R.id.changeOrientation)).setOnClickListener(button -> {
                LogCp.d(LOG_TAG, "Action bar - changeOrientation pressed!");

                myActivity.changeOrientationEvent((ImageButton) button);
            });
        } else {
            customView.findViewById(R.id.changeOrientation).setVisibility(View.GONE);
        }

        // Module listeners are attached only when the module exists, while whether each button is
        // visible is decided later in onPrepareOptionsMenu. Each listener checks
        // isJsWebViewLoaded, so a tap made before the web view has loaded does nothing.
        if(myActivity.hasModule("CLIENTS")){
            customView.findViewById(R.id.activeClientButton).setOnClickListener(button -> {
                if (myActivity.isJsWebViewLoaded()) {
                    LogCp.d(LOG_TAG, "Action bar - activeClientButton pressed!");

                    myActivity.goToClientDetail();
                }
            });
        }

        if(myActivity.hasModule("ORDERS")){
            customView.findViewById(R.id.ordersButton).setOnClickListener(button -> {
                if (myActivity.isJsWebViewLoaded()) {
                    LogCp.d(LOG_TAG, "Action bar - ordersButton pressed!");

                    myActivity.goToOrders();
                }
            });
        }


        // The active outbox is read at click time, so the tap opens whatever outbox is active when
        // the button is pressed.
        if(myActivity.hasModule("DOCS")){
            customView.findViewById(R.id.interestsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - interestsButton pressed!");

                        myActivity.goToOutbox(myActivity.getActiveOutbox());
                    }

                }
            });
        }

        if(myActivity.hasModule("FAVORITES")) {
            customView.findViewById(R.id.favoritesButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - favoritesButton pressed!");
                        myActivity.goToFavorites();
                    }

                }
            });
        }

        if(myActivity.hasModule("ROUTES")) {
            customView.findViewById(R.id.activeRouteButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - activeRouteButton pressed!");
                        myActivity.goToTasks();
                    }
                }
            });
        }

        if(myActivity.hasModule("TASKS")) {
            customView.findViewById(R.id.activeTaskButton).setOnClickListener(button -> {
                if (myActivity.isJsWebViewLoaded()) {
                    LogCp.d(LOG_TAG, "Action bar - activeTaskButton pressed!");

                    myActivity.goToTask();
                }
            });
        }

        // This listener is attached whatever modules are present; onPrepareOptionsMenu shows the
        // button only when a newer catalog version is stored.
        customView.findViewById(R.id.newCatalogVersionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myActivity.isJsWebViewLoaded()) {
                    LogCp.d(LOG_TAG, "Action bar - newCatalogVersionButton pressed!");

                    // The catalog id is stored as a string in the "sessio" preferences, and the
                    // default "0" becomes 0, which is treated as no catalog and only logged. For
                    // example, a stored "12" triggers performGcmNotificationUpdateCatalog with id
                    // 12 and the stored catalog_version_new.
                    String catalogName = myActivity.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("catalog_name", "");
                    int catalog = Integer.parseInt(myActivity.getSharedPreferences("sessio", Context.MODE_PRIVATE).getString("catalog", "0"));
                    // Reads the activity's own spSettings field, not this handler's copy.
                    int catalogVersionNew = myActivity.spSettings.getInt("catalog_version_new", 0);

                    if (catalog != 0)
                        myActivity.performGcmNotificationUpdateCatalog(catalogName, catalog, catalogVersionNew);
                    else
                        LogCp.e(LOG_TAG, "Erro getting catalog id");
                }
            }
        });

        // The change-catalog button is the reverse of the settings section: it is visible and
        // wired only when that section is hidden.
        if(!AppUtils.isShowSettingsSection(myActivity)){
            customView.findViewById(R.id.changeCatalogButton).setVisibility(View.VISIBLE);
            customView.findViewById(R.id.changeCatalogButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity.isJsWebViewLoaded()) {
                        LogCp.d(LOG_TAG, "Action bar - change catalog pressed!");
                        myActivity.changeCatalogEvent();
                    }
                }
            });
        }else{
            customView.findViewById(R.id.changeCatalogButton).setVisibility(View.GONE);
        }

        // Needs both the module and the activity flag. A tap starts the advanced search from a
        // new, empty ProductPrimary.
        if(myActivity.hasModule("ADVANCED_SEARCH") && myActivity.hasAdvancedSearchButtonEnabled()){
            customView.findViewById(R.id.advancedSearchButton).setVisibility(View.VISIBLE);
            customView.findViewById(R.id.advancedSearchButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity.isJsWebViewLoaded()) {
                        myActivity.goToAdvancedSearch(new ProductPrimary());
                    }
                }
            });
        }else{
            customView.findViewById(R.id.advancedSearchButton).setVisibility(View.GONE);
        }



        // From this point actionBar is non-null, and the configuration calls below depend on it.
        actionBar = myActivity.getSupportActionBar();
        // Enables only the custom view and turns off home, up and title, so ab_menu is the only
        // content of the bar.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(myActivity.getResources().getDimensionPixelSize(R.dimen.action_bar_elevation));

        // MATCH_PARENT in both directions makes the custom view fill the whole bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);

        actionBar.setCustomView(customView, layoutParams);

        // The cast relies on the custom view's parent being a Toolbar. Zeroing its insets removes
        // the default start gap so the toggle button sits at the edge.
        toolbar  = (Toolbar)customView.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);

        TextView titleTextView = customView.findViewById(R.id.titleTextView);

        // These calls look up views through actionBar.getCustomView(), so they must follow
        // setCustomView above.
        configActionBarBack();
        configActionBarLogo(titleTextView);
        configActionBarBackground();
        configActionBarIcons();

        // Passes the title view to the activity once the logo configuration has set its
        // visibility.
        myActivity.setTitle(titleTextView);
        return true;
    }

    /**
     * Protected so subclasses with a different layout can wire the toggle differently. Here it
     * opens or closes the primary sliding menu.
     */
    protected void setToggleSlidingMenuButtonListeners(View customView) {

        customView.findViewById(R.id.toggleSlidingMenuButton).setOnClickListener(button -> {
            LogCp.d(LOG_TAG, "Action bar - toggleSlidingMenuButton pressed!");

            toggleMenu();
        });
    }

    /* ==================================================================================
     * CONFIGURACIÓ D'ELEMENTS DE LA BARRA D'ACCIONS
     * ================================================================================== */

    private void configActionBarIcons() {

        // Starts from resource colours and replaces each one with the skin's value when that value
        // is non-empty. Every icon is then painted with paintStateListDrawable: the first two
        // slots get the pressed drawable and the active colour, and the third gets the normal
        // drawable and the normal colour.
        int actionBarIconColor = this.myActivity.getResources().getColor(R.color.action_bar_default_icon_color);
        int actionBarIconColorActive = this.myActivity.getResources().getColor(R.color.action_bar_default_icon_color_active);

        int bubbleBackground = this.myActivity.getResources().getColor(R.color.count_bubble_background_color_normal);
        if (!this.xmlSkin.getTopBarIconColor().isEmpty())
            actionBarIconColor = this.myActivity.rgbaToColor(this.xmlSkin.getTopBarIconColor());

        if (!this.xmlSkin.getTopBarIconActive().isEmpty())
            actionBarIconColorActive = this.myActivity.rgbaToColor(this.xmlSkin.getTopBarIconActive());

        if (!this.xmlSkin.getBubbleColor().isEmpty())
            bubbleBackground = this.myActivity.rgbaToColor(this.xmlSkin.getBubbleColor());

        // One oval drawable instance is shared as the background of the more, orders, favorites
        // and interests bubbles.
        Drawable drawableBubbleBackground = this.myActivity.createOvalDrawable(bubbleBackground, bubbleBackground, 0);

        // Stays empty when the skin has no bubble text colour, in which case the bubbles keep the
        // text colour from the layout.
        String bubbleTextColor = "";
        if (!this.xmlSkin.getBubbleTextColor().isEmpty())
            bubbleTextColor = this.xmlSkin.getBubbleTextColor();
        // toggleSlidingMenuButton
        ImageView toggleSlidingMenuButton = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.toggleSlidingMenuButton));

        // The toggle button uses the pressed drawable in the first two slots and the normal
        // drawable in the third.
        this.myActivity.paintStateListDrawable(
                toggleSlidingMenuButton,
                this.myActivity.getResources().getDrawable(R.drawable.ab_toggle_sliding_menu_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_toggle_sliding_menu_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_toggle_sliding_menu_normal),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // backButton
        ImageView backButton = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.backButton));

        // ab_back fills all three slots, so only the colour changes between states.
        this.myActivity.paintStateListDrawable(
                backButton,
                this.myActivity.getResources().getDrawable(R.drawable.ab_back),
                this.myActivity.getResources().getDrawable(R.drawable.ab_back),
                this.myActivity.getResources().getDrawable(R.drawable.ab_back),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);
        // backSeparator
        View separator = this.actionBar.getCustomView().findViewById(R.id.backSeparator);
        // The separator is a plain colour block in the normal icon colour, with no state list.
        separator.setBackgroundColor(actionBarIconColor);
        // moreButton
       ImageView moreButton =  ((ImageView)this.actionBar.getCustomView().findViewById(R.id.moreButton));

        this.myActivity.paintStateListDrawable(
                moreButton,
                this.myActivity.getResources().getDrawable(R.drawable.ab_more_normal),
                this.myActivity.getResources().getDrawable(R.drawable.ab_more_normal),
                this.myActivity.getResources().getDrawable(R.drawable.ab_more_normal),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // moreButtonBubble
        TextView moreButtonBubble = ((TextView)this.actionBar.getCustomView().findViewById(R.id.moreButtonBubble));

        // Uses the shared oval; the more bubble is the filter indicator switched by
        // showFilterBubble.
        moreButtonBubble.setBackground(drawableBubbleBackground);

        if (!bubbleTextColor.isEmpty())
            this.myActivity.pintarRgbaText(moreButtonBubble, bubbleTextColor);

        // activeClientButtonIcon

        ImageView activeClientButtonIcon = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.activeClientButtonIcon));

        this.myActivity.paintStateListDrawable(
                activeClientButtonIcon,
                this.myActivity.getResources().getDrawable(R.drawable.ab_active_client_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_active_client_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_active_client_normal),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // The client-name label is styled only when the setting shows it. It gets the same colour
        // states as the icons, plus the skin's top-bar font when one is given.
        if(AppUtils.isActionBarShowClientName(this.myActivity)){
            TextView activeClientButtonName = ((TextView)this.actionBar.getCustomView().findViewById(R.id.activeClientButtonName));

            this.myActivity.paintStateListTextView(activeClientButtonName, actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

            if (!this.xmlSkin.getTopBarFontFamily().isEmpty())
                this.myActivity.canviarFont(activeClientButtonName, this.xmlSkin.getTopBarFontFamily());
        }

        // ordersButtonIcon
        ImageView ordersButtonIcon = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.ordersButtonIcon));

        this.myActivity.paintStateListDrawable(
                ordersButtonIcon,
                this.myActivity.getResources().getDrawable(R.drawable.ab_orders_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_orders_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_orders_normal),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // ordersButtonIconBubble
        TextView ordersButtonIconBubble = ((TextView)this.actionBar.getCustomView().findViewById(R.id.ordersButtonIconBubble));

        // Same shared oval background and optional skin text colour as the other bubbles.
        ordersButtonIconBubble.setBackground(drawableBubbleBackground);
        if (!bubbleTextColor.isEmpty())
            this.myActivity.pintarRgbaText(ordersButtonIconBubble, bubbleTextColor);

        // favoritesButtonIcon
        ImageView favoritesButtonIcon = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.favoritesButtonIcon));

        this.myActivity.paintStateListDrawable(
                favoritesButtonIcon,
                this.myActivity.getResources().getDrawable(R.drawable.ab_favorites_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_favorites_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_favorites_normal),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // favoritesButtonIconBubble
        TextView favoritesButtonIconBubble =((TextView)this.actionBar.getCustomView().findViewById(R.id.favoritesButtonIconBubble));

        favoritesButtonIconBubble.setBackground(drawableBubbleBackground);

        if (!bubbleTextColor.isEmpty())
            this.myActivity.pintarRgbaText(favoritesButtonIconBubble, bubbleTextColor);

        // interestsButtonIcon
        ImageView interestsButtonIcon = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.interestsButtonIcon));

        this.myActivity.paintStateListDrawable(
                interestsButtonIcon,
                this.myActivity.getResources().getDrawable(R.drawable.ab_interests_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_interests_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_interests_normal),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // interestsButtonIconBubble
        TextView interestsButtonIconBubble = ((TextView)this.actionBar.getCustomView().findViewById(R.id.interestsButtonIconBubble));

        interestsButtonIconBubble.setBackground(drawableBubbleBackground);

        if (!bubbleTextColor.isEmpty())
            this.myActivity.pintarRgbaText(interestsButtonIconBubble, bubbleTextColor);

        // newCatalogVersionButton
        ImageView newCatalogVersionButton = (ImageView) this.actionBar.getCustomView().findViewById(R.id.newCatalogVersionButton);
        // Painted unconditionally even though its visibility depends on catalog versions, so it is
        // already styled if it appears later.
        this.myActivity.paintStateListDrawable(
                newCatalogVersionButton,
                this.myActivity.getResources().getDrawable(R.drawable.ab_new_catalog_version_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_new_catalog_version_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_new_catalog_version_normal),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // changeCatalogIcon
        ImageView changeCatalogIcon = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.changeCatalogButton));
        this.myActivity.paintStateListDrawable(
                changeCatalogIcon,
                this.myActivity.getResources().getDrawable(R.drawable.ab_change_catalog_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_change_catalog_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_change_catalog_normal),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // advancedSearchButton
        ImageView advancedSearchButton = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.advancedSearchButton));
        // A single drawable in all three slots, as for the back button, so only the colour differs
        // between states.
        this.myActivity.paintStateListDrawable(
                advancedSearchButton,
                this.myActivity.getResources().getDrawable(R.drawable.ab_advanced_search),
                this.myActivity.getResources().getDrawable(R.drawable.ab_advanced_search),
                this.myActivity.getResources().getDrawable(R.drawable.ab_advanced_search),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // activeTaskButton
        ImageView activeTaskButton = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.activeTaskButton));
        this.myActivity.paintStateListDrawable(
                activeTaskButton,
                this.myActivity.getResources().getDrawable(R.drawable.ic_sliding_menu_management),
                this.myActivity.getResources().getDrawable(R.drawable.ic_sliding_menu_management),
                this.myActivity.getResources().getDrawable(R.drawable.ic_sliding_menu_management),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // activeRouteButton
        ImageView activeRouteButton = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.activeRouteButton));
        this.myActivity.paintStateListDrawable(
                activeRouteButton,
                this.myActivity.getResources().getDrawable(R.drawable.ab_active_route_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_active_route_pressed),
                this.myActivity.getResources().getDrawable(R.drawable.ab_active_route_normal),
                actionBarIconColorActive, actionBarIconColorActive, actionBarIconColor);

        // changeOrientation
        ImageView changeOrientation = ((ImageView)this.actionBar.getCustomView().findViewById(R.id.changeOrientation));
        // The portrait drawable fills the first two slots and the landscape drawable the third.
        // All three colours are the normal icon colour, so the selected state set in
        // onCreateOptionsMenu changes only the shape.
        this.myActivity.paintStateListDrawable(
                changeOrientation,
                this.myActivity.getResources().getDrawable(R.drawable.ab_change_orientation_port),
                this.myActivity.getResources().getDrawable(R.drawable.ab_change_orientation_port),
                this.myActivity.getResources().getDrawable(R.drawable.ab_change_orientation_land),
                actionBarIconColor, actionBarIconColor, actionBarIconColor);
    }
    /**
     * Replaces the background only when the skin gives a colour; otherwise the theme's background
     * remains. This uses AppUtils.getColor rather than rgbaToColor.
     */
    private void configActionBarBackground() {

        if(!this.xmlSkin.getTopBarBgColor().isEmpty()) {
            LogCp.d(LOG_TAG,"Setting Action Bar Style from bg color...");
            this.actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils.getColor(this.xmlSkin.getTopBarBgColor())));
        }
    }
    private void configActionBarBack() {
        // The whole back layout, not just the icon, is the touch target.
        ViewGroup backLayout = (ViewGroup)this.actionBar.getCustomView().findViewById(R.id.backLayout);
        // The back area is shown everywhere except the entry point, and the click handler repeats
        // the entry-point check at click time.
        if (showBack()) {
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(v -> {
                // si no estem en la intro tornem enrere
                if (!myActivity.isEntryPoint()) {
                    myActivity.onBackPressed();

                }

            });
        } else {
            backLayout.setVisibility(View.GONE);
        }
    }

    /**
     * mostrar el botó de volver enrera
     * @return cal mostrar el botó?
     */
    private boolean showBack() {
        // a la intro s'amaga
        return !myActivity.isEntryPoint();
    }

    /**
     * Picks the centred or standard logo view from configuration and leaves the other one
     * untouched. If showLogo is false, it hides the logo and shows the title. Otherwise it shows
     * the logo, hides the title only when the logo is centred, and makes a tap on the logo go to
     * the entry point. It then either keeps the layout's image or loads a logo file from
     * mediaPath.
     */
    protected void configActionBarLogo(TextView titleTextView) {

        // Guards a call made before the action bar exists; in onCreateOptionsMenu actionBar is
        // already set.
        if (this.actionBar == null) {
            LogCp.d(LOG_TAG, "No action bar");
            return;
        }

        boolean centeredLogo = Configurations.getCenteredActionBarLogoConfiguration(myActivity);
        ImageView logo;
        if (centeredLogo)
            logo = (ImageView) (this.actionBar.getCustomView().findViewById(R.id.centeredLogoImageButton));
        else
            logo = (ImageView) (this.actionBar.getCustomView().findViewById(R.id.logoImageButton));

        // When the logo is hidden, the title is always shown, whether the logo is centred or not.
        if (!showLogo()) {
            LogCp.d(LOG_TAG, "Action bar - logoImageButton gone!");
            logo.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            return;
        }
        logo.setVisibility(View.VISIBLE);
        if (centeredLogo) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
        }

        logo.setOnClickListener(button -> {
            LogCp.d(LOG_TAG, "Action bar - logoImageButton pressed!");

            myActivity.goToEntryPoint();
        });

        // With the native logo, the image from the layout is kept and no file is read.
        if (AppUtils.isNativeActionBarLogo(myActivity)) {
            LogCp.d(LOG_TAG, "Native Action Bar Logo");
            return;
        }

        // If the file does not exist, nothing is loaded and the logo view keeps its layout image.
        File logoFile = new File(this.mediaPath + "img" + File.separator + "logo.png");
        if (logoFile.exists()) {
            FileInputStream inputStream = null;
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither=false;                   //Disable Dithering mode

            // A sample size of 1 decodes at full resolution; the height scaling below then fits
            // the bitmap to the bar.
            options.inSampleSize = 1;
            try {
                inputStream = new FileInputStream(logoFile);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                // Scales to the current bar height, so the logo matches the bar's pixel height.
                bitmap = BitmapHelper.scaleToFitHeight(bitmap, this.actionBar.getHeight(), true);
                logo.setImageDrawable(new BitmapDrawable(myActivity.getResources(), bitmap));


            } catch (FileNotFoundException ex) {
               LogCp.e(LOG_TAG, "no file found", ex);
            } catch (Exception ex) {
                LogCp.e(LOG_TAG, "no action bar", ex);
            } finally {
                // The stream is closed in finally so it is released on both the success and the
                // error paths.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        LogCp.e(LOG_TAG, "error closing logo file", ex);
                    }
                }
            }
        }
    }

    /**
     * mostrar el logotip de la barra d'accions
     * segons la mida de la pantalla i la configuració de l'app
     * @return cal mostrar el logo?
     */
    private boolean showLogo() {
        // Si és Telefon no es mostra.
        boolean showActionBarLogo = Configurations.getShowActionBarLogoConfiguration(myActivity);

        // The logo is shown only when the device is not a handset and the configuration allows it.
        // A tablet with the setting on gives true; a handset gives false whatever the setting.
        return !myActivity.isHandset() && showActionBarLogo;
    }

    /**
     * Aplicar l'estil de la skin (color, mida, majúscules i font)
     * al text del títol de la barra d'acció.
     */
    public void setTitleStyle() {

        // Each skin property is applied only when it is non-empty, and it needs actionBar already
        // built. The font size string is parsed as a float and passed to setTextSize, which treats
        // it as sp; for example, "18" gives 18sp.
        if(!xmlSkin.getTopBarFontColor().isEmpty()){
            myActivity.pintarRgbaText((TextView)actionBar.getCustomView().findViewById(R.id.titleTextView),xmlSkin.getTopBarFontColor());
        }

        if(!xmlSkin.getTopBarFontSize().isEmpty()){
            ((TextView)actionBar.getCustomView().findViewById(R.id.titleTextView)).setTextSize(Float.parseFloat(xmlSkin.getTopBarFontSize()));
        }

        // The match is exact and case-sensitive, so only the string "true" turns on all caps.
        if(xmlSkin.getTopBarFontUppercase().equals("true")){
            AppUtils.setTextAllCaps(((TextView)actionBar.getCustomView().findViewById(R.id.titleTextView)),true);
        }

        // Without a skin font family, the title falls back to the bundled font asset instead of
        // keeping the layout font.
        if( !xmlSkin.getTopBarFontFamily().isEmpty())
        {
            myActivity.canviarFont(((TextView)actionBar.getCustomView().findViewById(R.id.titleTextView)),xmlSkin.getTopBarFontFamily());
        }else {
            AppUtils.setFont(((TextView)actionBar.getCustomView().findViewById(R.id.titleTextView)),"fonts/sf-ui-display-regular-webfont.ttf",myActivity);
        }
    }

    /**
     * Runs each time the menu is prepared and recomputes every dynamic button from current state.
     * Buttons whose conditions fail are set to GONE, and bubbles are hidden when their count is
     * zero. It finishes by syncing the filter bubble.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        LogCp.d(LOG_TAG, "onPrepareOptionsMenu called! Refreshing action bar icons...");
        // activeClientButton

        if(showActiveClientIcon()) {
            actionBar.getCustomView().findViewById(R.id.activeClientButton).setVisibility(View.VISIBLE);

            // The name label is shown only when the setting is on and the active client's name is
            // non-empty; otherwise only the icon shows.
            if (AppUtils.isActionBarShowClientName(myActivity) && !myActivity.getActiveClient().getName().isEmpty()) {
                actionBar.getCustomView().findViewById(R.id.activeClientButtonName).setVisibility(View.VISIBLE);
                ((TextView) actionBar.getCustomView().findViewById(R.id.activeClientButtonName)).setText(myActivity.getActiveClient().getName());
            } else {
                actionBar.getCustomView().findViewById(R.id.activeClientButtonName).setVisibility(View.GONE);
            }

        }else{
            actionBar.getCustomView().findViewById(R.id.activeClientButton).setVisibility(View.GONE);
        }

        // ordersButton
        if(myActivity.hasModule("ORDERS") && myActivity.getActiveOrder() != null && myActivity.getActiveOrder().isOpen(myActivity)) {
            actionBar.getCustomView().findViewById(R.id.ordersButton).setVisibility(View.VISIBLE);
            // The order count is stored as a float: 0 hides the bubble, and 3.0 shows it with the
            // text from AppUtils.toStringNumber.
            float newProductsInOrder = spSettings.getFloat("newProductsInOrder", 0f);
            if (newProductsInOrder == 0f) {
                actionBar.getCustomView().findViewById(R.id.ordersButtonIconBubble).setVisibility(View.GONE);
            } else {
                actionBar.getCustomView().findViewById(R.id.ordersButtonIconBubble).setVisibility(View.VISIBLE);
                ((TextView)actionBar.getCustomView().findViewById(R.id.ordersButtonIconBubble)).setText(AppUtils.toStringNumber(myActivity, newProductsInOrder));
            }
        }else{
            actionBar.getCustomView().findViewById(R.id.ordersButton).setVisibility(View.GONE);
        }

        // interestsButton
        if(myActivity.hasModule("DOCS") && myActivity.isActiveOutbox() && myActivity.getActiveOutbox().isOpen()) {
            actionBar.getCustomView().findViewById(R.id.interestsButton).setVisibility(View.VISIBLE);
            // Unlike the order and favourite counts, the outbox count is stored as an int.
            int newItemsInOutbox = spSettings.getInt("newItemsInOutbox", 0);
            if (newItemsInOutbox == 0) {
                actionBar.getCustomView().findViewById(R.id.interestsButtonIconBubble).setVisibility(View.GONE);
            } else {
                actionBar.getCustomView().findViewById(R.id.interestsButtonIconBubble).setVisibility(View.VISIBLE);
                ((TextView)actionBar.getCustomView().findViewById(R.id.interestsButtonIconBubble)).setText(AppUtils.toStringNumber(myActivity, newItemsInOutbox));
            }
        }else{
            actionBar.getCustomView().findViewById(R.id.interestsButton).setVisibility(View.GONE);
        }
        // favoritesButton
        if(myActivity.hasModule("FAVORITES") && myActivity.getActiveFavoriteList() != null) {
            actionBar.getCustomView().findViewById(R.id.favoritesButton).setVisibility(View.VISIBLE);
            // Float count as for orders; exactly 0 hides the bubble.
            float newFavoritesInFavorites = spSettings.getFloat("newFavoritesInFavorites", 0f);
            if (newFavoritesInFavorites == 0f) {
                actionBar.getCustomView().findViewById(R.id.favoritesButtonIconBubble).setVisibility(View.GONE);
            } else {
                actionBar.getCustomView().findViewById(R.id.favoritesButtonIconBubble).setVisibility(View.VISIBLE);
                ((TextView)actionBar.getCustomView().findViewById(R.id.favoritesButtonIconBubble)).setText(AppUtils.toStringNumber(myActivity, newFavoritesInFavorites));
            }
        }else{
            actionBar.getCustomView().findViewById(R.id.favoritesButton).setVisibility(View.GONE);
        }


        // When the settings section is hidden, the button is shown only if catalog_version is
        // lower than catalog_version_new. For example, 4 and 5 shows it, while 5 and 5, or both
        // missing (0 and 0), hides it. When the settings section is shown, the button is always
        // hidden.
        if(!AppUtils.isShowSettingsSection(myActivity)) {
            // newCatalogVersionButton
            int catalogVersion = spSettings.getInt("catalog_version", 0);
            int catalogVersionNew = spSettings.getInt("catalog_version_new", 0);
            if (catalogVersion < catalogVersionNew) {
                actionBar.getCustomView().findViewById(R.id.newCatalogVersionButton).setVisibility(View.VISIBLE);
            } else {
                actionBar.getCustomView().findViewById(R.id.newCatalogVersionButton).setVisibility(View.GONE);
            }
        }else{
            actionBar.getCustomView().findViewById(R.id.newCatalogVersionButton).setVisibility(View.GONE);
        }

        //activeRouteButton
        if(myActivity.hasModule("ROUTES") && myActivity.getActiveRoute() != null) {
            // Shown only when the ROUTES module exists and there is an active route.
            actionBar.getCustomView().findViewById(R.id.activeRouteButton).setVisibility(View.VISIBLE);
        }else{
            actionBar.getCustomView().findViewById(R.id.activeRouteButton).setVisibility(View.GONE);
        }

        //activeTaskButton
        if (myActivity.hasModule("TASKS") && myActivity.isActiveTask()) {
            // Shown only when the TASKS module exists and the activity reports an active task.
            actionBar.getCustomView().findViewById(R.id.activeTaskButton).setVisibility(View.VISIBLE);
        } else {
            actionBar.getCustomView().findViewById(R.id.activeTaskButton).setVisibility(View.GONE);
        }

        // bubble to filter
        showFilterBubble(myActivity.areFiltersApplied());
	}

    /**
     * True only when the CLIENTS module exists, an active client is set and the PROJECTS_APP
     * module is absent.
     */
    private boolean showActiveClientIcon() {
        if(myActivity.hasModule("CLIENTS")
                && myActivity.getActiveClient() != null
                && !myActivity.hasModule("PROJECTS_APP"))
            return true;
        else
            return false;
    }

    /**
     * The more button's bubble doubles as the filter indicator. This can be called at any time
     * after the bar is built, not only from onPrepareOptionsMenu.
     */
    public void showFilterBubble(boolean filtersApplied) {

        actionBar.getCustomView().findViewById(R.id.moreButtonBubble).setVisibility(filtersApplied ? View.VISIBLE : View.GONE);
    }

    /**
     * Callback que es dispara quan s'obre el menú secundari.<br>
     * Pintar el botó del més destacat
     */
	private void slidingSecondaryMenuOpened(){

        // The null check makes the sliding-menu callbacks do nothing if they fire before the bar
        // has been built.
        if (actionBar != null)
            actionBar.getCustomView().findViewById(R.id.moreButton).setSelected(true);
	}

    /**
     * Callback que es dispara quan es tanca el menú secundari.<br>
     * Despintar el botó del més destacat
     */
	private void slidingSecondaryMenuClosed() {

		// Same guard as on open; the close listener calls this only when the secondary menu is no
		// longer showing.
		if (actionBar != null)
			actionBar.getCustomView().findViewById(R.id.moreButton).setSelected(false);
	}

	/**
	 * Obtenir la referència al {@link TextView} principal de la {@link #actionBar}
	 * i això ens pot servir per a fer canvis en temps d'execució.
	 * 
	 * @return {@link TextView} del títol de la {@link #actionBar}
	 */
	public TextView getTitleTextView(){
		
		// No null check, so this must not be called before onCreateOptionsMenu.
		return (TextView) actionBar.getCustomView().findViewById(R.id.titleTextView);
	}
	
	/**
	 * Canviar el text de la barra d'acció
	 * @param title nou valor del text de la barra d'accions
	 */
	public void updateActionBarTitle(String title) {
        // Ignored silently before the bar exists, so an early title is lost rather than causing a
        // crash.
        if (actionBar != null)
            ((TextView) actionBar.getCustomView().findViewById(R.id.titleTextView)).setText(title);
	}

    /**
     * Configuració del menú lateral d'eines.
     * Se li injecta un layout buit sobre el que es realitza
     * una transacció per a carregar l'objecte {@link MenuFragment}.
     * @param savedInstanceState instància amb els valors guardats de la {@link MyActivity activity amfitriona}
     */
    @Override
	public void configureSlidingMenu(Bundle savedInstanceState) {

		// set the Behind View
		myActivity.setBehindContentView(R.layout.sliding_menu);
		// On a fresh start, a new fragment is added through a transaction. On recreation, the
		// fragment manager has already restored the old fragment, so it is looked up instead of
		// being added a second time.
		if (savedInstanceState == null) {

			FragmentTransaction t = myActivity.getSupportFragmentManager().beginTransaction();
            menuFragment = MenuFragment.Companion.newInstance(myActivity);

			t.replace(R.id.sliding_menu_frame, this.menuFragment);
			t.commit();
        } else {
            menuFragment = (MenuFragment) myActivity.getSupportFragmentManager().findFragmentById(R.id.sliding_menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = myActivity.getSlidingMenu();

		// Sets both the primary and secondary widths, reducing the secondary width on narrow
		// screens.
		setBehindWidthRes(sm);

		// Fades the content by 35 percent as the menu slides.
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(myActivity.getSlidingMenuTouchMode());
		
		// customize the sliding actionBar
    	myActivity.setSlidingActionBarEnabled(true);

        // Marks the more button selected while the secondary menu is open.
        myActivity.getSlidingMenu().setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                slidingSecondaryMenuOpened();
            }
        });

        // The close listener fires for either menu, so the more button is deselected only when the
        // secondary menu is no longer the one showing.
        myActivity.getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                if (!myActivity.getSlidingMenu().isSecondaryMenuShowing())
                    slidingSecondaryMenuClosed();
            }
        });
    }

    /**
     * Creació del menú secundari de {@link #myActivity}.
     * Carreguem el fitxer <i>sliding_menu_right.xml</i>
     */
    @Override
    public void configureSecondarySlidingMenu() {

        // MODE
        myActivity.getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
        // carregar el layout del sliding_menu_right.xml
        myActivity.getSlidingMenu().setSecondaryMenu(R.layout.sliding_menu_right);
    }

    /**
     * Recomputes the widths, since the right-width check depends on the current screen width.
     */
    @Override
    public void reconfigureSlidingMenu() {

        setBehindWidthRes(myActivity.getSlidingMenu());
    }

    /**
     * Returns true and swaps in a new fragment only when the current one reports that it needs to
     * change; otherwise it returns false and changes nothing. It requires configureSlidingMenu to
     * have set menuFragment.
     */
    public boolean updateSlidingMenu() {

        if (menuFragment.needsToBeChanged(myActivity)) {

            FragmentTransaction t = myActivity.getSupportFragmentManager().beginTransaction();

            menuFragment = MenuFragment.Companion.newInstance(myActivity);

            t.replace(R.id.sliding_menu_frame, this.menuFragment);
            t.commit();
            return true;
        }
        return false;
    }

    /**
     * Controlador de l'amplada del menú lateral d'eines.
     * @param sm {@link SlidingMenu} que s'ha de controlar
     */
    protected void setBehindWidthRes(SlidingMenu sm) {

        // S'ha de canviar el tamany del menú per aparells petits
        int widthRes = R.dimen.sliding_menu_right_width;

        // Compares the right menu's pixel width with the screen width. For example, a 400px menu
        // on a 360px-wide screen switches to the small dimension; the primary width is always
        // sliding_menu_width.
        if (myActivity.getResources().getDimensionPixelSize(R.dimen.sliding_menu_right_width) >= AppUtils.getScreenWidth(myActivity)) {

            widthRes = R.dimen.sliding_menu_right_width_small;
        }

        sm.setBehindWidthRes(R.dimen.sliding_menu_width, widthRes);
    }

    /**
     * Refrescar lineas del menú lateral d'eines.
     */
    public void refreshSectionsContent() {
        // Does nothing until configureSlidingMenu has created or restored the fragment.
        if (menuFragment != null)
            menuFragment.refreshSectionsContent();
    }

    /**
     * Actualitzar els indicadors d'estat de la aplicació.
     */
    public void updateActiveElements() {
        // The same null guard as refreshSectionsContent.
        if (menuFragment != null)
            menuFragment.updateActiveElements();
    }

    /**
     * Alternar la visibilitat del {@link MenuFragment}
     */
    private void toggleMenu() {
        // Delegates to the activity, which opens or closes the primary menu.
        myActivity.toggle();
    }

    /**
     * Mostrar el menú secundari
     */
	public void toggleSecondaryMenu() {

		// The argument is passed as true and this call only opens the menu; closing is done
		// through closeSecondaryMenu.
		myActivity.getSlidingMenu().showSecondaryMenu(true);
	}

    /**
     * Ocultar el menú secundari quan està visible
     */
	public void closeSecondaryMenu() {

        // showContent closes whichever menu is open, so this check stops the call from closing the
        // primary menu when only that one is showing.
        if (myActivity.getSlidingMenu().isSecondaryMenuShowing())
			myActivity.getSlidingMenu().showContent();
	}
}
