/*
 * Shows a tablet menu of product families in one of several interchangeable layouts and reports
 * the user's choice to a listener. The coverflow and the table of image rows are built directly in
 * this fragment from the families list it fetches from the listener. The horizontal list and the
 * two grid layouts are child fragments, kept by tag and shown or hidden on demand. A view type
 * number (0, 1, 3, 4 or 5) drives both the highlighted toolbar button and the ViewFlipper child
 * shown. A tap passes on only the family's position, while a long press hands over the family
 * object itself.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.MenuCategories;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.myclass.CoverFlow;
import com.brasarex.library.myclass.objCategories;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.FamilyParser;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds classes and Interfaces needed to allow several views (Grid view, horizontal list view , coverflow...)
 * **/
public class MenuCategoriesTablet extends DialogFragment implements FamiliesHorizontalFr.FamiliesHorizontalFrListener, FamiliesGridFr.FamiliesGridFrListener {
    private static final String LOG_TAG = "MenuCategoriesTablet";
    private int display;
    private XMLSkin xmlSkin;
    /**
     * The same list object is handed to coverImageAdapter, so changes made to it here show up in
     * the coverflow after notifyDataSetChanged.
     */
    private List<objCategories> families;
    /**
     * The host context cast to MenuCategories in onAttach, used for images, colours, the default
     * view type and layout inflation.
     */
    private MenuCategories activity;
    private View btnGallery,btnCoverflow,btnHorizontal,btnGrid,btnGridVariable;
    private ViewGroup barLayout;
    private ImageAdapter coverImageAdapter;
    /**
     * Set in onAttach from the parent fragment if there is one, otherwise from the host context,
     * and needed by onCreate before any view is built.
     */
    private MenuCategoriesTabletListener listener;
    private FamiliesGridFr familiesGridFr;
    private FamiliesHorizontalFr familiesHorizontalFr;
    /**
     * Child 0 holds the coverflow, child 1 the table of image rows, and index 2 is shared by the
     * three fragment-based view types.
     */
    private ViewFlipper viewFlipper;
    /**
     * Table of image rows rebuilt by setGalleryMode and emptied again in onViewStateRestored after
     * a state restore.
     */
    private TableLayout rowsContainer;

    /**
     * Packs the skin and the display value into the arguments Bundle, which onCreate reads back;
     * the skin must be Serializable for putSerializable.
     */
    public static MenuCategoriesTablet newInstance(XMLSkin xmlSkin,int display) {
        MenuCategoriesTablet fragment=new MenuCategoriesTablet();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        args.putInt("display",display);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Communicates with parent Fragment and Activity
     * **/
    @Override
    public void onAttach(Context context) {
        // A parent fragment takes priority as listener; the host context is checked only when this
        // fragment is not nested, and a host that does not implement the interface fails at attach
        // time.
        super.onAttach(context);
        if(getParentFragment()!=null) {
            if (getParentFragment() instanceof MenuCategoriesTabletListener) {
                listener = (MenuCategoriesTabletListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + MenuCategoriesTabletListener.class.toString());
            }
        } else {
                if(context instanceof MenuCategoriesTabletListener){
                    listener=(MenuCategoriesTabletListener)context;
                }else{
                    throw new ClassCastException(context.getClass().toString() + " must implement " + MenuCategoriesTabletListener.class.toString());
                }
        }
        // Whichever object became the listener, the context itself must also be a MenuCategories
        // or this cast throws a ClassCastException.
        activity=(MenuCategories)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance, since the arguments Bundle is read
        // without a null check.
        Bundle arguments = getArguments();
        this.xmlSkin=(XMLSkin)arguments.getSerializable("xmlSkin");
        this.display=arguments.getInt("display");
//Set currents families from parent fragment's listener
        if(listener.getCurrentFamilies()!=null){
            // Without stored families the fragment falls back to an empty list, so every layout
            // starts with zero items instead of a null list.
            families=listener.getCurrentFamilies();
        } else{
            families = new ArrayList<>();
        }
    }

    /**
     * The setup order matters: the buttons and containers are found first, both built-in layouts
     * are filled, and only then is the default view type chosen, which may add a child fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        /****
         * Inflates the families menu view
         */
        View rootView = inflater.inflate(R.layout.menu_categories_tablet, container, false);
//Inicialize graphic elements needed to paint icons
        btnGallery = rootView.findViewById(R.id.btnGallery);
        btnCoverflow = rootView.findViewById(R.id.btnCoverflow);
        btnHorizontal = rootView.findViewById(R.id.btnHorizontal);
        btnGrid = rootView.findViewById(R.id.btnGrid);
        btnGridVariable = rootView.findViewById(R.id.btnGridVariable);
        barLayout = rootView.findViewById(R.id.barLayout);
        viewFlipper = rootView.findViewById(R.id.flipper);
        rowsContainer = rootView.findViewById(R.id.myGallery);
//Set button actions
        setButtonActions();
//Set graphical configurations
        setCoverFlowMode(rootView);
        // Must run after the families list is set in onCreate, because the number of covers per
        // row comes from its size.
        setGalleryMode();
        setViewButtonsVisibilities();
        // Asks the activity for its default view type, highlights the matching button and flips to
        // it without a fade, since no animation has been set yet.
        setViewFlipperDefault();
//Set Buttons Icons color
        paintIcons(rootView);
        return rootView;
    }

