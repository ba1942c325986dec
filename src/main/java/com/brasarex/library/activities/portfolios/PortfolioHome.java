/*
 * Shows the active portfolio's home families as a five-column grid fragment and sends a click on a
 * family to a single product, to the family's product list, or to a popup saying there is no
 * information. The portfolio is read in onCreate, and the grid is set up in onCreateActivity and
 * again after each orientation change. The grid fragment is found again by its tag, so the view is
 * not built twice. A second path, showHorizontalView, builds a row of family covers instead. Each
 * cover's width comes from the screen width with a minimum, and the covers animate in at staggered
 * times. Both views hand family clicks to clickOnPortfolioFamily.
 */
package com.brasarex.library.activities.portfolios;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.TrackingController;
import com.brasarex.library.fragments.FamiliesGridFr;
import com.brasarex.library.model.Portfolio;
import com.brasarex.library.model.PortfolioFamily;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;

import java.util.List;

public class PortfolioHome extends PortfoliosActivity implements FamiliesGridFr.FamiliesGridFrListener {

    private static final String LOG_TAG = "PortfolioHome";
    private ViewGroup viewHorizontalLayout; //LinearLayout Horizontal
    private ViewGroup viewGridLayout; //LinearGridLayout de la grid
    private LinearLayout coversLayout; //LinearLayout Horizontal de familias
    /**
     * Both delays are in milliseconds and are passed to Animation.setStartOffset: cover i starts
     * at 200 + 300*i, so the third cover (i = 2) starts after 800 ms.
     */
    private static final int ANIMATION_START = 200; //Offset de comienzo para las animaciones de las portadas
    private static final int ANIMATION_OFFSET = 300; //Offset entre animaciones de familias
    private Portfolio portfolio;
    private FamiliesGridFr familiesGridFr;
    /**
     * Minimum cover width in density-independent pixels; calculateCoverFamilySize turns it into
     * physical pixels before returning.
     */
    private static final int COVER_FAMILY_MINIMUM_SIZE = 250;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portfolio_home);

        // showGridView, showHorizontalView and clickOnFamily all read this portfolio's home
        // families, so it must be non-null before they run.
        this.portfolio = getActivePortfolio();

        viewHorizontalLayout = findViewById(R.id.viewHorizontalLayout);
        viewGridLayout = findViewById(R.id.viewGridLayout);
        coversLayout = (LinearLayout) findViewById(R.id.coversLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        LogCp.d(LOG_TAG, "onCreateActivity");
        initPortfolioHome();
    }

    /**
     * After a rotation the grid setup runs again; showGridView then finds the existing grid
     * fragment by its tag and shows it instead of adding a second one.
     */
    @Override
    protected void performOrientationChanged() {
        super.performOrientationChanged();
        initPortfolioHome();
    }

    private void initPortfolioHome() {
        showGridView();
    }

    private void showHorizontalView() {
        viewHorizontalLayout.setVisibility(View.VISIBLE);

        // The row is cleared first so that repeated calls do not stack duplicate covers.
        coversLayout.removeAllViews();
        List<PortfolioFamily> familiesToShow = portfolio.getPortfolioHomeFamilies();
        int width = calculateCoverFamilySize(familiesToShow.size());

        for (int i = 0; i < familiesToShow.size(); i++) {
            LinearLayout layoutCover = setCover(familiesToShow.get(i), i, width);
            coversLayout.addView(layoutCover);
        }

        for (int i = 0; i < coversLayout.getChildCount(); i++) {
            View layoutCover = coversLayout.getChildAt(i);
            layoutCover.animate();
        }
    }

    private int calculateCoverFamilySize(int familiesToShow) {
        //Calculo del tamaño que deberia tener la portada de la familia, con un minimo
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = getResources().getDisplayMetrics().density;
        // Screen width in dp. Example: 1080 px at density 3 gives 360 dp; with 2 families the
        // share is 180 dp, below the 250 dp minimum, so 250 dp is used and 750 px is returned;
        // with 1 family, 360 dp wins and 1080 px is returned.
        float width = metrics.widthPixels/density;

        float resultCalculation = 0;
        // The guard avoids dividing by zero; with no families the share stays 0 and the minimum
        // applies.
        if(familiesToShow > 0 && width > 0) {
            resultCalculation = width/familiesToShow;
        }

        float coverFamilySize = COVER_FAMILY_MINIMUM_SIZE;

        if (resultCalculation > COVER_FAMILY_MINIMUM_SIZE) {
            coverFamilySize = resultCalculation;
        }

        // Converted back to physical pixels because the result becomes a LayoutParams width; the
        // int cast below drops any fraction.
        coverFamilySize *= density;

        return (int) coverFamilySize;
    }

    /**
     * Metodo para poblar la portada de una familia
     */
    private LinearLayout setCover(PortfolioFamily family, int i, int width) {
        // Inflates one family item, fills in its name, loads its image asynchronously through
        // Glide from getImagePath, fixes its width, attaches the entrance animation and wires its
        // click.
        LinearLayout result = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        result = (LinearLayout) inflater.inflate(R.layout.portfolio_home_family_item, null);

        TextView familyName = result.findViewById(R.id.familyName);
        familyName.setText(family.getName());

        ImageView familyImage = result.findViewById(R.id.familyImage);

        GlideApp.with(this)
                .load(getImagePath(family.getFile()))
                .into(familyImage);

        // Set explicitly because inflating with a null parent drops the root layout params of the
        // item layout.
        result.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.portfolio_home_animation);

        result.setAnimation(animation);

        //Offset de la animacion segun la posicion de la portada
        animation.setStartOffset(ANIMATION_START+(ANIMATION_OFFSET*i));

        // The lambda captures this family, so each cover opens its own family.
        result.setOnClickListener(view -> clickOnPortfolioFamily(family));

        return result;
    }

    /**
     * Metodo que activa la vista de grid de familias
     */
    private void showGridView () {
        viewGridLayout.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Tag "4" finds a grid fragment the manager still holds, for example after a rotation; a
        // new one with five columns over the home families is added only when none is found, and a
        // single commit applies either case.
        familiesGridFr = (FamiliesGridFr) getSupportFragmentManager().findFragmentByTag(String.valueOf(4));
        if (familiesGridFr == null) {
            int columnsNumber = 5;
            familiesGridFr = FamiliesGridFr.Companion.newInstance(xmlSkin, portfolio.getPortfolioHomeFamilies(), columnsNumber);
            fragmentTransaction.add(viewGridLayout.getId(), familiesGridFr, String.valueOf(4));
        } else {
            fragmentTransaction.show(familiesGridFr);
        }

        fragmentTransaction.commit();
    }

    /**
     * El usuario pulsa sobre una familia (click)
     */
    private void clickOnPortfolioFamily(PortfolioFamily portfolioFamily) {
        // Tracking is recorded before any branching, so it also happens when the family has no
        // products.
        TrackingController.trackPortfolioFamilyView(this, portfolioFamily, portfolio);

        if (portfolioFamily.getProducts() != null && !portfolioFamily.getProducts().isEmpty()) {
            // Exactly one product opens that product directly, cast to ProductPrimary at position
            // 0; more than one opens the family's product list; a null or empty list shows the
            // popup.
            if (portfolioFamily.getProducts().size() == 1) {
                goToProduct((ProductPrimary) portfolioFamily.getProducts().get(0), getSupportFragmentManager(), 0);
            } else {
                goToPortfolioProducts(portfolioFamily);
            }
        } else {
            popupNoProducts(portfolioFamily.getName());
        }
    }

    /**
     * Informa al usuario de que la familia pulsada no tiene productos
     */
    private void popupNoProducts(final String name) {
        final Dialog dialog = AppUtils.buildPopupDialog(this, name, getResources().getString(R.string.no_info), getResources().getString(R.string.accept), "", R.drawable.ic_popup_alert, true, true, false, false);
        // The dialog's layout must contain but_ok; its only action here is to close the dialog.
        Button butOK = (Button) dialog.findViewById(R.id.but_ok);

        butOK.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    @Override
    public void portfolioDeactivated() {
        super.portfolioDeactivated();
    }

    @Override
    public void clientDeactivated() {
        super.clientDeactivated();
    }

    @Override
    public void clickOnFamily(int position) {
        // position indexes getPortfolioHomeFamilies, the same list given to the grid fragment, so
        // grid positions map one to one; an index outside the list throws
        // IndexOutOfBoundsException.
        PortfolioFamily portfolioFamily = portfolio.getPortfolioHomeFamilies().get(position);
        clickOnPortfolioFamily(portfolioFamily);
    }
}
