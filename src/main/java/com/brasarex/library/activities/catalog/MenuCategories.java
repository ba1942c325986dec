/*
 * Shows one level of the catalog's category tree in a fragment chosen by device type, and turns a
 * tap on a category into the intent for the next screen. onCreate picks the families to show. With
 * a "family_id" extra it takes the children of that family, found by a depth-first search of the
 * global tree; otherwise it takes the top-level families. The fragment then reads them back
 * through getCurrentFamilies. A tap runs CategoryClickAsyncTask, which looks at the tapped
 * family's subfamilies, products and layout id to pick a product screen, a sub-category screen or
 * a product list, and starts it with request code 9001. Temporary shared preferences pass data to
 * the launched screens, and onDestroy clears the "spTempFamilies" store.
 */
package com.brasarex.library.activities.catalog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasarex.library.R;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.MenuCategoriesHandset;
import com.brasarex.library.fragments.MenuCategoriesTablet;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.ModuleConfigurations;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.myclass.objCategories;
import com.brasarex.library.myclass.objProduct;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.LogCp;

import java.util.ArrayList;
import java.util.List;

public class MenuCategories extends CatalogActivity
    implements
        MenuCategoriesTablet.MenuCategoriesTabletListener,
        MenuCategoriesHandset.MenuCategoriesHandsetListener {

    /**
     * View codes passed to the tablet fragment and stored under "catalog_categories_default_view".
     * getDisplayView maps the display strings below onto the first five; VIEW_GRID_VARIABLE has no
     * string mapped to it here.
     */
    public static final int VIEW_COVERFLOW = 0;
    public static final int VIEW_GALLERY = 1;
    public static final int VIEW_LIST = 2;
    public static final int VIEW_HORIZONTAL = 3;
    public static final int VIEW_GRID_3x2 = 4;
    public static final int VIEW_GRID_VARIABLE = 5;

    private static final String LOG_TAG = "MenuCategories";

    /**
     * Families shown at this level. The fragment gets this list through getCurrentFamilies, so the
     * position it reports to clickOnFamily indexes straight into it.
     */
    private List<objCategories> currentFamilies;

    /**
     * Matched against a family's layout id in doInBackground; any other value falls through to
     * goToSubCategories.
     */
    private static final int LAYOUT_CUSTOM = 1;
    private static final int LAYOUT_COVERS = 5;


    public static final String DISPLAY_VIEW_COVER = "cover";
    public static final String DISPLAY_VIEW_GALLERY = "gallery";
    public static final String DISPLAY_VIEW_LIST = "list";
    public static final String DISPLAY_VIEW_HORIZONTAL = "horizontal";
    public static final String DISPLAY_VIEW_GRID_3x2 = "grid_3x2";

    /**
     * Holds the "display" extra, or an empty string when the extra is absent; empty makes
     * getDefaultMenuCategoriesDefaultView read the stored setting directly.
     */
    private String display;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.categories_coverflow);

        // Starting with an empty list keeps getCurrentFamilies from returning null when no tree is
        // loaded.
        currentFamilies = new ArrayList<>();

        //retrieve display view, if it is set
        display = getIntent().hasExtra("display") ? getIntent().getStringExtra("display") : "";

        // Without a global tree nothing is loaded or attached. A family id whose children list is
        // empty also leaves the container without a fragment.
        if (gs.getMainFamilies() != null) {
            boolean familyTreeInitialized = initFamilyTree();

            if (familyTreeInitialized && !currentFamilies.isEmpty()) {
                initFragments();
            }
        }
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);

        // Only the entry-point instance runs the default catalog action, and only once the global
        // tree exists.
        if (gs.getMainFamilies() != null) {
            if (isEntryPoint()) {
                initCatalog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogCp.d(LOG_TAG, "onActivityResult requestCode: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        // 9001 is the request code for every screen this one launches. Any result other than 9002
        // closes a non-entry-point instance. For example, a back press returns RESULT_CANCELED
        // (0), so the closes chain back toward the entry point.
        if (requestCode == 9001
            && resultCode != 9002) {
            if (!isEntryPoint()) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //clear resources used for the goToSubCategoriesLayoutCustom
        SharedPreferences sharedPreferences = getSharedPreferences("spTempFamilies", MODE_PRIVATE);
        // commit() writes synchronously, so the stored family JSON is removed before destruction
        // continues.
        sharedPreferences.edit().clear().commit();
    }

    @Override
    protected ModuleConfigurations initModuleConfigurations() {
        return Configurations.newInstance(this, "COLLECTIONS");
    }

    /**
     * Retrieves the necessary information to build the fragments.
     *
     * @return true if {@link #currentFamilies} was successfully initialized, false otherwise
     */
    private boolean initFamilyTree() {
        boolean familyTreeInitialized;

        if (getIntent().hasExtra("family_id")) {
            familyTreeInitialized = initFamilyTreeFromIntentExtra();
        }
        else {
            familyTreeInitialized = initFamilyTreeFromArbre();
        }

        return familyTreeInitialized;
    }

    private boolean initFamilyTreeFromIntentExtra() {
        LogCp.d(LOG_TAG, "Init family from intent extra");
        // A missing extra falls back to id 0. When no family matches, currentFamilies becomes an
        // empty list, and the method still returns true.
        int familyId = getIntent().getIntExtra("family_id", 0);
        currentFamilies = getCurrentFamilies(familyId, gs.getMainFamilies());

        return true;
    }

    /**
     * Searches depth-first and returns the subfamilies of the first matching family. A nested
     * match with an empty subfamily list counts as not found, so the search goes on. Example:
     * searching id 2 in [A(1)->[B(2)->[]], C(2)->[D]] finds B inside A and gets [], so it
     * continues and returns [D] from C. A top-level match returns its list at once, even when that
     * list is empty.
     */
    private List<objCategories> getCurrentFamilies(int familyId, List<objCategories> subCategories) {
        List<objCategories> familiesToDisplay = new ArrayList<>();

        for (objCategories fam : subCategories) {
            if (fam.getFamily_id() == familyId) {
                return fam.getSubfamilies();
            }
            else {
                List<objCategories> found = getCurrentFamilies(familyId, fam.getSubfamilies());
                if (!found.isEmpty()) {
                    return found;
                }
            }
        }
        return familiesToDisplay;
    }

    private boolean initFamilyTreeFromArbre() {
        LogCp.d(LOG_TAG, "Init family from arbre");
        if (gs.getMainFamilies() != null) {
            currentFamilies = gs.getMainFamilies();
            return true;
        }
        else {
            LogCp.e(LOG_TAG, "Error obtaining menu categories information from arbre: GlobalState info is null");
            return false;
        }
    }

    @Override
    public void arbreReloaded(boolean gsArbreNotNull) {
        super.arbreReloaded(gsArbreNotNull);

        // Acts only when the flag is false. It reloads the top-level families, ignoring any
        // family_id extra, then rebuilds the fragment and, for the entry point, re-runs the
        // default action.
        if (!gsArbreNotNull) {
            //1º re-inicialitzem el arbre dels fragments
            initFamilyTreeFromArbre();

            //2º re-inicialitzar els fragments com si nos haguessin llegit del gs
            initFragments();

            //3º en cas de que sigui l'entry point, se llença l'acció per defecte
            if (isEntryPoint()) {
                initCatalog();
            }
        }
    }

    /**
     * replace() swaps out any fragment already in the container, so calling this again does not
     * stack fragments. The tablet fragment gets the view from the display extra. An unknown
     * display uses the stored setting, else VIEW_COVERFLOW.
     */
    private void initFragments() {
        DialogFragment fragment;
        if (isHandset()) {
            //fragment handset categories coverflow
            fragment = MenuCategoriesHandset.newInstance(xmlSkin);
        }
        else {
            //fragment tablet categories
            fragment = MenuCategoriesTablet.newInstance(xmlSkin, getDisplayView(display, VIEW_COVERFLOW));
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.menuCategoriesContainer, fragment);
        fragmentTransactionCommit(ft);
    }

    //  ----------  Intent launchers  ----------

    private Intent goToProductView(List<objProduct> products, objCategories family) {
        LogCp.d(LOG_TAG, "Launching ProductView...");
        // Id, name and primary data come from the first product only. The only caller reaches this
        // with exactly one product, so "more_products" is 1 there.
        String productTitle = products.get(0).getNom();

        final String action = GlobalState.getPackageNameString() + ".PRODUCT_VIEW_ACTION";
        Intent productViewIntent = new Intent(action);

        productViewIntent.putExtra("id_product", products.get(0).getId().toString());
        productViewIntent.putExtra("product_name", productTitle);
        productViewIntent.putExtra("product_primary_intent_extra",
            new ProductPrimary(products.get(0)));
        productViewIntent.putExtra("more_products", products.size());

        SharedPreferences sharedPreferences = getSharedPreferences("spTempRelatedProducts", MODE_PRIVATE);
        // apply() writes in the background, unlike the commit() calls used for "spTempFamilies".
        sharedPreferences.edit().putInt("spTempRelatedProductsFamilyId", family.getFamily_id()).apply();

        //el title para la actionBar de productView es el mismo que emos pasado para
        //  productName en el intentExtra
        productViewIntent.putExtra("intent_extra_catalog_ab_title", productTitle);

        //set flags to clean back stack
        productViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return productViewIntent;
    }

    /**
     * Default layout intent
     */
    protected Intent goToSubCategories(objCategories family) {
        LogCp.d(LOG_TAG, "Launching SubCategories: " + family.getName());
        //store the family tree as JSON in SP
        String familiesTreeAsJson = objCategories.objCategoryToJson(family);

        // commit() finishes the write before the intent is built, so the stored JSON is in place
        // before the next screen starts.
        SharedPreferences sharedPreferences = getSharedPreferences("spTempFamilies", MODE_PRIVATE);
        sharedPreferences.edit()
            .putString("spTempFamiliesString", familiesTreeAsJson)
            .commit();

        //launch intent
        final String action = GlobalState.getPackageNameString() + ".SUB_CATEGORIES_ACTION";
        Intent subCategories = new Intent(action);
        String familyName = updateActionBarTitleIntentExtra(family.getName());
        subCategories.putExtra("intent_extra_catalog_ab_title", familyName);
        // also in the intent: the screens that CLEAR_TOP ends clear "spTempFamilies" as they go
        subCategories.putExtra("familyIntentExtra", familiesTreeAsJson);
        subCategories.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return subCategories;
    }

    /**
     * Custom layout intent action, uses the same structure as 'goToSubCategories'
     *
     * @return intent
     */
    protected Intent goToSubCategoriesLayoutCustom(objCategories family) {
        LogCp.d(LOG_TAG, "Launching SubCategories with layout Custom...");
        // Builds exactly the same intent as goToSubCategories, including the action name.
        return goToSubCategories(family);
    }

    /**
     * Categories coverflow intent
     */
    protected Intent goToSubCategoriesLayoutCovers(objCategories family) {
        LogCp.d(LOG_TAG, "Launching SubCategories with layout Covers...");

        // Sends only the id and the display string, not the serialized tree. onCreate here reads
        // both under these same keys. Unlike the other launchers, this one sets no CLEAR_TOP flag.
        Intent subCategories = new Intent(GlobalState.getPackageNameString() + ".MENU_CATEGORIES_ACTION");
        subCategories.putExtra("family_id", family.getFamily_id());
        subCategories.putExtra("display", family.getDisplay());
        String familyName = updateActionBarTitleIntentExtra(family.getName());
        subCategories.putExtra("intent_extra_catalog_ab_title", familyName);
        return subCategories;
    }

    /**
     * SubCategoryList (used as a packaged of products)
     */
    private Intent goToSubCategoryList(objCategories family) {
        LogCp.d(LOG_TAG, "Launching Subcategories list action...");
        Intent subCategoryList = new Intent(GlobalState.getPackageNameString() + ".SUB_CATEGORY_LIST_ACTION");

        FamilyParser parser = new FamilyParser(this);
        // The family is serialized to JSON, parsed back by FamilyParser, and the parsed result is
        // put in the extra.
        subCategoryList.putExtra("familyIntentExtra",
            parser.parseFamily(objCategories.objCategoryToJson(family)));

        subCategoryList.putExtra("intent_extra_catalog_ab_title",
            updateActionBarTitleIntentExtra(family.getName()));

        //set flags to clean back stack
        subCategoryList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return subCategoryList;
    }

    protected void noContentOnClickedCategory(String familyName) {
        LogCp.w(LOG_TAG, "Family " + familyName + " has no subfamilies, nor products; do nothing");
        Toast.makeText(this, getResources().getString(com.brasarex.library.R.string.no_info), Toast.LENGTH_SHORT).show();
    }

    private String updateActionBarTitleIntentExtra(String currentFamilyName) {
        // Builds a breadcrumb title. The current title "Sofas" and the family "Leather" give
        // "Sofas / Leather"; an empty current title gives just "Leather". actionBarTitle must be
        // non-null.
        String actionBarTitle = this.actionBarTitle,
            actionBarStringConcat = actionBarTitle.isEmpty() ? "" : " / ";
        return actionBarTitle + actionBarStringConcat + currentFamilyName;
    }

    // -----------  Family sharing  -----------

    @Override
    public void shareFamily(objCategories family) {
        // Only the id is copied into the Family. If canBeShared returns false, the tap does
        // nothing.
        Family fam = new Family();
        fam.setId(family.getFamily_id());
        if (fam.canBeShared(this)) {
            showContextDialog(fam);
        }
    }

    // -----------  Catalog behaviour configuration  -----------

    /**
     * This method returns the defined default MenuCategories view in the setting screen, VIEW_LIST for handsets and
     * VIEW_COVERFLOW for tablets
     *
     * @return int
     */
    public int getDefaultMenuCategoriesDefaultView() {
        // The fallback is VIEW_LIST (2) on handsets and VIEW_COVERFLOW (0) on tablets. With no
        // display extra, the stored setting wins. A known string such as "gallery" gives 1
        // regardless of that setting. An unknown string falls back to the setting, then to this
        // default.
        int defaultValue = isHandset() ? VIEW_LIST : VIEW_COVERFLOW;
        if (display.isEmpty()) {
            SharedPreferences sharedPreferences = getSharedPreferences("catalog_settings", MODE_PRIVATE);
            return sharedPreferences.getInt("catalog_categories_default_view", defaultValue);
        }
        return getDisplayView(this.display, defaultValue);
    }

    private int getDisplayView(String display, int defaultValue) {
        int displayView;
        switch (display) {
            case DISPLAY_VIEW_COVER:
                displayView = VIEW_COVERFLOW;
                break;
            case DISPLAY_VIEW_GALLERY:
                displayView = VIEW_GALLERY;
                break;
            case DISPLAY_VIEW_LIST:
                displayView = VIEW_LIST;
                break;
            case DISPLAY_VIEW_HORIZONTAL:
                displayView = VIEW_HORIZONTAL;
                break;
            case DISPLAY_VIEW_GRID_3x2:
                displayView = VIEW_GRID_3x2;
                break;
            default:
                // -1 marks an unmatched string, which includes the empty string; it is never
                // returned.
                displayView = -1;
        }

        if (displayView != -1) {
            return displayView;
        }
        else {
            SharedPreferences sharedPreferences = getSharedPreferences("catalog_settings", MODE_PRIVATE);
            return sharedPreferences.getInt("catalog_categories_default_view", defaultValue);
        }
    }

    // -------------------  MenuCategoriesFragListener  -------------------

    @Override
    public List<objCategories> getCurrentFamilies() {
        return currentFamilies;
    }

    //| ----------------- MenuCategoriesTabletFrListener -----------------

    @Override
    public void clickOnFamily(int position) {

        // A new task is created for each click, because an AsyncTask instance can execute only
        // once.
        CategoryClickAsyncTask categoryClickAsyncTask = new CategoryClickAsyncTask();
        //Passing into the AsyncTask the position clicked
        categoryClickAsyncTask.execute(position);
    }

    /**
     * Loads the family and products information,
     * if any, in a backgrounded mode
     */
    public class CategoryClickAsyncTask extends AsyncTask<Integer, String, Intent> {

        /**
         * Set in doInBackground and read in onPostExecute to name the family in the no-content
         * message.
         */
        private objCategories family;

        private List<objCategories> subFamilies;
        private List<objProduct> products;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work. onPostExecute dismisses it
            // whichever way the task ends.
            progressDialog.show();
        }

        @Override
        protected Intent doInBackground(Integer... params) {

            int position = params[0];

            // Runs off the UI thread. The position must lie within currentFamilies, or get throws.
            family = currentFamilies.get(position);

            LogCp.d(LOG_TAG, "Click on pos: " + position);
            LogCp.d(LOG_TAG, "Family: " + family.getName());
            subFamilies = family.getSubfamilies();
            // products stays null when the family has no products, so the tests below use null to
            // mean "no products".
            products = null;

            //some families may hold products
            if (family.getProducts().size() > 0) {
                products = family.getProducts();
            }

            //no subfamilies and a single product: open the product directly
            if (subFamilies.size() == 0
                && products != null && products.size() == 1) {
                LogCp.d(LOG_TAG, "No subfamilies, 1 product: " + products.get(0).getNom());
                return goToProductView(products, family);
            }

            // Subfamilies take precedence over products: a family with 2 subfamilies and 5
            // products opens a sub-category screen.
            if (subFamilies.size() >= 1) {
                LogCp.d(LOG_TAG, "Subfamilies " + subFamilies.toString());

                switch (family.getLayoutId()) {
                    case LAYOUT_CUSTOM:
                        return goToSubCategoriesLayoutCustom(family);
                    case LAYOUT_COVERS: // catalog coverFlow
                        return goToSubCategoriesLayoutCovers(family);
                    default:
                        return goToSubCategories(family);
                }

            }
            else if (subFamilies.size() == 0
                && products != null && products.size() >= 1) {
                // Only reached with two or more products, since a single product already returned
                // above.
                LogCp.d(LOG_TAG, "No subfamilies, but products: " + products.toString());
                return goToSubCategoryList(family);
            }
            else if (products == null){
                /*no subfamilies, no products*/
            }
            // null makes onPostExecute show the no-content toast instead of starting an activity.
            return null;
        }

        @Override
        protected void onPostExecute(Intent result) {
            super.onPostExecute(result);
            if (result != null) {
                // Uses the same request code that onActivityResult checks for.
                startActivityForResult(result, 9001);
            }
            else {
                noContentOnClickedCategory(family.getName());
            }
            progressDialog.dismiss();
        }

    }
}