    /**
     * Set Buttons visibility
     * **/
    private void setViewButtonsVisibilities() {
        // Each of the five layout buttons is shown or removed by its own boolean resource, so a
        // build can offer any subset of layouts.
        boolean galleryBool=getResources().getBoolean(R.bool.show_family_view_gallery_button);
        btnGallery.setVisibility(galleryBool?View.VISIBLE:View.GONE);

        boolean coverflowBool=getResources().getBoolean(R.bool.show_family_view_coverflow_button);
        btnCoverflow.setVisibility(coverflowBool?View.VISIBLE:View.GONE);

        boolean horizontalBool=getResources().getBoolean(R.bool.show_family_view_horizontal_button);
        btnHorizontal.setVisibility(horizontalBool?View.VISIBLE:View.GONE);

        boolean grid_3x2Bool=getResources().getBoolean(R.bool.show_family_view_grid_3x2_button);
        btnGrid.setVisibility(grid_3x2Bool?View.VISIBLE:View.GONE);

        boolean grid_variableBool=getResources().getBoolean(R.bool.show_family_view_grid_variable_button);
        btnGridVariable.setVisibility(grid_variableBool?View.VISIBLE:View.GONE);

        // The toolbar is hidden when the listener reports the "top_bar" section hidden; false is
        // passed as the default for that query.
        boolean showBar=!listener.isSectionHidden("top_bar",false);
        barLayout.setVisibility(showBar?View.VISIBLE:View.GONE);
    }

