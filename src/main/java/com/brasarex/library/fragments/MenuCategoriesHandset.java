/*
 * Shows a dialog with a scrollable grid of family cover images that can be laid out in one or two
 * columns, switched by two bar buttons or by a pinch gesture on the grid. The hosting parent
 * fragment or activity supplies the families list and receives cover clicks and long presses
 * through MenuCategoriesHandsetListener. The lifecycle order matters: onAttach resolves the
 * listener and the host activity, onCreate reads the skin and the families, and onCreateView
 * builds the adapter before applying the default column view and painting the bar. The fragment
 * and its adapter hold the same list object, so changes to it show up in the grid after a notify
 * call.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brasarex.library.R;
import com.brasarex.library.activities.catalog.MenuCategories;
import com.brasarex.library.myclass.objCategories;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LockableGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that shows the covers of the current families in one or two columns.
 *
 */
public class MenuCategoriesHandset extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = "MenuCategoriesHandset";

    /**
     * Resolved in onAttach from the parent fragment when there is one, otherwise from the
     * attaching context; onCreate and the adapter's click handlers depend on it being set first.
     */
    private MenuCategoriesHandsetListener listener;

    /**
     * The attaching context cast to MenuCategories, used for the default view setting, image
     * paths, colors and drawable painting.
     */
    private MenuCategories fragmentActivity;

    private RecyclerView familiesRecyclerView;
    private LockableGridLayoutManager layoutManager;
    private FamiliesAdapter adapter;
    private ImageButton oneColumnImageButton;
    private ImageButton twoColumnsImageButton;
    private ViewGroup barLayout;

    /**
     * Holds VIEW_ONE_COLUMN or VIEW_TWO_COLUMNS once a view has been applied; changeView compares
     * against it to skip rebuilding the layout when the requested view is already shown.
     */
    private int currentViewType;
    private static final int VIEW_ONE_COLUMN = 0;
    private static final int VIEW_TWO_COLUMNS = 1;

    private XMLSkin xmlSkin;
    private List<objCategories> families;

    public MenuCategoriesHandset() {

    }

    /**
     * The skin travels in the arguments bundle, so onCreate can read it back the same way when the
     * fragment is recreated.
     */
    public static MenuCategoriesHandset newInstance(XMLSkin xmlSkin) {
        MenuCategoriesHandset fragment = new MenuCategoriesHandset();

        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A parent fragment, when present, takes priority as the listener even if the activity
        // also implements the interface.
        if (getParentFragment() != null) { //is Fragment

            if (!(getParentFragment() instanceof MenuCategoriesHandsetListener)) {
                throw new ClassCastException(getParentFragment().getClass().toString()
                        + " must implement " + MenuCategoriesHandsetListener.class.toString());
            }
            listener = (MenuCategoriesHandsetListener) getParentFragment();
        } else { // is Activity

            if (!(context instanceof MenuCategoriesHandsetListener)) {
                throw new ClassCastException(context.getClass().toString()
                        + " must implement " + MenuCategoriesHandsetListener.class.toString());
            }
            listener = (MenuCategoriesHandsetListener) context;
        }

        this.fragmentActivity = (MenuCategories) context;
        // Starting at -1, which matches neither view constant, makes the first changeView call
        // always apply a layout manager.
        this.currentViewType = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the fragment was built without newInstance, since getArguments then returns
        // null.
        xmlSkin = (XMLSkin) getArguments().getSerializable("xmlSkin");

        // The getter is called twice, so families keeps the list returned by the second call; a
        // null result is replaced by an empty list, giving a grid with no covers.
        if (listener.getCurrentFamilies() != null) {
            families = listener.getCurrentFamilies();
        } else {
            families = new ArrayList<objCategories>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_categories_handset, container,
                false);

        familiesRecyclerView = (RecyclerView) rootView.findViewById(R.id.familiesRecyclerView);

        oneColumnImageButton = (ImageButton) rootView.findViewById(R.id.oneColumnImageButton);
        twoColumnsImageButton = (ImageButton) rootView.findViewById(R.id.twoColumnsImageButton);
        barLayout = (ViewGroup) rootView.findViewById(R.id.barLayout);

        oneColumnImageButton.setOnClickListener(this);
        twoColumnsImageButton.setOnClickListener(this);

        // Must run before paintIcons only for the grid; initFamilies itself needs the adapter set
        // before the default view triggers the enter animation.
        initFamilies();

        paintIcons();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Because the adapter holds this same list object, clearing it here empties the visible
        // grid as well.
        super.onViewStateRestored(savedInstanceState);
        // On a restored state the shown families are emptied
        if (savedInstanceState != null) {
            families.clear();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Ids are compared rather than view references; any other clicked view is ignored.
        if (id == oneColumnImageButton.getId()) {
            this.changeView(VIEW_ONE_COLUMN);
        } else if (id == twoColumnsImageButton.getId()) {
            this.changeView(VIEW_TWO_COLUMNS);
        }
    }

    private void initFamilies() {
        this.initFamiliesRecyclerView();
        //pinch to zoom
        final ScaleGestureDetector sgd = new ScaleGestureDetector(getActivity(), new PinchListener());
        // Only multi-finger events go to the scale detector and are consumed, so single-finger
        // scrolling and cover clicks still reach the RecyclerView.
        familiesRecyclerView.setOnTouchListener((view, event) -> {
            if (event.getPointerCount() > 1) {
                sgd.onTouchEvent(event);
                return true;
            }

            return false;
        });
        // Called after the adapter is attached because changeView ends in runLayoutEnterAnimation,
        // which notifies the adapter through getAdapter().
        this.initDefaultView();
    }

    private void initFamiliesRecyclerView() {
        adapter = new FamiliesAdapter(this.families);
        familiesRecyclerView.setAdapter(adapter);
    }

    private void changeView(int viewType) {
        // Repeated taps on the already selected button, or a pinch that keeps the same view, do
        // nothing here.
        if (this.currentViewType != viewType) {
            this.currentViewType = viewType;

            // Both buttons are cleared first so that exactly one shows as selected afterwards.
            oneColumnImageButton.setSelected(false);
            twoColumnsImageButton.setSelected(false);

            switch (viewType) {
                case VIEW_ONE_COLUMN:
                    oneColumnImageButton.setSelected(true);
                    break;
                case VIEW_TWO_COLUMNS:
                    twoColumnsImageButton.setSelected(true);

                    break;
                default:
                    break;
            }

            // A new manager replaces the old one on each switch; the span count is 1 only for
            // VIEW_ONE_COLUMN, so VIEW_TWO_COLUMNS (1) gives 2 spans.
            layoutManager = new LockableGridLayoutManager(getContext(), viewType == VIEW_ONE_COLUMN ? 1 : 2);
            familiesRecyclerView.setLayoutManager(layoutManager);

            runLayoutEnterAnimation(familiesRecyclerView);
        }
    }

    /**
     * Sets the slide-from-bottom layout animation, rebinds every item and schedules the animation
     * so the covers animate into the new column layout.
     */
    private void runLayoutEnterAnimation(RecyclerView mRecyclerView) {
        final Context context = mRecyclerView.getContext();

        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.slide_from_bottom_animation_layout);

        mRecyclerView.setLayoutAnimation(controller);
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.scheduleLayoutAnimation();
    }

    /**
     * Example: a default value of 1 gives two columns, while 2, 0 or 5 give one column.
     */
    private void initDefaultView() {
        int defaultView = fragmentActivity.getDefaultMenuCategoriesDefaultView();

        // 1 selects the two columns view, any other value the one column view
        switch (defaultView) {
            case 1:
                changeView(VIEW_TWO_COLUMNS);
                break;
            case 2:
                changeView(VIEW_ONE_COLUMN);
                break;
            default:
                changeView(VIEW_ONE_COLUMN);
                break;
        }
    }

    private void paintIcons() {
        // An empty module profile color falls back to the app's resource colors; otherwise the
        // ripple is derived from the skin color through generatePressedColor.
        int rippleColor = !xmlSkin.getModuleProfileColor().isEmpty() ? AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor())
                : fragmentActivity.getResources().getColor(R.color.product_main_color_alpha3);
        int notPressedColor = fragmentActivity.getResources().getColor(R.color.white);
        int pressedColor = !xmlSkin.getModuleProfileColor().isEmpty() ? AppUtils.getColor(xmlSkin.getModuleProfileColor())
                : fragmentActivity.getResources().getColor(R.color.product_main_color);

        // The bar background uses the skin's main color, the same value chosen as pressedColor.
        barLayout.setBackgroundColor(pressedColor);

        // Each button gets the same icon for all three drawable states, white for both normal and
        // pressed tint, and only the ripple color varies with the skin.
        fragmentActivity.paintStateListDrawable(oneColumnImageButton, getResources().getDrawable(R.drawable.ic_list), getResources().getDrawable(R.drawable.ic_list),
                getResources().getDrawable(R.drawable.ic_list), notPressedColor, notPressedColor, rippleColor);
        fragmentActivity.paintStateListDrawable(twoColumnsImageButton, getResources().getDrawable(R.drawable.ic_families_view_grid), getResources().getDrawable(R.drawable.ic_families_view_grid),
                getResources().getDrawable(R.drawable.ic_families_view_grid), notPressedColor, notPressedColor, rippleColor);

    }


    /**
     * Implemented by the parent fragment or the activity hosting this dialog.
     * It provides the families to show and receives clicks and long clicks on them.
     */
    public interface MenuCategoriesHandsetListener {

        /**
         * Receives the adapter position of the tapped cover.
         */
        void clickOnFamily(int position);

        /**
         * Receives the family whose cover was long pressed.
         */
        void shareFamily(objCategories category);

        /**
         * Called when the dialog is created; a null result leaves the grid empty.
         */
        List<objCategories> getCurrentFamilies();
    }

    // switches between the one and two columns views on pinch gestures
    public class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Fingers moving apart (span growing) switch two columns to one, giving larger covers;
            // any other change, including an equal span, switches one column to two.
            if (detector.getPreviousSpan() < detector.getCurrentSpan()) {
                if (currentViewType == VIEW_TWO_COLUMNS) {
                    LogCp.d("MenuCategoriesHandset", "zoom out");

                    changeView(VIEW_ONE_COLUMN);
                }
            } else {
                if (currentViewType == VIEW_ONE_COLUMN) {
                    LogCp.d("MenuCategoriesHandset", "zoom in");

                    changeView(VIEW_TWO_COLUMNS);
                }
            }

            return true;
        }
    }

    private class FamiliesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<objCategories> families;

        public FamiliesAdapter(List<objCategories> families) {
            // Keeps the list reference rather than a copy, so clear and notify calls on the
            // fragment's list act on this adapter's data.
            this.families = families;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_categories_handset_cover, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The family's file name is turned into a full image path by the host activity before
            // Glide loads it.
            final String fileName = families.get(position).getFile();

            final ViewHolder vh = (ViewHolder) holder;

            final String filePathFetched = fragmentActivity.getImagePath(fileName);

            // Glide is bound to this fragment so loads stop with its lifecycle; a failed load
            // shows the no_photo drawable.
            GlideApp
                    .with(MenuCategoriesHandset.this)
                    .load(filePathFetched)
                    .error(R.drawable.no_photo)
                    .into(vh.coverImageView);

            // The lambda keeps the position passed at bind time, so the listener receives that
            // index.
            vh.coverImageView.setOnClickListener(view -> listener.clickOnFamily(position));
            vh.coverImageView.setOnLongClickListener(view -> {
                listener.shareFamily(families.get(position));

                // Returning true consumes the long press, so releasing the finger does not
                // fire the click listener.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return families.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView coverImageView;
            public AsyncTask asyncTask;

            public ViewHolder(View v) {
                super(v);
                coverImageView = (ImageView) v.findViewById(R.id.coverImageView);
            }
        }

    }

}
