/*
 * Builds the tablet home screen with four section tiles: catalog, dashboard, customers and books.
 * A tile is shown only when hasModule reports its module name; otherwise it is removed from the
 * layout. onClick sends each tap, by view id, to an inherited navigation method. setXmlSkinStyles
 * then gives the tile labels one font and tints the tile icons with the skin's profile color or
 * the app's main color.
 */
package com.brasarex.girbau.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarex.girbau.R;
import com.brasarex.library.activities.HomeCpBaseActivity;

public class HomeGirbau extends HomeCpBaseActivity implements View.OnClickListener{

    private static final String LOG_TAG = "HomeGirbau";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_girbau);

        // Listeners are attached to every tile, including ones hidden below; a GONE view cannot be
        // tapped, so hidden sections stay unreachable.
        findViewById(R.id.catalogSection).setOnClickListener(this);
        findViewById(R.id.dashboardSection).setOnClickListener(this);
        findViewById(R.id.booksSection).setOnClickListener(this);
        findViewById(R.id.customersSection).setOnClickListener(this);

        findViewById(R.id.catalogSection).setVisibility(hasModule("COLLECTIONS_APP") ? View.VISIBLE : View.GONE);
        findViewById(R.id.customersSection).setVisibility(hasModule("CLIENTS") ? View.VISIBLE : View.GONE);
        findViewById(R.id.booksSection).setVisibility(hasModule("BOOKS") ? View.VISIBLE : View.GONE);
        // Written as a negated test, but it matches the other three lines: the tile is shown only
        // if the module is present.
        findViewById(R.id.dashboardSection).setVisibility(!hasModule("DASHBOARD_APP") ? View.GONE : View.VISIBLE);

        // Must run after setContentView, since it looks up the tile views by id.
        setXmlSkinStyles();
    }

    private void setXmlSkinStyles(){
        int normalColor;

        setProfileBoldFontFamily((TextView)findViewById(R.id.catalogTextView), "fonts/sf-ui-display-regular-webfont.ttf");
        setProfileBoldFontFamily((TextView)findViewById(R.id.dashboardTextView), "fonts/sf-ui-display-regular-webfont.ttf");
        setProfileBoldFontFamily((TextView)findViewById(R.id.customersTextView), "fonts/sf-ui-display-regular-webfont.ttf");
        setProfileBoldFontFamily((TextView)findViewById(R.id.booksTextView), "fonts/sf-ui-display-regular-webfont.ttf");

        // Skin color if configured, otherwise the app's main color
        normalColor = !xmlSkin.getModuleProfileColor().isEmpty() ? rgbaToColor(xmlSkin.getModuleProfileColor()) : getResources().getColor(R.color.main_color);

        // Each icon is repainted with normalColor, starting from the drawable the layout already
        // gave that ImageView.
        paintStateListDrawableAlpha((ImageView) findViewById(R.id.customerImage), ((ImageView) findViewById(R.id.customerImage)).getDrawable(), normalColor );
        paintStateListDrawableAlpha((ImageView) findViewById(R.id.dashboardImage), ((ImageView) findViewById(R.id.dashboardImage)).getDrawable(), normalColor );
        paintStateListDrawableAlpha((ImageView) findViewById(R.id.booksImage), ((ImageView) findViewById(R.id.booksImage)).getDrawable(), normalColor );
        paintStateListDrawableAlpha((ImageView) findViewById(R.id.catalogImage), ((ImageView) findViewById(R.id.catalogImage)).getDrawable(), normalColor );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.catalogSection) {
            goToCatalog();
        } else if (id == R.id.dashboardSection) {
            // The dashboard opens with the "calendar" argument and customers with an empty string;
            // catalog and books take no argument.
            goToDashboard("calendar");
        } else if (id == R.id.customersSection) {
            goToClients("");
        } else if (id == R.id.booksSection) {
            goToBooks();
        }
    }
}
