/*
 * Shows a paged dialog of catalogs or demos, one page per entry, with a row of dots that tracks
 * the current page and a button that acts on the entry shown. A factory stores the inputs in the
 * arguments bundle, onCreate reads them back, and onCreateView builds the pager, the dots, the
 * button handlers and the fonts. In local mode each page change checks the entry against the
 * catalog id saved in the "sessio" preferences, and the action button becomes a select action, a
 * reset action or a disabled label. Every action dismisses the dialog first and then hands the
 * entry to the host through the listener.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.brasarex.library.R;
import com.brasarex.library.controller.CpActivity;
import com.brasarex.library.model.Catalog;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.view.adapters.ViewPagerImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectorFragment extends DialogFragment {
    /**
     * TYPE_LOCAL and TYPE_REMOTE are compared only with typeLocalRemote, and TYPE_DEMOS and
     * TYPE_CATALOGS only with typeCatalog, so the shared values 1 and 2 never clash.
     */
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_REMOTE = 2;
    public static final int TYPE_DEMOS = 1;
    public static final int TYPE_CATALOGS = 2;
    private static final String INTENT_EXTRA_ELEMENTS = "intentExtraCatalogs";
    private static final String INTENT_EXTRA_TYPE_CATALOG = "intentExtraTypeCatalog";
    private static final String INTENT_EXTRA_TYPE_LOCAL_REMOTE = "intentExtraTypeLocalRemote";
    private static final String INTENT_EXTRA_USER_NAME = "intentExtraUserName";
    private static final String INTENT_EXTRA_SHOW_RESET = "intentExtraShowReset";
    /**
     * Set in onAttach to the host activity; every button action and every skin font change goes
     * through it.
     */
    public SelectorFragmentListener listener;
    private CpActivity cpActivity;
    private List<Catalog> catalogs;
    private int typeCatalog;
    private int typeLocalRemote;
    private ViewPager mViewPager;
    private List<ImageView> dots;
    private String userName;
    private boolean showReset;
    private int dotColor;
    /**
     * Parsed from the "catalog" session preference in onCreateView; a page whose catalog id equals
     * it counts as the catalog in use.
     */
    private int currentCatalogId;
    private XMLSkin xmlSkin;

    public interface SelectorFragmentListener {
        void closeSelector();

        void loadCatalog(Catalog catalog);

        void loadDemo(Catalog demo);

        void resetCatalog(Catalog catalog);

        void resetDemo(Catalog demo);

        void canviarFont(TextView txtview, String fontFamily);
    }

    /**
     * Packs the inputs into the arguments bundle so they come back when the framework recreates
     * the dialog. The list is cast to ArrayList, so passing any other List type throws
     * ClassCastException here.
     */
    public static SelectorFragment newInstance(List<Catalog> catalogs, int typeCatalog, int typeLocalRemote, String userName, XMLSkin xmlSkin, boolean showReset) {
        SelectorFragment dialog = new SelectorFragment();
        Bundle args = new Bundle();
        args.putSerializable(INTENT_EXTRA_ELEMENTS, (ArrayList<Catalog>) catalogs);
        args.putInt(INTENT_EXTRA_TYPE_CATALOG, typeCatalog);
        args.putInt(INTENT_EXTRA_TYPE_LOCAL_REMOTE, typeLocalRemote);
        args.putString(INTENT_EXTRA_USER_NAME, userName);
        args.putBoolean(INTENT_EXTRA_SHOW_RESET, showReset);
        args.putSerializable("xmlSkin", xmlSkin);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a CpActivity, or this cast throws before the listener check below
        // runs; both fields end up pointing at the same host object.
        this.cpActivity = (CpActivity) context;
        if (context instanceof SelectorFragmentListener) {
            listener = (SelectorFragmentListener) context;
        } else {
            throw new ClassCastException(context.getClass().toString()
                    + " must implement " + SelectorFragmentListener.class.toString());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        catalogs = (List<Catalog>) args.getSerializable(INTENT_EXTRA_ELEMENTS);
        typeCatalog = args.getInt(INTENT_EXTRA_TYPE_CATALOG);
        typeLocalRemote = args.getInt(INTENT_EXTRA_TYPE_LOCAL_REMOTE);
        userName = args.getString(INTENT_EXTRA_USER_NAME);
        showReset = args.getBoolean(INTENT_EXTRA_SHOW_RESET);
        xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
        // getModuleProfileColor must not return null; an empty value selects the color resource,
        // and any other value is converted by rgbaToColor.
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            dotColor = cpActivity.rgbaToColor(xmlSkin.getModuleProfileColor());
        } else dotColor = getResources().getColor(R.color.selector_view_pager_dot_color);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_selector_catalog, container, false);
        SharedPreferences sessio = cpActivity.getSharedPreferences("sessio", Context.MODE_PRIVATE);
        String sCurrentCatalogId = sessio.getString("catalog", "0");
        // With nothing saved the default "0" is parsed; a saved value that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        currentCatalogId = Integer.valueOf(sCurrentCatalogId);
        // Local mode hides the greeting and paints the main color as background; in remote mode
        // userName must be non-null, and an empty name leaves the layout's own welcome text.
        if (typeLocalRemote == TYPE_LOCAL) {
            view.findViewById(R.id.loginWelcomeText).setVisibility(View.GONE);
            view.findViewById(R.id.selectorLayout).setBackgroundColor(getResources().getColor(R.color.main_color));
        } else if (!userName.isEmpty())
            ((TextView) view.findViewById(R.id.loginWelcomeText)).
                    setText(getString(R.string.login_welcome_user_name) + " " + userName + "!");
        ViewPagerImageAdapter adapter = new ViewPagerImageAdapter(cpActivity, catalogs, typeLocalRemote, xmlSkin);
        mViewPager = ((ViewPager) view.findViewById(R.id.loginViewPager));
        mViewPager.setAdapter(adapter);

        final Button selectButton = (Button) view.findViewById(R.id.loginSelectButton);
        // Default action; in local mode only, highlightSelectedCatalog may later swap this handler
        // for resetEvent and back again.
        selectButton.setOnClickListener(v -> selectEvent());

        final Button selectExitButton = (Button) view.findViewById(R.id.loginSelectExitButton);
        // Dismisses only when a dialog exists and is showing; closeSelector is called in both
        // cases.
        selectExitButton.setOnClickListener(v -> {
            if (getDialog() != null && getDialog().isShowing()) {
                getDialog().dismiss();
            }
            listener.closeSelector();
        });


        LinearLayout dotsLayout = (LinearLayout) view.findViewById(R.id.dotsLayout);
        // Must run before any page change can be reported, because its page listener calls
        // selectDot, which reads the dots list built here.
        addDots(view, dotsLayout);

        // Highlight which catalog we are currently on
        highlightSelectedCatalog(view, 0);

        setFonts(view, xmlSkin);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void setFonts(View view, XMLSkin xmlSkin) {
        // A non-empty skin font family is applied by the host through canviarFont; otherwise
        // bundled font assets are used, the regular weight for the two buttons and the thin weight
        // for the two texts.
        if (!xmlSkin.getDefaultFontFamily().isEmpty()) {
            listener.canviarFont((TextView) view.findViewById(R.id.loginSelectButton), xmlSkin.getDefaultFontFamily());
            listener.canviarFont((TextView) view.findViewById(R.id.loginSelectExitButton), xmlSkin.getDefaultFontFamily());
            listener.canviarFont((TextView) view.findViewById(R.id.loginSelectText), xmlSkin.getDefaultFontFamily());
            listener.canviarFont((TextView) view.findViewById(R.id.loginWelcomeText), xmlSkin.getDefaultFontFamily());
        } else {
            AppUtils.setFont((TextView) view.findViewById(R.id.loginSelectButton), "fonts/sf-ui-display-regular-webfont.ttf", cpActivity);
            AppUtils.setFont((TextView) view.findViewById(R.id.loginSelectExitButton), "fonts/sf-ui-display-regular-webfont.ttf", cpActivity);
            AppUtils.setFont((TextView) view.findViewById(R.id.loginSelectText), "fonts/sf-ui-display-thin-webfont.ttf", cpActivity);
            AppUtils.setFont((TextView) view.findViewById(R.id.loginWelcomeText), "fonts/sf-ui-display-thin-webfont.ttf", cpActivity);
        }
    }

    private void addDots(View parentView, LinearLayout dotsLayout) {
        // One dot per catalog in list order, so dots.get(i) matches pager page i; only the first
        // starts selected because the pager opens on page 0.
        dots = new ArrayList<>();
        for (int i = 0; i < catalogs.size(); i++) {
            ImageView dot = new ImageView(cpActivity);
            cpActivity.paintStateListDrawable(dot,
                    getResources().getDrawable(R.drawable.ic_selector_active),
                    getResources().getDrawable(R.drawable.ic_selector_active),
                    getResources().getDrawable(R.drawable.ic_selector_inactive),
                    dotColor, dotColor, dotColor);
            dot.setSelected(i == 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the 5 px gap between dots does not scale with screen
            // density.
            lp.setMargins(0, 0, 5, 0);
            dotsLayout.addView(dot, lp);
            dots.add(dot);
        }


        // On each page selection, moves the dot highlight and re-evaluates the action button for
        // that entry; scroll callbacks are ignored.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                highlightSelectedCatalog(parentView, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Selects only the dot at posDot and clears the others; relies on dots holding exactly one
     * entry per catalog, as addDots builds it, and a posDot outside the range clears every dot.
     */
    public void selectDot(int posDot) {
        for (int i = 0; i < catalogs.size(); i++) {
            dots.get(i).setSelected((i == posDot));
        }
    }

    /**
     * Does nothing in remote mode. In local mode the entry at position must exist. For the catalog
     * in use, showReset on gives an enabled reset action, while showReset off disables the button
     * with a "selected" label and leaves its previous handler in place. Any other catalog restores
     * the select action. Example: saved id 7 and pages with ids 3 and 7 give select on page 0 and
     * reset or disabled on page 1.
     */
    private void highlightSelectedCatalog(View parentView, int position) {
        if (typeLocalRemote == TYPE_LOCAL) {
            Catalog catalog = catalogs.get(position);
            if (catalog.getId() == currentCatalogId) {
                if (showReset) {
                    parentView.findViewById(R.id.loginSelectButton).setEnabled(true);
                    ((Button) parentView.findViewById(R.id.loginSelectButton)).setText(getString(R.string.reset_catalog));
                    parentView.findViewById(R.id.loginSelectButton).setOnClickListener(v -> resetEvent());
                } else {
                    parentView.findViewById(R.id.loginSelectButton).setEnabled(false);
                    ((Button) parentView.findViewById(R.id.loginSelectButton)).setText(getString(R.string.selected_catalog));
                }
            } else {
                parentView.findViewById(R.id.loginSelectButton).setEnabled(true);
                ((Button) parentView.findViewById(R.id.loginSelectButton)).setText(getString(R.string.select_catalog));
                parentView.findViewById(R.id.loginSelectButton).setOnClickListener(v -> selectEvent());
            }
        }

    }

    /**
     * Dismisses first, then sends the entry on the pager's current page to loadDemo when
     * typeCatalog is TYPE_DEMOS and to loadCatalog for any other value.
     */
    private void selectEvent() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
        if (typeCatalog == TYPE_DEMOS) {
            listener.loadDemo(catalogs.get(this.mViewPager.getCurrentItem()));
        } else {
            listener.loadCatalog(catalogs.get(this.mViewPager.getCurrentItem()));
        }
    }

    /**
     * Same flow as selectEvent but calls the reset callbacks; it is reached only through the
     * handler set for the catalog in use in local mode.
     */
    private void resetEvent() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
        if (typeCatalog == TYPE_DEMOS) {
            listener.resetDemo(catalogs.get(this.mViewPager.getCurrentItem()));
        } else {
            listener.resetCatalog(catalogs.get(this.mViewPager.getCurrentItem()));
        }
    }
}
