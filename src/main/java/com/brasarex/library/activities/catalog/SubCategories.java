/*
 * Shows a product family's subfamilies, as two sliding panels on tablets or as a list fragment on
 * handsets, and routes each tap to a subcategory list, a single product screen or a product info
 * popup. The family JSON is taken from a shared-preferences entry, which is cleared once read, or
 * else from an intent extra, and parsed into familia_json. On tablets loadSubcategories fills the
 * subcat1 panel and calls itself to fill subcat2 when a row has subfamilies. familyPath and
 * familyLevel hold the breadcrumb that getFamilyPath turns into the action bar title. Products
 * needing a full fetch come back through the event bus, which is registered only between onStart
 * and onStop.
 */
package com.brasarex.library.activities.catalog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brasarex.library.R;
import com.brasarex.library.controller.Events;
import com.brasarex.library.controller.GlobalState;
import com.brasarex.library.fragments.FamilySelectorFragment;
import com.brasarex.library.fragments.ProductsGalleryInfoFragment;
import com.brasarex.library.fragments.ProductsSheetFragment;
import com.brasarex.library.fragments.SubCategoriesListFragment;
import com.brasarex.library.model.Family;
import com.brasarex.library.model.Product;
import com.brasarex.library.model.ProductPrimary;
import com.brasarex.library.model.ProductReference;
import com.brasarex.library.myclass.objProduct;
import com.brasarex.library.parsersXML.XMLProduct;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity para la vista de productos y subcategorias
 *
 */