    /**
     * Set default view, as given by the activity
     **/
    private void setViewFlipperDefault() {
        //Get default View from activity
        int defaultView = activity.getDefaultMenuCategoriesDefaultView();
        //Update TopBarView
        updateTopBarView(defaultView);
        //Update ViewFlipperView
        changeViewType(defaultView, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After a state restore the shared families list is emptied and the coverflow and image
        // rows are cleared, so both built-in layouts show nothing.
        if(savedInstanceState!=null){
            families.clear();
            coverImageAdapter.notifyDataSetChanged();
            rowsContainer.removeAllViews();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogCp.d(LOG_TAG,"onConfigurationChanged called!");
        // Only the coverflow adapter is refreshed on a configuration change; the image rows and
        // child fragments are left as they are.
        if(coverImageAdapter!=null) coverImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This method set actions to control buttons
     **/
    private void setButtonActions() {
        // Every button first switches the layout and then highlights itself, using the same
        // numbers as changeViewType: 1 rows, 0 coverflow, 3 horizontal list, 4 grid, 5 variable
        // grid.
        btnGallery.setOnClickListener(v -> {
            changeViewType(1, true);
            updateTopBarView(1);
        });
        btnCoverflow.setOnClickListener(v -> {
            changeViewType(0, true);
            updateTopBarView(0);
        });
        btnHorizontal.setOnClickListener(v -> {
            changeViewType(3, true);
            updateTopBarView(3);
        });
        btnGrid.setOnClickListener(v -> {
            changeViewType(4, true);
            updateTopBarView(4);
        });
        btnGridVariable.setOnClickListener(v -> {
            changeViewType(5, true);
            updateTopBarView(5);
        });
    }

    /**
     * Set selected state to view button
     * **/
    private void updateTopBarView(int type){
        // All five buttons are cleared first, so exactly one ends up selected even when the type
        // number is not recognised.
        btnGallery.setSelected(false);
        btnCoverflow.setSelected(false);
        btnHorizontal.setSelected(false);
        btnGrid.setSelected(false);
        btnGridVariable.setSelected(false);

        switch (type){
            case 0:
                btnCoverflow.setSelected(true);
                break;
            case 1:
                btnGallery.setSelected(true);
                break;
            case 3:
                btnHorizontal.setSelected(true);
                break;
            case 4:
                btnGrid.setSelected(true);
                break;
            case 5:
                btnGridVariable.setSelected(true);
                break;
            // Any number not listed, such as 2, highlights the gallery rows button.
            default:
                btnGallery.setSelected(true);
                break;
        }
    }

    /**
     * Only types 3, 4 and 5 need a child fragment prepared; types 0 and 1 use views that already
     * live in the flipper, so for them only the displayed child changes.
     */
    private void changeViewType(int viewType, boolean fadeAnimation) {
        switch (viewType) {
            case 3:
                showHorizontalView();
                break;
            case 4:
                showGridView(viewType);
                break;
            case 5:
                showGridView(viewType);
                break;
        }
        // Animations are set only for user-triggered switches; once set they stay on the flipper
        // for every later switch as well.
        if (fadeAnimation) {
            viewFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);
            viewFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
        }
        // For example viewType 4 maps to index 2 and viewType 1 to index 1, while an unlisted type
        // maps to index 0.
        viewFlipper.setDisplayedChild(getViewFlipperPosition(viewType));
    }

    /**
     * Builds the coverflow from the same families list object the fragment holds, sets its spacing
     * from a dimension resource and selects the first item.
     */
    protected void setCoverFlowMode(View rootView) {
        CoverFlow coverFlow;
        coverFlow = rootView.findViewById(R.id.coverflow);
        // activity is passed as the adapter's MyActivity, so MenuCategories must be one.
        coverImageAdapter = new ImageAdapter(activity, families);
        coverFlow.setAdapter(coverImageAdapter);
        coverFlow.setSpacing((int) getResources().getDimension(R.dimen.coverflow_spacing));
        coverFlow.setSelection(0, true);
        coverFlow.setAnimationDuration(1000);
        //Set onItemClick callback
        coverFlow.setOnItemClickListener((parent, view, position, id) -> listener.clickOnFamily(position));
        //Set onItemLongClick callback
        coverFlow.setOnItemLongClickListener((parent, view, position, id) -> {
            // A long press hands the listener the family object at that position, while a normal
            // tap passes only its position.
            listener.shareFamily(families.get(position));
            return false;
        });
    }

    /**
     * Spreads the families over a fixed number of table rows, giving the first rows one extra
     * cover each when the count does not divide evenly.
     */
    private void setGalleryMode() {
        // The row count comes from the skin, and setGalleryMode divides by it, so it must be above
        // zero.
        int rows = getCovers2DRowsStyle();
        LogCp.d(LOG_TAG,"Number of rows: " + rows);
        LogCp.d(LOG_TAG,"Number of covers to add: " + families.size());
        TableRow.LayoutParams rowLayoutParams;
        int index = 0;
        rowsContainer.removeAllViews();
        // Worked example: 7 families in 2 rows give a quotient of 3 and a remainder of 1, so row 0
        // gets covers 0 to 3 and row 1 gets covers 4 to 6.
        int divisionResidual = families.size() % rows;
        LinearLayout imageHolderLayout;
        // With an empty families list every row is still added, but none of them holds a cover.
        for (int l = 0; l < rows; l++) {
            TableRow newRow = new TableRow(activity);
            TableLayout.LayoutParams newRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
            newRow.setLayoutParams(newRowParams);
            rowsContainer.addView(newRow);
            LogCp.d(LOG_TAG, "Filling row: " + l);
            // The row just added is read back by index; this works because removeAllViews emptied
            // the table before the loop.
            TableRow _tr = (TableRow) rowsContainer.getChildAt(l);
            boolean hasResidual = false;
            // The first rows take one extra cover each until the remainder is used up
            if (divisionResidual > 0) {
                hasResidual = true;
                LogCp.d(LOG_TAG, "Adding a residual cover");
                --divisionResidual;
            }
            // The start is quotient times row plus index, the count of extra covers already given
            // out; the end adds the quotient and one more when this row takes a remainder cover.
            // Row 1 in the 7-over-2 example runs from 3+1=4 up to, but not including, 7.
            for (int i = families.size() / rows * l + index; i < families.size() / rows * l + families.size() / rows + index + (hasResidual ? 1 : 0); i++) {
                imageHolderLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.gallery_item, null);
                ImageView theImage = imageHolderLayout.findViewById(R.id.thumbImage);
                theImage.setScaleType(galleryImageScaleType());
                // The family index is stored as a tag on the image so the shared click handlers
                // can read which family was tapped.
                theImage.setTag(R.string.image, i);
                //Set onClick callback
                theImage.setOnClickListener(view -> listener.clickOnFamily(AppUtils.parseInt(view.getTag(R.string.image).toString())));
                //Set onLongClick callback
                theImage.setOnLongClickListener(view -> {
                    listener.shareFamily(families.get(AppUtils.parseInt(view.getTag(R.string.image).toString())));
                    // Consumed, so releasing the finger does not also open the family.
                    return true;
                });
                //Write image to view
                GlideApp.with(MenuCategoriesTablet.this)
                        .load(activity.getImagePath(families.get(i).getFile()))
                        .error(R.drawable.no_photo)
                        .into(theImage);
                // Each holder wraps its content in width and fills the row's height.
                rowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                imageHolderLayout.setLayoutParams(rowLayoutParams);
                _tr.addView(imageHolderLayout);
            }
            if (hasResidual) {
                ++index;
            }
        }
    }

    /**
     * Protected so a subclass can change how the row images are scaled; the default keeps the
     * whole image visible and centred.
     */
    protected ImageView.ScaleType galleryImageScaleType() {
        return ImageView.ScaleType.FIT_CENTER;
    }

    /**
     * Reads the skin's row count setting as a number.
     */
    private int getCovers2DRowsStyle() {
        LogCp.d(LOG_TAG,"Getting rows from XML Skin...");
            int returnValue= AppUtils.parseInt(this.xmlSkin.getCover2rows());
            // A parsed value of 0 falls back to two rows.
            return returnValue==0?2:returnValue;
    }

    /**
     * Grid types 4 and 5 each keep their own child fragment under a tag equal to the type number,
     * so switching back reuses the existing instance instead of building a new one.
     */
    private void showGridView(int type){
        /*****
         * Hides previous visible ViewFragment
         */
        hideViewFragments();
        // Hiding runs in its own transaction, committed before this one, so the other fragments
        // are already queued to hide when this fragment is added or shown.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // Each grid type (4 and 5) has its own fragment, tagged with its type. The type passed to
        // newInstance takes effect when the fragment is created; later calls show that instance.
        familiesGridFr=(FamiliesGridFr)getChildFragmentManager().findFragmentByTag(String.valueOf(type));
        /*****
         * Create new instance when the grid wasn't added previously
         */
        if(familiesGridFr==null) {
            // The grid gets the subfamilies of the parent family built from the current list, not
            // the flat families list.
            familiesGridFr = FamiliesGridFr.Companion.newInstance(xmlSkin, FamilyParser.parseParentFamilyFromObjCategories(families,false).getSubFamilies(), type);
            fragmentTransaction.add(R.id.fragmentViewsPlaceholder, familiesGridFr, String.valueOf(type));
        } else {
            fragmentTransaction.show(familiesGridFr);
        }
        // commit is asynchronous, so findFragmentByTag can find the new fragment only after the
        // transaction has run.
        fragmentTransaction.commit();
    }

    /**
     * Same pattern as showGridView, with the horizontal list always stored under the tag "3".
     */
    private void showHorizontalView(){
        /*****
         * Hides previous visible ViewFragment
         */
        hideViewFragments();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        /***
         * Create instance when list wasn't created previously
         ***/
        familiesHorizontalFr=(FamiliesHorizontalFr)getChildFragmentManager().findFragmentByTag(String.valueOf(3));
        // Built only once; later calls show the existing list, so it keeps the families it was
        // created with.
        if(familiesHorizontalFr==null) {
            familiesHorizontalFr = FamiliesHorizontalFr.Companion.newInstance(xmlSkin, FamilyParser.parseParentFamilyFromObjCategories(families, false).getSubFamilies());
            fragmentTransaction.add(R.id.fragmentViewsPlaceholder, familiesHorizontalFr, String.valueOf(3));
        } else {
            fragmentTransaction.show(familiesHorizontalFr);
        }
        fragmentTransaction.commit();
    }

    /**
     * Hides all three fragment-based views by their tags "3", "4" and "5" in a single transaction;
     * a tag with no fragment is skipped.
     */
    private void hideViewFragments(){
        /*****
         * Hides list and grid fragments if they are not null
         */
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment fragmentHorizontal=getChildFragmentManager().findFragmentByTag(String.valueOf(3));
        hideViewFragment(fragmentTransaction,fragmentHorizontal);
        Fragment fragmentGrid=getChildFragmentManager().findFragmentByTag(String.valueOf(4));
        hideViewFragment(fragmentTransaction,fragmentGrid);
        Fragment fragmentGridVariable=getChildFragmentManager().findFragmentByTag(String.valueOf(5));
        hideViewFragment(fragmentTransaction,fragmentGridVariable);
        // Committing with nothing queued is harmless, which is the case the first time any of
        // these views is opened.
        fragmentTransaction.commit();
    }

    private void hideViewFragment(FragmentTransaction fragmentTransaction,Fragment fragment ){
        if(fragment!=null) {
            fragmentTransaction.hide(fragment);
        }
    }

    /***
     * This method set buttons icons color
     **/
    private void paintIcons(View rootView) {
        int pressed_color;
        // A non-empty skin colour drives both the pressed colour and the toolbar colour; otherwise
        // both come from the app's colour resources.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            pressed_color = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
        } else {
            pressed_color = activity.getResources().getColor(R.color.product_main_color_alpha3);
        }
        int white = activity.getResources().getColor(R.color.white);
        int main_color;
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            main_color = AppUtils.getColor(xmlSkin.getModuleProfileColor());
        } else {
            main_color = activity.getResources().getColor(R.color.product_main_color);
        }
        // The toolbar background takes the main colour, and the button icons are tinted white with
        // the pressed colour for their pressed state.
        barLayout.setBackgroundColor(main_color);

        //Gallery Button Icon Paint
        ImageButton bColorGallery = rootView.findViewById(R.id.btnGallery);
        int newcolorGallery = white;
        // Each call passes the same drawable for all three states and lets the activity tint them;
        // the buttons must be ImageButtons in the layout for these casts to work.
        activity.paintStateListDrawable(bColorGallery, getResources().getDrawable(R.drawable.ic_families_view_grid), getResources().getDrawable(R.drawable.ic_families_view_grid), getResources().getDrawable(R.drawable.ic_families_view_grid), newcolorGallery, white, pressed_color);

        //Coverflow Button icon Paint
        ImageButton bColorCoverflow = rootView.findViewById(R.id.btnCoverflow);
        int newcolorCoverFlow = white;
        activity.paintStateListDrawable(bColorCoverflow, getResources().getDrawable(R.drawable.ic_coverflow), getResources().getDrawable(R.drawable.ic_coverflow), getResources().getDrawable(R.drawable.ic_coverflow), newcolorCoverFlow, white, pressed_color);

        //Horizontal List Icon Paint
        ImageButton bColorHorizontal = rootView.findViewById(R.id.btnHorizontal);
        int newcolorHorizontal = white;
        activity.paintStateListDrawable(bColorHorizontal, getResources().getDrawable(R.drawable.ic_families_view_horizontal), getResources().getDrawable(R.drawable.ic_families_view_horizontal), getResources().getDrawable(R.drawable.ic_families_view_horizontal), newcolorHorizontal, white, pressed_color);