public class SubCategories extends CatalogActivity implements SubCategoriesListFragment.SubCategoriesListFragmentListener,
        FamilySelectorFragment.FamilySelectorFragmentListener,
        ProductsGalleryInfoFragment.ProductsGalleryInfoFragmentListener,
        ProductsSheetFragment.ProductsSheetFragmentListener {

    /**
     * Tag passed to every LogCp call in this activity.
     */
    private static final String LOG_TAG = "SubCategories";

    /**
     * Row view last tapped among rows with subfamilies; its icon is deselected when a different
     * row is tapped.
     */
    public View oldSubcategoriaSel = null;
    /**
     * Parsed family; the tablet path reads its "filebg", "subfamilies" and "name" keys.
     */
    protected JSONObject familia_json;
    protected String familyString;
    /**
     * Breadcrumb of families drilled into. familyLevel is kept equal to its size by every place
     * that changes either one, and familyLevel - 1 indexes its last entry.
     */
    private List<Family> familyPath;
    private int familyLevel;

    // Image manipulation
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Touch mode for image manipulation; it starts as NONE.
     */
    int mode = NONE;

    // XmlSkin style
    private Drawable iconBackgroundDrawableNormal;
    private Drawable iconBackgroundDrawableSelected;
    private int iconNormalColor;
    private int iconSelectedColor;
    private int profileColor;
    private int profilePressedColor;

    /**
     * Product served to the popup fragment callbacks; it is replaced when the async fetch result
     * arrives.
     */
    private ProductPrimary activeProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the view elements
        setContentView(R.layout.subcategories_main);
        // Created before any fragment exists, so getProductPrimary and getActiveProduct never
        // return null.
        activeProduct = new ProductPrimary();

        // Must run before any row is built, because the row styling methods read the fields it
        // sets.
        initXmlSkinStyles();

        try {
            // Getting family objects data, from shared preferences if stored there, otherwise from the intent
            SharedPreferences sp = getSharedPreferences("spTempFamilies", Context.MODE_PRIVATE);

            // Shared preferences take priority over the intent; clearing them right after reading
            // makes a later launch fall back to the intent extra. commit() writes synchronously.
            if (sp.contains("spTempFamiliesString")) {
                LogCp.d(LOG_TAG, "Retrieving family from sharedPreferences");
                familyString = sp.getString("spTempFamiliesString", "{}");
                sp.edit().clear().commit();

            } else {
                Intent sourceIntent = getIntent();
                LogCp.d(LOG_TAG, "Retrieving family from intent extra");
                // A JSONException or NullPointerException raised while loading the family ends the
                // activity through finish() in the catch blocks below.
                familyString = sourceIntent.getStringExtra("familyIntentExtra");
            }

            // Every launch starts at the root with an empty breadcrumb.
            familyPath = new ArrayList<>();
            familyLevel = 0;

            familia_json = new JSONObject(familyString);

            // Double hiding categories view to do animation (slide in)
            findViewById(R.id.subcat1).setVisibility(View.GONE);
            findViewById(R.id.subcat2).setVisibility(View.GONE);

            if (!isHandset()) {
                loadSubcategoriesTablet();
            } else {
                loadSubcategoriesHandset();
            }

        } catch (JSONException e) {
            LogCp.e(LOG_TAG, "Error parsing familyString to JSONObject: " + e.getMessage());
            finish();
        } catch (NullPointerException e) {
            LogCp.e(LOG_TAG, "Error getting family info: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GlobalState.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GlobalState.getBus().unregister(this);
    }

    private void loadSubcategoriesHandset() {
        // Inflates the layout again, so the handset path starts from a fresh view tree.
        setContentView(R.layout.subcategories_main);

        Family familyToLoad = new Family();

        try {
            JSONObject family = new JSONObject(familyString);
            // Builds a Family from the "subfamilies" JSON and the "filebg" file. Any failure is
            // only printed, and the fragment then receives the empty Family created above.
            familyToLoad = FamilyParser.parseParentFamilyFromObjCategories(
                    gs.loadCategories(family.get("subfamilies").toString()), true);
            familyToLoad.setFile(familia_json.getString("filebg"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        SubCategoriesListFragment subCategoriesFragment = SubCategoriesListFragment.newInstance(xmlSkin, familyToLoad);
        // replace() swaps out any list fragment already in the container instead of stacking a new
        // one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.subCategoriesListFragmentLayout, subCategoriesFragment)
                .commit();
    }

    private void loadSubcategoriesTablet() {
        try {
            // Setting the background
            ImageView background = findViewById(R.id.backgroundImageView);
            // Glide shows bg_nom if the "filebg" image cannot be loaded.
            setBackgroundImage(background, familia_json.getString("filebg"));

            // Parsing content data to JSON object
            JSONArray array_subfamilies = new JSONArray(familia_json.getString("subfamilies"));

            // Has subfamilies
            loadSubcategories(findViewById(R.id.subcat1), array_subfamilies, familia_json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LogCp.d(LOG_TAG, "onSaveInstanceState -  saving elements...");
        // No extra state is saved, so familyPath starts empty again when the activity is
        // recreated.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void setTitle(TextView actionBarTitleTextView) {
        super.setTitle(actionBarTitleTextView);

        // The breadcrumb replaces the title only when the base title is not empty.
        if (!actionBarTitle.isEmpty()) {
            actionBarTitleTextView.setText(getFamilyPath());
        }
    }

    /**
     * Joins the base title and each breadcrumb name with " / ". Example: base "Catalog" with path
     * [Doors, Interior] gives "Catalog / Doors / Interior"; an empty base gives "Doors /
     * Interior".
     */
    private String getFamilyPath() {
        String title = actionBarTitle;

        for (Family family : familyPath) {
            title += (title.isEmpty() ? "" : " / ") + family.getName();
        }

        return title;
    }

    private void updateActionBarTitleWithFamilyPath() {
        String title = getFamilyPath();
        actionBarHandler.updateActionBarTitle(title);
    }

    private void setBackgroundImage(ImageView bg, String fileName) {
        GlideApp.with(this)
                .load(getImagePath(fileName))
                .error(R.drawable.bg_nom)
                .into(bg);
    }

    @Override
    protected void onDestroy() {
        // Activity destroyed: freeing resources
        familia_json = null;

        // clean up heap
        System.gc();

        // Emptying sharing data sharedPreferences
        getSharedPreferences("spTempFamilies", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing the temporary family entry stops the next onCreate from picking up this family
        // instead of its intent extra.
        super.onDestroy();
    }

    /**
     * Makes the panel visible and slides it in from the right. At the end of the animation the
     * panel is raised to the front only if subcat2 is GONE at that moment, so it never covers a
     * second panel that is showing.
     */
    public void animSub(final View show) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        show.setVisibility(View.VISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                if (findViewById(R.id.subcat2).getVisibility() == View.GONE) {

                    show.bringToFront();
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }
        });

        show.startAnimation(animation);


    }

    /**
     * Fills one panel: a header from subcategory and one table row per element of subcategories.
     * Rows with subfamilies call this method again on subcat2, so deeper levels reuse the second
     * panel while the breadcrumb keeps growing.
     */
    protected void loadSubcategories(final View subcategoriesView, final JSONArray subcategories, final JSONObject subcategory) {
        // Set true on every panel load and set false just before leaving for a list or a product.
        stopAnim = true;

        try {
            // Category background and text color
            setCategoryBackground(subcategoriesView);
            TextView title_cat = (TextView) subcategoriesView.findViewById(R.id.title_cat);
            ViewGroup categoria = (ViewGroup) subcategoriesView.findViewById(R.id.categoria);
            title_cat.setText(subcategory.getString("name"));
            setCategoryTitleStyle(title_cat);

            // Share icon
            ImageView shareIcon = subcategoriesView.findViewById(R.id.shareIcon);
            // The share selector receives the whole JSON of this family.
            setShareOptions(shareIcon, subcategory.toString());

            // Family selector click listener
            categoria.setOnClickListener(v -> {
                if (subcategoriesView.getId() == R.id.subcat1) {
                    LogCp.d(LOG_TAG, "First level clicked!");

                    // First level, clearing the path
                    familyPath.clear();
                    familyLevel = 0;

                    // Hide the second level view
                    findViewById(R.id.subcat2).setVisibility(View.GONE);

                } else {
                    LogCp.d(LOG_TAG, "Second level clicked!");
                }

                updateActionBarTitleWithFamilyPath();
                goToSubCategoryList(subcategory, true);
            });

            TableLayout subcategoriesTable = subcategoriesView.findViewById(R.id.table_subcategories);
            // The panel may be refilled (subcat2 on each drill-down), so old rows are removed
            // first.
            subcategoriesTable.removeAllViews();

            for (int i = 0; i < subcategories.length(); i++) {
                final JSONObject sub = subcategories.getJSONObject(i);

                TableRow tableRow = new TableRow(subcategoriesView.getContext());

                LayoutInflater mInflater = (LayoutInflater) subcategoriesView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View subcategoriesElementView = mInflater.inflate(R.layout.subcategories_tablerow, null);

                // Product count suffix. Example: 3 products with the count setting on gives "Name
                // (3)"; no products, or the setting off, gives no suffix.
                int num = 0;
                String num_str = "";

                // Number of products
                if (sub.has("products")) {
                    JSONArray array = new JSONArray(sub.getString("products"));
                    num = array.length();
                }

                if (num != 0 && isShowFamilyProductsNumber()) {
                    // Adding the numeric data
                    num_str = " (" + num + ")";
                }

                TextView text = subcategoriesElementView.findViewById(R.id.text1);
                text.setText(sub.getString("name").toString() + num_str);
                setCategoryElementStyle(text);

                ImageView imageViewIcon = subcategoriesElementView.findViewById(R.id.bola_img);
                setCategoryElementIconStyle(imageViewIcon);

                View subcatElement = subcategoriesElementView.findViewById(R.id.TableRow);

                subcatElement.setOnClickListener(view -> {

                    // Tap routing, in this order: subfamilies open in the next panel; otherwise
                    // more than one product opens the list; exactly one product opens that
                    // product; anything else shows a toast. A row without a "subfamilies" key
                    // throws, the error is printed and nothing happens.
                    JSONArray subcat = null;
                    JSONArray prod;

                    try {
                        subcat = new JSONArray(sub.getString("subfamilies"));

                        if (sub.has("products")) {
                            LogCp.d(LOG_TAG, "JSON PRODUCTES:" + sub.getString("products"));
                            prod = new JSONArray(sub.getString("products"));
                        } else {
                            prod = null;
                        }

                        LogCp.d(LOG_TAG, "AKI ABANS IFS");
                        // It has subcategories
                        if (subcat.length() > 0) {
                            LogCp.d(LOG_TAG, "AKI SUBFAMILIES");

                            // Refills and animates the second panel with this row's children, on
                            // every level.
                            loadSubcategories(findViewById(R.id.subcat2), subcat, sub);

                            Family family = new Family(sub.getString("name"));
                            family.setId(sub.getInt("family_id"));

                            // On the first panel the path restarts with just this family at level
                            // 1. On the second panel the family is appended, unless its id matches
                            // the last entry, which is then replaced.
                            if (subcategoriesView.getId() == R.id.subcat1) {
                                LogCp.d(LOG_TAG, "First level clicked!");

                                // First level, clearing the path
                                familyPath.clear();
                                familyPath.add(family);
                                familyLevel = 1;

                            } else {
                                LogCp.d(LOG_TAG, "Second level clicked!");

                                // Only add the family to the path if Different
                                if (familyPath.get(familyLevel - 1).getId() != family.getId()) {
                                    familyPath.add(family);
                                    familyLevel++;
                                } else {
                                    familyPath.set(familyLevel - 1, family);
                                }
                            }

                            updateActionBarTitleWithFamilyPath();

                            // The icon is reached through the tapped view's parent row. The
                            // previous row's icon is deselected unless the same row was tapped
                            // again.
                            ImageView imageViewBola = (ImageView) ((View) view.getParent()).findViewById(R.id.bola_img);
                            imageViewBola.setSelected(true);

                            if (oldSubcategoriaSel != null && oldSubcategoriaSel != view) {
                                ImageView oldImageViewBola = (ImageView) ((View) oldSubcategoriaSel.getParent()).findViewById(R.id.bola_img);
                                oldImageViewBola.setSelected(false);
                            }

                            oldSubcategoriaSel = view;

                            LogCp.d(LOG_TAG, "ACABA SUBFAMILIES");

                            // No subcategories, several products
                        } else if (subcat.length() == 0 && prod != null && prod.length() > 1) {
                            // Several products and no subfamilies. A first-panel tap resets the
                            // path and hides subcat2. goToLevel1 = false lets this family's name
                            // be appended to the title.
                            stopAnim = false;

                            Family family = new Family(sub.getString("name"));
                            family.setId(sub.getInt("family_id"));

                            if (subcategoriesView.getId() == R.id.subcat1) {
                                LogCp.d(LOG_TAG, "First level clicked!");

                                // First level, clearing the path
                                familyPath.clear();
                                familyLevel = 0;
                                findViewById(R.id.subcat2).setVisibility(View.GONE);

                            } else {
                                LogCp.d(LOG_TAG, "Second level clicked!");
                            }

                            updateActionBarTitleWithFamilyPath();

                            goToSubCategoryList(sub, false);

                        } else if (prod != null && prod.length() == 1) {
                            stopAnim = false;
                            // Only the first product object is parsed into a ProductPrimary.
                            ProductPrimary product = new ProductPrimary(objProduct.parseObjProduct(prod.getJSONObject(0).toString()));

                            // Visible products open directly. Hidden ones are fetched
                            // asynchronously, and getProductPrimaryResult then shows the popup.
                            if (!product.isHiddenXmlView()) {
                                goToProduct(product, prod, sub.getInt("family_id"));
                            } else {
                                //Get the whole product to go to the XML product
                                executeGetProductPrimaryAsyncTask(product.getProductPrimaryId());
                            }

                        } else {
                            // This family is empty
                            LogCp.d(LOG_TAG, "bd_fail");
                            // No subfamilies and no products: a short toast is the only response.
                            Toast.makeText(SubCategories.this, getResources().getString(R.string.no_info), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                LogCp.d(LOG_TAG, "END");

                tableRow.addView(subcategoriesElementView);
                subcategoriesTable.addView(tableRow);
                subcategoriesTable.setStretchAllColumns(true);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Runs even if a JSON error stopped row building partway.
        animSub(subcategoriesView);
    }

    @Subscribe
    public void getProductPrimaryResult(Events.GetProductPrimaryResult getProductPrimaryResult) {
        // Results are filtered by activity, so events posted for other activities are ignored.
        if (equals(getProductPrimaryResult.getMyActivity())) {
            activeProduct = getProductPrimaryResult.getProductPrimary();
            showProductInfoPopup(activeProduct, getSupportFragmentManager(), 0);
        }
    }

    /**
     * Opens the subcategory list with a breadcrumb title. The family name is appended unless
     * goToLevel1 is true or the last path entry has the same id. Example: path [Doors] and family
     * Handles gives "… / Doors / Handles"; family Doors adds nothing.
     */
    private void goToSubCategoryList(JSONObject familyObject, boolean goToLevel1) {
        Intent intent = new Intent(GlobalState.getPackageNameString() + ".SUB_CATEGORY_LIST_ACTION");
        // NEW_TASK | CLEAR_TOP is used for every navigation intent in this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        FamilyParser parser = new FamilyParser(this);
        Family family = parser.parseFamily(familyObject.toString());

        String newActionBarTitle = getFamilyPath();

        if (!goToLevel1 && (familyPath.isEmpty() || familyPath.get(familyLevel - 1).getId() != family.getId())) {
            newActionBarTitle += (newActionBarTitle.isEmpty() ? "" : " / ") + family.getName();
        }

        intent.putExtra("intent_extra_catalog_ab_title", newActionBarTitle);
        intent.putExtra("familyIntentExtra", family);

        startActivity(intent);
    }

    @Override
    public void goToProducts(Family family) {
        Intent intent = new Intent(GlobalState.getPackageNameString() + ".SUB_CATEGORY_LIST_ACTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String newActionBarTitle = getFamilyPath();

        /* If its the first level family (= level 1 subfamily), adding its name to the path is not done
         * to not duplicate the title
         */
        if (family.getIndentation() != 1 && (familyPath.isEmpty() || familyPath.get(familyLevel - 1).getId() != family.getId())) {
            newActionBarTitle += (newActionBarTitle.isEmpty() ? "" : " / ") + family.getName();
        }

        intent.putExtra("intent_extra_catalog_ab_title", newActionBarTitle);
        intent.putExtra("familyIntentExtra", family);

        startActivity(intent);
    }

    /**
     * Opens the product screen. Only the related-products count travels in the intent.
     */
    private void goToProduct(ProductPrimary product, JSONArray relatedProducts, int familyId) {
        Intent productActivity = new Intent(GlobalState.getPackageNameString() + ".PRODUCT_VIEW_ACTION");
        productActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        productActivity.putExtra("id_product", String.valueOf(product.getProductPrimaryId()));
        productActivity.putExtra("product_name", product.getName());
        productActivity.putExtra("product_primary_intent_extra", product);
        productActivity.putExtra("more_products", relatedProducts.length());

        // Only the family id is saved for the related products
        SharedPreferences sp = getSharedPreferences("spTempRelatedProducts", Context.MODE_PRIVATE);
        // The family id goes to shared preferences for the product screen's related products;
        // apply() writes in the background.
        sp.edit().putInt("spTempRelatedProductsFamilyId", familyId).apply();

        // The product screen title is the product name, not the breadcrumb.
        String newActionBarTitle = product.getName();
        productActivity.putExtra("intent_extra_catalog_ab_title", newActionBarTitle);

        startActivity(productActivity);
    }

    @Override
    public void setFamilyPath(List<Family> familyPath) {
        // Called by the handset fragment. It keeps the given list itself and sets the level to its
        // size, which keeps the size invariant.
        this.familyLevel = familyPath.size();
        this.familyPath = familyPath;
        updateActionBarTitleWithFamilyPath();
    }

    private void setShareOptions(ImageView shareIcon, final String familiaString) {
        // Share is offered only when the DOCS_COLLECTIONS module is present; otherwise the icon is
        // removed from the layout.
        if (hasModule("DOCS_COLLECTIONS")) {
            shareIcon.setVisibility(View.VISIBLE);
            shareIcon.setOnClickListener(view -> showFamilySelector(familiaString));
            setShareIconStyle(shareIcon);
        } else {
            shareIcon.setVisibility(View.GONE);
        }
    }

    private void showFamilySelector(String familiesString) {
        FamilySelectorFragment familySelectorFragment = FamilySelectorFragment.newInstance(xmlSkin, familiesString);
        familySelectorFragment.show(getSupportFragmentManager(), familySelectorFragment.getClass().toString());
    }

    @Override
    public void familiesSelected(List<Family> selectedFamilies) {
        LogCp.d(LOG_TAG, "Families to share: " + selectedFamilies.size());

        // The first family sends the whole selection; an empty selection sends nothing.
        if (!selectedFamilies.isEmpty()) {
            selectedFamilies.get(0).sendArray(this, selectedFamilies);
        }

    }

    @Override
    public Product getProductReference(int position) {
        // The position is ignored; the active product's reference is always returned.
        return activeProduct.getProductReference();
    }

    @Override
    public ProductPrimary getProductPrimary() {
        return activeProduct;
    }

    @Override
    public void updateProductUnits(Product product, boolean b) {
        // The boolean flag is ignored and the work goes to the one-argument overload.
        updateProductUnits(product);
    }

    @Override
    public void paginate() {
        // not needed
    }

    @Override
    public boolean checkPaginationFinished() {
        // Reports that pagination is never finished.
        return false;
    }

    @Override
    public void fragmentCreated() {
        // not needed
    }

    @Override
    public ProductPrimary getActiveProduct() {
        return activeProduct;
    }

    @Override
    public void fragmentDismissed(ProductPrimary product) {
        // not needed
    }

    @Override
    public XMLProduct getXmlProductPrimary() {
        // No XML product is kept here, so this returns null.
        return null;
    }

    @Override
    public void productReferenceSelected(ProductReference productReference, ProductPrimary product) {
        // not needed
    }

    /**
     * Resolves the family-bar colors: each empty skin string falls back to a resource color. The
     * icon border is always white, and the oval drawables are built from the resolved colors.
     */
    private void initXmlSkinStyles() {
        // Default colors
        int familyBarIconBgColorDefault = getResources().getColor(R.color.family_bar_icon_background_color_normal);
        int familyBarIconBgActiveDefault = getResources().getColor(R.color.family_bar_icon_background_color_selected);
        int familyBarIconBgBorderColorDefault = getResources().getColor(R.color.white);

        // XML skin colors
        int familyBarIconBgColorNormal = (xmlSkin.getFamilyBarIconBgColor().isEmpty())
                ? familyBarIconBgColorDefault
                : rgbaToColor(xmlSkin.getFamilyBarIconBgColor());
        int familyBarIconBgColorSelected = (xmlSkin.getFamilyBarIconBgActive().isEmpty())
                ? familyBarIconBgActiveDefault
                : rgbaToColor(xmlSkin.getFamilyBarIconBgActive());
        int familyBarIconBgBorderColor = familyBarIconBgBorderColorDefault;

        // Icon drawable for the background elements of the family bar buttons
        iconBackgroundDrawableNormal = createOvalDrawable(
                familyBarIconBgColorNormal,
                familyBarIconBgBorderColor,
                R.dimen.family_bar_icon_background_stroke
        );

        iconBackgroundDrawableSelected = createOvalDrawable(
                familyBarIconBgColorSelected,
                familyBarIconBgBorderColor,
                R.dimen.family_bar_icon_background_stroke
        );

        // Family bar buttons colors
        iconNormalColor = getResources().getColor(R.color.white);
        iconSelectedColor = getResources().getColor(R.color.white);

        if (!xmlSkin.getFamilyBarIconColor().isEmpty()) {
            iconNormalColor = rgbaToColor(xmlSkin.getFamilyBarIconColor());
        }

        if (!xmlSkin.getFamilyBarIconActive().isEmpty()) {
            iconSelectedColor = rgbaToColor(xmlSkin.getFamilyBarIconActive());
        }

        // Product profile button
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            profilePressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = getResources().getColor(R.color.strong_cyan);
            profilePressedColor = getResources().getColor(R.color.strong_cyan_alpha10);
        }
    }

    private void setCategoryBackground(View categoryView) {
        // An empty skin color leaves the layout's own background.
        if (!xmlSkin.getFamilyBarBgColor().equals("")) {
            LogCp.d(LOG_TAG, "Setting category background");
            View categoriesColumnBg = categoryView.findViewById(R.id.categoriesColumnBg);
            categoriesColumnBg.setBackgroundColor(AppUtils.getColor(xmlSkin.getFamilyBarBgColor()));
        }
    }

    private void setCategoryTitleStyle(TextView titleTextView) {
        // Text color
        if (!xmlSkin.getFamilyBarH1Color().equals("")) {
            pintarRgbaText(titleTextView, xmlSkin.getFamilyBarH1Color());
        }
        // Font family
        if (!xmlSkin.getFamilyBarH1FontFamily().equals("")) {
            LogCp.d(LOG_TAG, xmlSkin.getFamilyBarH1FontFamily());
            canviarFont(titleTextView, xmlSkin.getFamilyBarH1FontFamily());
        }
        // Font size
        if (!xmlSkin.getFamilyBarH1FontSize().equals("")) {
            titleTextView.setTextSize(Float.parseFloat(xmlSkin.getFamilyBarH1FontSize()));
        }
    }

    private void setCategoryElementStyle(TextView elementTextView) {
        // Text color
        if (!xmlSkin.getFamilyBarH2Color().equals("")) {
            pintarRgbaText(elementTextView, xmlSkin.getFamilyBarH2Color());
        }
        // Font family
        if (!xmlSkin.getFamilyBarH2FontFamily().equals("")) {
            canviarFont(elementTextView, xmlSkin.getFamilyBarH2FontFamily());
        }
        // Font size
        if (!xmlSkin.getFamilyBarH2FontSize().equals("")) {
            elementTextView.setTextSize(Float.parseFloat(xmlSkin.getFamilyBarH2FontSize()));
        }
    }

    private void setCategoryElementIconStyle(ImageView iconImageView) {
        // Icon background
        Drawable iconBg = setStateListDrawable(
                iconBackgroundDrawableSelected,
                iconBackgroundDrawableNormal,
                iconBackgroundDrawableSelected,
                iconBackgroundDrawableNormal);
        iconImageView.setBackground(iconBg);

        // Icon style
        Drawable familyBarIcon = getResources().getDrawable(R.drawable.family_bar_icon_normal);
        Drawable familyBarIconPressed = getResources().getDrawable(R.drawable.family_bar_icon_pressed);
        Drawable familyBarIconSelected = getResources().getDrawable(R.drawable.family_bar_icon_normal);
        // The tint colors follow the drawables in order: normal, selected, normal.
        paintStateListDrawable(
                iconImageView,
                familyBarIcon,
                familyBarIconPressed,
                familyBarIconSelected,
                iconNormalColor,
                iconSelectedColor,
                iconNormalColor);
    }

    private void setShareIconStyle(ImageView shareImageView) {
        Drawable shareIcon = getResources().getDrawable(R.drawable.ic_product_send_press);
        Drawable shareIconPressed = getResources().getDrawable(R.drawable.ic_product_send_normal);
        Drawable shareIconSelected = getResources().getDrawable(R.drawable.ic_product_send_normal);
        // The tint arguments are profilePressedColor followed by profileColor twice.
        paintStateListDrawable(
                shareImageView,
                shareIcon,
                shareIconPressed,
                shareIconSelected,
                profilePressedColor,
                profileColor,
                profileColor);
    }
}