        //Grid View Icon Paint
        ImageButton bColorGrid = rootView.findViewById(R.id.btnGrid);
        int newcolorGrid = white;
        activity.paintStateListDrawable(bColorGrid, getResources().getDrawable(R.drawable.ic_families_view_grid_3x2), getResources().getDrawable(R.drawable.ic_families_view_grid_3x2), getResources().getDrawable(R.drawable.ic_families_view_grid_3x2), newcolorGrid, white, pressed_color);

        //Grid Variable View Icon Paint
        ImageButton bColorGridVariable = rootView.findViewById(R.id.btnGridVariable);
        int newcolorGridVariable = white;
        // The variable grid button uses the same icon as the fixed grid button.
        activity.paintStateListDrawable(bColorGridVariable, getResources().getDrawable(R.drawable.ic_families_view_grid_3x2), getResources().getDrawable(R.drawable.ic_families_view_grid_3x2), getResources().getDrawable(R.drawable.ic_families_view_grid_3x2), newcolorGridVariable, white, pressed_color);
    }

    /*****
     * Coverflow ImageAdapter Class
     */
    private class ImageAdapter extends BaseAdapter {
        private List<objCategories> families;
        private MyActivity mActivity;
        private CircularProgressDrawable circularProgressDrawable;

        /**
         * Keeps a reference to the list it is given, not a copy, and builds one progress spinner
         * reused as the placeholder for every image.
         */
        public ImageAdapter(MyActivity c, List<objCategories> familyList) {
            this.mActivity = c;
            this.families = familyList;
            // The spinner takes its colours from the outer fragment's skin, so xmlSkin must be
            // loaded before the adapter is created.
            this.circularProgressDrawable= AppUtils.generateCircularProgressDrawable(c,xmlSkin);
        }

        public int getCount() {
            return families.size();
        }

        public Object getItem(int position) {
            // Returns the position rather than a family, so callers wanting the family must look
            // it up in the list themselves.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each view is an ImageView showing the family image with a faded reflection underneath, a
         * spinner while loading and a fallback image on error.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = null;
            LogCp.d(LOG_TAG, "Coverflow Image Adapter - getting view: " + position);
            if (convertView == null) {
                // A new reflected card is built only when there is no view to reuse. A recycled
                // view is reused and this position's image is loaded into it.
                iv = createReflectedImage(position, circularProgressDrawable);
            } else {
                // Any recycled view is assumed to be an ImageView, which holds because this
                // adapter only ever returns ImageViews.
                iv = (ImageView) convertView;
                GlideApp.with(MenuCategoriesTablet.this)
                    .load(activity.getImagePath(families.get(position).getFile()))
                    .transform(new ReflectionTransformation())
                    .placeholder(circularProgressDrawable)
                    .error(R.drawable.no_photo)
                    .into(iv);
            }
            return iv;
        }

        /**
         * Builds a new card sized from the coverflow width and height dimensions and starts
         * loading its reflected image.
         */
        private ImageView createReflectedImage(int position, CircularProgressDrawable circularProgressDrawable) {

            objCategories theFamily = families.get(position);
            ImageView card = new ImageView(mActivity);
            card.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Gallery.LayoutParams is used because the coverflow lays out its items as a Gallery.
            Gallery.LayoutParams lp = new Gallery.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.coverflow_width),
                    getResources().getDimensionPixelSize(R.dimen.coverflow_height)
            );
            card.setLayoutParams(lp);
            GlideApp.with(MenuCategoriesTablet.this)
                .load(activity.getImagePath(theFamily.getFile()))
                .transform(new ReflectionTransformation())
                .placeholder(circularProgressDrawable)
                .error(R.drawable.no_photo)
                .into(card);
            return card;
        }
    }

    /*****
     * Hereby is created a interface
     * to comunicate with MenuCategories and
     * this current fragment
     */
    public interface MenuCategoriesTabletListener{
        void clickOnFamily(int position);
        /**
         * Used with the section name "top_bar"; the second argument is the answer wanted when the
         * section is not configured.
         */
        boolean isSectionHidden(String section, boolean byDefault);
        /**
         * May return null, in which case the fragment works with an empty list.
         */
        List<objCategories> getCurrentFamilies();
        /**
         * Called on a long press with the family object, from both the coverflow and the image
         * rows.
         */
        void shareFamily(objCategories family);
    }

    /**
     * Taps from the horizontal list and grid child fragments come in here and are passed straight
     * to this fragment's own listener.
     */
    @Override
    public void clickOnFamily(int position) {
        listener.clickOnFamily(position);
    }

    /*****
     * ReflectionTransformation Helper
     */
    private class ReflectionTransformation extends BitmapTransformation {

        public ReflectionTransformation() {
            super();
        }

        /**
         * Ignores the requested output size and returns the reflected bitmap at the size
         * reflectBitmap computes.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            return reflectBitmap(source);
        }

        /**
         * For a 200 by 300 source, the lower 150 rows are flipped, the result is 200 by 375, and
         * only the first 75 rows of the flipped strip fit below the original.
         */
        public Bitmap reflectBitmap(Bitmap orgBitmap) {

            int reflectionWidth = orgBitmap.getWidth();
            // Integer division, so for an odd height the middle row is not part of the reflection.
            int reflectionHeight = orgBitmap.getHeight() / 2;

            //Flip the bitmap upside down
            Matrix matrix = new Matrix();
            // A vertical scale of -1 flips the cut strip upside down as createBitmap copies it.
            matrix.preScale(1, -1);
            Bitmap reflectionBitmap = Bitmap.createBitmap(orgBitmap,
                    0,
                    reflectionHeight,
                    reflectionWidth,
                    reflectionHeight,
                    matrix,
                    false);

            //Create a bitmap the same width as the original but with
            //height + reflection height
            Bitmap bitmapWithReflection = Bitmap.createBitmap(reflectionWidth,
                    (orgBitmap.getHeight() + (orgBitmap.getHeight() / 4)),
                    Bitmap.Config.ARGB_8888);

            // The original is drawn at the top, unchanged, and the lower quarter is left for the
            // reflection.
            Canvas canvas = new Canvas(bitmapWithReflection);
            canvas.drawBitmap(orgBitmap, 0, 0, null);


            Paint whitePaint = new Paint();
            canvas.drawRect(0,
                    orgBitmap.getHeight(),
                    reflectionWidth,
                    orgBitmap.getHeight() + 0,
                    whitePaint);

            // The flipped strip starts right at the original's bottom edge and is cut off by the
            // bottom of the bitmap.
            canvas.drawBitmap(reflectionBitmap, 0, orgBitmap.getHeight() + 0, null);
            Paint paint = new Paint();
            // The gradient runs from the original's bottom edge to the bottom of the bitmap, from
            // partly opaque white to fully transparent.
            LinearGradient shader = new LinearGradient(0,
                    orgBitmap.getHeight(), 0,
                    bitmapWithReflection.getHeight() + 0,
                    0x70ffffff, 0x00ffffff,
                    Shader.TileMode.CLAMP);
            // With DST_IN only the alpha of the paint matters: pixels already drawn keep their
            // colour but take the gradient's alpha, so the reflection fades out downward.
            paint.setShader(shader);
            // Set the Transfer mode to be porter duff and destination in
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Draw a rectangle using the paint with our linear gradient
            canvas.drawRect(0,
                    orgBitmap.getHeight(),
                    reflectionWidth,
                    bitmapWithReflection.getHeight() + 0,
                    paint);
            return bitmapWithReflection;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }

    /*******
     * Get index viewFlipper depending on view type
     * **/
    private int getViewFlipperPosition(int viewType){
        // The three fragment-based types share flipper child 2, the rows layout is child 1, and
        // coverflow and any unlisted type use child 0.
        switch(viewType){
            case 3:
                return 2;
            case 4:
                return 2;
            case 5:
                return 2;
            case 1:
                return 1;
            case 0:
                return 0;
            default:
                return 0;
        }
    }
}
