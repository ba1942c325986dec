/*
 * Builds and runs a side navigation menu inside its host activity. On view creation it lists
 * top-level sections and their child sections based on the modules the host reports and on boolean
 * resources. It binds them to an expandable list adapter and highlights the section that matches
 * the host activity's type. Group and child clicks are mapped by section id to calls on the host's
 * SlidingMenuFragmentListener. A lower panel shows the active client, order, task, price list and
 * warehouse and is refreshed by updateActiveElements. Price list and warehouse changes go through
 * a SelectionListFragment dialog that calls back into this fragment.
 */
package com.brasarex.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasarex.library.R;
import com.brasarex.library.activities.Dashboard;
import com.brasarex.library.activities.HomeCpBaseActivity;
import com.brasarex.library.activities.SettingsActivity;
import com.brasarex.library.activities.books.BooksActivity;
import com.brasarex.library.activities.catalog.CatalogActivity;
import com.brasarex.library.activities.catalog.Favorites;
import com.brasarex.library.activities.catalog.MenuCategories;
import com.brasarex.library.activities.clients.ClientsActivity;
import com.brasarex.library.activities.orders.OrdersActivity;
import com.brasarex.library.activities.outboxes.Outbox;
import com.brasarex.library.activities.portfolios.PortfoliosActivity;
import com.brasarex.library.activities.tasks.TasksActivity;
import com.brasarex.library.activities.tasks.TasksManager;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.PriceList;
import com.brasarex.library.model.SlidingMenuSection;
import com.brasarex.library.model.Warehouse;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.adapters.SlidingMenuExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides building the menu, it implements the SelectionListFragment callbacks, which supply the
 * price list or warehouse items for the dialog it opens and receive the user's choice or cancel.
 */
public class SlidingMenuFragment extends MenuFragment implements SelectionListFragment.SelectionListFragmentListener {

    private static final String LOG_TAG = "SlidingMenuFragment";

    // VARIABLES
    private MyActivity myActivity;
    /**
     * Top-level sections in display order. Group position i in the expandable list is index i
     * here, and the click handlers and selectSubSection rely on that match. The list is rebuilt
     * from scratch each time the view is created.
     */
    private List<SlidingMenuSection> sectionsListData;
    /**
     * Every section added by prepareSectionsListData gets an entry, an empty list when it has no
     * children, so a lookup for any group returns a list, not null. Keys are the same instances
     * held in sectionsListData, so lookups through that list find their entry.
     */
    private Map<SlidingMenuSection, List<SlidingMenuSection>> subSectionsListData; // HashMap for sections (key) and subsections (value)
    /**
     * Taken from the host in onCreateView before the adapter, the styling pass and the selection
     * dialogs read it.
     */
    private XMLSkin xmlSkin;

    // CALLBACK
    private SlidingMenuFragmentListener listener;

    /**
     * The selection dialog opened most recently by a change event. It is kept so that a pick or a
     * cancel can dismiss it, and each new event replaces it.
     */
    private SelectionListFragment selectionListFragment;

    // COMPONENTS
    ExpandableListView sectionsExpandableListView;
    /**
     * Holds the selected group and child indices that setActiveSection writes through
     * selectSection and selectSubSection.
     */
    SlidingMenuExpandableListAdapter sectionsListAdapter;

    // METHODES
    public SlidingMenuFragment() {
        // Passes 0 as the content layout id to MenuFragment; onCreateView below inflates its own
        // sliding_menu_fragment layout either way.
        this(0);
    }

    public SlidingMenuFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast is unchecked, so a host that is not a MyActivity throws ClassCastException
        // here, before the listener check runs.
        this.myActivity = (MyActivity) context;

        // The host must also implement SlidingMenuFragmentListener. Otherwise the thrown exception
        // names both the host class and the required interface.
        if (context instanceof SlidingMenuFragmentListener)
            this.listener = (SlidingMenuFragmentListener) context;
        else
            throw new ClassCastException(context.getClass().toString()
                    + " must implement " + SlidingMenuFragmentListener.class.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtén la vista de la interfaz de usuario para esta instancia
        View rootView = inflater.inflate(R.layout.sliding_menu_fragment, container, false);

        // Must run before the adapter is created and before setFontStylesFromXml, because both
        // read xmlSkin.
        this.xmlSkin = myActivity.getXmlSkin();

        sectionsExpandableListView = rootView.findViewById(R.id.sectionsExpandableListView);
        // Fills both collections before the adapter is constructed with them. Swapping these two
        // lines would hand the adapter null lists.
        prepareSectionsListData();
        sectionsListAdapter = new SlidingMenuExpandableListAdapter(myActivity, sectionsListData, subSectionsListData, xmlSkin);

        sectionsExpandableListView.setAdapter(sectionsListAdapter);

        // Finds the child through its group's map entry, using the same group and child positions
        // the adapter exposes. Returning false reports the click as not consumed.
        sectionsExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            SlidingMenuSection subSection = subSectionsListData.get(sectionsListData.get(groupPosition)).get(childPosition);
            LogCp.d(LOG_TAG, "Sub section clicked: " + subSection.getName());

            goToSection(subSection);

            return false;
        });

        // Every group click calls goToSection. Management (id 5) has no branch there, so for that
        // group only the list view's own expand or collapse takes effect, and returning false
        // leaves that default behaviour in place.
        sectionsExpandableListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            SlidingMenuSection section = sectionsListData.get(groupPosition);
            LogCp.d(LOG_TAG, "Section clicked: " + section.getName());

            goToSection(section);

            return false;
        });

        // The client, order and task rows forward straight to the host. The two change buttons
        // further down open selection dialogs in this fragment instead.
        rootView.findViewById(R.id.activeClientLayout).setOnClickListener(v -> listener.goToClientDetail());

        rootView.findViewById(R.id.closeActiveClientButton).setOnClickListener(v -> listener.unSelectClient());

        rootView.findViewById(R.id.activeOrderLayout).setOnClickListener(v -> listener.goToOrders());

        rootView.findViewById(R.id.closeActiveOrderButton).setOnClickListener(v -> listener.deactivateActiveOrder());

        rootView.findViewById(R.id.activeTaskLayout).setOnClickListener(v -> listener.goToTask());

        rootView.findViewById(R.id.closeActiveTaskButton).setOnClickListener(v -> listener.deactivateActiveTask());

        rootView.findViewById(R.id.changeActivePriceListButton).setOnClickListener(v -> changeActivePriceListEvent());

        rootView.findViewById(R.id.changeActiveWarehouseButton).setOnClickListener(v -> changeActiveWarehouseEvent());

        // Text and image come from values AppUtils holds for the activity. They are set before
        // styling, so the caps and font settings apply to the final text.
        setUserName(rootView);
        setCatalogName(rootView);
        setCatalogImage(rootView);

        // Runs after every view is found and filled, and before the section highlight is applied.
        this.setFontStylesFromXml(rootView);

        // Seleccionar sección y subsección activa
        setActiveSection();

        // setActiveSection has already written the adapter's selected index, so the highlight
        // shows on the first draw.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // updateActiveElements does nothing while getView() is null, which is the case until
        // onCreateView has returned. That is why the active panel is first filled here rather than
        // inside onCreateView.
        updateActiveElements();
    }


    /**
     * Each skin property is applied only when its string is non-empty, so empty values keep the
     * layout's defaults. Fonts are the exception: they fall back to a bundled thin typeface for
     * the two top texts and a regular one for all bottom texts. Each bottom tag label uses the
     * BottomH1 properties and each bottom value uses BottomH2.
     */
    private void setFontStylesFromXml (View view) {
        // Sliding menu
        RelativeLayout rlSlidingMenu = view.findViewById(R.id.slidingMenuLayout);
        // pintarRgba receives the view and the raw colour string from the skin.
        if (!xmlSkin.getLeftBarBgColor().isEmpty())
            myActivity.pintarRgba(rlSlidingMenu, xmlSkin.getLeftBarBgColor());

        // User name
        TextView tvUserName = view.findViewById(R.id.slidingMenuUserName);
        if (!xmlSkin.getLeftBarTopH1Color().isEmpty())
            myActivity.pintarRgbaText(tvUserName, xmlSkin.getLeftBarTopH1Color());
        if (!xmlSkin.getLeftBarTopH1Size().isEmpty())
            tvUserName.setTextSize(Float.parseFloat(xmlSkin.getLeftBarTopH1Size()));
        // Case-sensitive comparison: only the exact string "true" turns caps on, so "TRUE" or
        // "yes" leaves the text unchanged.
        if (xmlSkin.getLeftBarTopH1Uppercase().equals("true"))
            AppUtils.setTextAllCaps(tvUserName, true);
        // A non-empty family string goes to canviarFont; otherwise the bundled asset path is
        // loaded through AppUtils.setFont.
        if (!xmlSkin.getLeftBarTopH1Family().isEmpty())
            myActivity.canviarFont(tvUserName, xmlSkin.getLeftBarTopH1Family());
        else
            AppUtils.setFont(tvUserName, "fonts/sf-ui-display-thin-webfont.ttf", myActivity);

        // Catalog name
        TextView tvCatalogName = view.findViewById(R.id.slidingMenuCatalogName);
        if (!xmlSkin.getLeftBarTopH2Color().isEmpty())
            myActivity.pintarRgbaText(tvCatalogName, xmlSkin.getLeftBarTopH2Color());
        if (!xmlSkin.getLeftBarTopH2Size().isEmpty())
            tvCatalogName.setTextSize(Float.parseFloat(xmlSkin.getLeftBarTopH2Size()));
        if (xmlSkin.getLeftBarTopH2Uppercase().equals("true"))
            AppUtils.setTextAllCaps(tvCatalogName, true);
        if (!xmlSkin.getLeftBarTopH2Family().isEmpty())
            myActivity.canviarFont(tvCatalogName, xmlSkin.getLeftBarTopH2Family());
        else
            AppUtils.setFont(tvCatalogName, "fonts/sf-ui-display-thin-webfont.ttf", myActivity);

        // Active Client
        TextView tvActiveClientTag = view.findViewById(R.id.activeClientTagTextView);
        if (!xmlSkin.getLeftBarBottomH1Color().isEmpty())
            myActivity.pintarRgbaText(tvActiveClientTag, xmlSkin.getLeftBarBottomH1Color());
        if (!xmlSkin.getLeftBarBottomH1Size().isEmpty())
            tvActiveClientTag.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH1Size()));
        if (xmlSkin.getLeftBarBottomH1Uppercase().equals("true"))
            AppUtils.setTextAllCaps(tvActiveClientTag, true);
        if (!xmlSkin.getLeftBarBottomH1Family().isEmpty())
            myActivity.canviarFont(tvActiveClientTag, xmlSkin.getLeftBarBottomH1Family());
        else
            AppUtils.setFont(tvActiveClientTag, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        // The client value uses the BottomH2 set, while its tag above uses BottomH1; the order and
        // task rows below repeat the same pairing.
        TextView tvActiveClient = view.findViewById(R.id.activeClientTextView);
        if (!xmlSkin.getLeftBarBottomH2Color().isEmpty())
            myActivity.pintarRgbaText(tvActiveClient, xmlSkin.getLeftBarBottomH2Color());
        if (!xmlSkin.getLeftBarBottomH2Size().isEmpty())
            tvActiveClient.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH2Size()));
        if (xmlSkin.getLeftBarBottomH2Uppercase().equals("true"))
            AppUtils.setTextAllCaps(tvActiveClient, true);
        if (!xmlSkin.getLeftBarBottomH2Family().isEmpty())
            myActivity.canviarFont(tvActiveClient, xmlSkin.getLeftBarBottomH2Family());
        else
            AppUtils.setFont(tvActiveClient, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        // Active Order
        TextView tvActiveOrderTag = view.findViewById(R.id.activeOrderTagTextView);
        if (!xmlSkin.getLeftBarBottomH1Color().isEmpty())
            myActivity.pintarRgbaText(tvActiveOrderTag, xmlSkin.getLeftBarBottomH1Color());
        if (!xmlSkin.getLeftBarBottomH1Size().isEmpty())
            tvActiveOrderTag.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH1Size()));
        if (xmlSkin.getLeftBarBottomH1Uppercase().equals("true"))
            AppUtils.setTextAllCaps(tvActiveOrderTag, true);
        if (!xmlSkin.getLeftBarBottomH1Family().isEmpty())
            myActivity.canviarFont(tvActiveOrderTag, xmlSkin.getLeftBarBottomH1Family());
        else
            AppUtils.setFont(tvActiveOrderTag, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        TextView tvActiveOrder = view.findViewById(R.id.activeOrderTextView);
        if (!xmlSkin.getLeftBarBottomH2Color().isEmpty())
            myActivity.pintarRgbaText(tvActiveOrder, xmlSkin.getLeftBarBottomH2Color());
        if (!xmlSkin.getLeftBarBottomH2Size().isEmpty())
            tvActiveOrder.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH2Size()));
        if (xmlSkin.getLeftBarBottomH2Uppercase().equals("true"))
            AppUtils.setTextAllCaps(tvActiveOrder, true);
        if (!xmlSkin.getLeftBarBottomH2Family().isEmpty())
            myActivity.canviarFont(tvActiveOrder, xmlSkin.getLeftBarBottomH2Family());
        else
            AppUtils.setFont(tvActiveOrder, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        // Active Task
        TextView tvActiveTaskTag = view.findViewById(R.id.activeTaskTagTextView);
        if (!xmlSkin.getLeftBarBottomH1Color().isEmpty())
            myActivity.pintarRgbaText(tvActiveTaskTag, xmlSkin.getLeftBarBottomH1Color());
        if (!xmlSkin.getLeftBarBottomH1Size().isEmpty())
            tvActiveTaskTag.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH1Size()));
        if (xmlSkin.getLeftBarBottomH1Uppercase().equals("true"))
            AppUtils.setTextAllCaps(tvActiveTaskTag, true);
        if (!xmlSkin.getLeftBarBottomH1Family().isEmpty())
            myActivity.canviarFont(tvActiveTaskTag, xmlSkin.getLeftBarBottomH1Family());
        else
            AppUtils.setFont(tvActiveTaskTag, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        TextView tvActiveTask = view.findViewById(R.id.activeTaskTextView);
        if (!xmlSkin.getLeftBarBottomH2Color().isEmpty())
            myActivity.pintarRgbaText(tvActiveTask, xmlSkin.getLeftBarBottomH2Color());
        if (!xmlSkin.getLeftBarBottomH2Size().isEmpty())
            tvActiveTask.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH2Size()));
        if (xmlSkin.getLeftBarBottomH2Uppercase().equals("true"))
            AppUtils.setTextAllCaps(tvActiveTask, true);
        if (!xmlSkin.getLeftBarBottomH2Family().isEmpty())
            myActivity.canviarFont(tvActiveTask, xmlSkin.getLeftBarBottomH2Family());
        else
            AppUtils.setFont(tvActiveTask, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);

        // Active Price List and Warehouse
        TextView tvActivePriceListTag = view.findViewById(R.id.activePriceListTagTextView);
        // The price list and warehouse rows are styled identically, so each property is tested
        // once and applied to both views.
        TextView tvActiveWarehouseTag = view.findViewById(R.id.activeWarehouseTagTextView);

        if (!xmlSkin.getLeftBarBottomH1Color().isEmpty()) {
            myActivity.pintarRgbaText(tvActivePriceListTag, xmlSkin.getLeftBarBottomH1Color());
            myActivity.pintarRgbaText(tvActiveWarehouseTag, xmlSkin.getLeftBarBottomH1Color());
        }

        if (!xmlSkin.getLeftBarBottomH1Size().isEmpty()) {
            tvActivePriceListTag.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH1Size()));
            tvActiveWarehouseTag.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH1Size()));
        }

        if (xmlSkin.getLeftBarBottomH1Uppercase().equals("true")) {
            AppUtils.setTextAllCaps(tvActivePriceListTag, true);
            AppUtils.setTextAllCaps(tvActiveWarehouseTag, true);
        }

        if (!xmlSkin.getLeftBarBottomH1Family().isEmpty()) {
            myActivity.canviarFont(tvActivePriceListTag, xmlSkin.getLeftBarBottomH1Family());
            myActivity.canviarFont(tvActiveWarehouseTag, xmlSkin.getLeftBarBottomH1Family());
        } else {
            AppUtils.setFont(tvActivePriceListTag, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
            AppUtils.setFont(tvActiveWarehouseTag, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }

        TextView tvActivePriceList = view.findViewById(R.id.activePriceListTextView);
        TextView tvActiveWarehouse = view.findViewById(R.id.activeWarehouseTextView);

        if (!xmlSkin.getLeftBarBottomH2Color().isEmpty()) {
            myActivity.pintarRgbaText(tvActivePriceList, xmlSkin.getLeftBarBottomH2Color());
            myActivity.pintarRgbaText(tvActiveWarehouse, xmlSkin.getLeftBarBottomH2Color());
        }

        if (!xmlSkin.getLeftBarBottomH2Size().isEmpty()) {
            tvActivePriceList.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH2Size()));
            tvActiveWarehouse.setTextSize(Float.parseFloat(xmlSkin.getLeftBarBottomH2Size()));
        }

        if (xmlSkin.getLeftBarBottomH2Uppercase().equals("true")) {
            AppUtils.setTextAllCaps(tvActivePriceList, true);
            AppUtils.setTextAllCaps(tvActiveWarehouse, true);
        }

        if (!xmlSkin.getLeftBarBottomH2Family().isEmpty()) {
            myActivity.canviarFont(tvActivePriceList, xmlSkin.getLeftBarBottomH2Family());
            myActivity.canviarFont(tvActiveWarehouse, xmlSkin.getLeftBarBottomH2Family());
        } else {
            AppUtils.setFont(tvActivePriceList, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
            AppUtils.setFont(tvActiveWarehouse, "fonts/sf-ui-display-regular-webfont.ttf", myActivity);
        }

        // Three tints are derived from the BottomH2 colour string: the plain colour, a pressed
        // variant and a disabled variant. paintStateListDrawable gets the same drawable four
        // times, with the colours passed in the order pressed, normal, disabled, normal.
        if (!xmlSkin.getLeftBarBottomH2Color().isEmpty()) {
            int tintColor = myActivity.rgbaToColor(xmlSkin.getLeftBarBottomH2Color());
            int tintColorPressed = AppUtils.generatePressedColor(xmlSkin.getLeftBarBottomH2Color());
            int tintColorDisabled = AppUtils.generateDisabledColor(xmlSkin.getLeftBarBottomH2Color());
            myActivity.paintStateListDrawable((ImageButton) view.findViewById(R.id.changeActivePriceListButton),
                    getResources().getDrawable(R.drawable.ic_edit_active_price_list),
                    getResources().getDrawable(R.drawable.ic_edit_active_price_list),
                    getResources().getDrawable(R.drawable.ic_edit_active_price_list),
                    getResources().getDrawable(R.drawable.ic_edit_active_price_list),
                    tintColorPressed, tintColor, tintColorDisabled, tintColor);
        }

        // The warehouse button is tinted with a single colour through paintStateListDrawableAlpha
        // instead of the three-tint state list used for the price list button.
        if (!xmlSkin.getLeftBarBottomH2Color().isEmpty())
            myActivity.paintStateListDrawableAlpha((ImageView) view.findViewById(R.id.changeActiveWarehouseButton),
                    getResources().getDrawable(R.drawable.ic_edit_active_price_list),
                    AppUtils.getColor(xmlSkin.getLeftBarBottomH2Color()));

        // Separator
        View vSeparator = view.findViewById(R.id.separator);
        if (!xmlSkin.getLeftBarBottomSeparatorColor().isEmpty())
            myActivity.pintarRgba(vSeparator, xmlSkin.getLeftBarBottomSeparatorColor());
        // The height string is parsed as an int, so a decimal such as "1.5" throws
        // NumberFormatException. setMinimumHeight takes pixels.
        if (!xmlSkin.getLeftBarBottomSeparatorHeight().isEmpty())
            vSeparator.setMinimumHeight(Integer.parseInt(xmlSkin.getLeftBarBottomSeparatorHeight()));
    }

    /**
     * Shows the name AppUtils reports for the activity; no skin styling happens here.
     */
    private void setUserName (View rootView) {
        String userName = AppUtils.getUserName(myActivity);

        TextView tvUserName = rootView.findViewById(R.id.slidingMenuUserName);
        tvUserName.setText(userName);
    }

    private void setCatalogName (View rootView) {
        String catalogName = AppUtils.getCatalogName(myActivity);

        TextView tvCatalogName = rootView.findViewById(R.id.slidingMenuCatalogName);
        tvCatalogName.setText(catalogName);
    }

    /**
     * The stored image path is resolved to a loadable location by myActivity.getImagePath before
     * it reaches Glide.
     */
    private void setCatalogImage (View rootView) {
        String catalogImagePath = AppUtils.getCatalogImage(myActivity);
        String url = myActivity.getImagePath(catalogImagePath);

        ImageView ivCatalog = rootView.findViewById(R.id.catalogImageView);
        // Glide.with(this) ties the request to this fragment's lifecycle. A failed load shows the
        // bundled default catalog drawable.
        GlideApp.with(this)
                .load(url)
                .error(R.drawable.catalog_default_image)
                .into(ivCatalog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //CUSTOM METHODES
    private void prepareSectionsListData() {
        // Fresh instances on each call, so a recreated view never keeps sections from an earlier
        // pass.
        this.sectionsListData = new ArrayList<>();
        this.subSectionsListData = new HashMap<>();

        // The order of these blocks is the menu order, and each block adds at most one section.
        // For example, a host with only COLLECTIONS_APP and FAVORITES, the alerts resource false
        // and settings hidden gets the list [Catalog 14, Favorites 9].
        if (myActivity.hasModule("HOME_APP") && myActivity.getResources().getBoolean(R.bool.home_implemented)) {
            // Home
            SlidingMenuSection sectionHome = new SlidingMenuSection(1, getResources().getString(R.string.sliding_menu_home));
            sectionsListData.add(sectionHome);
            // Reading back the element at size()-1 gives the object just added, so the map key is
            // that same instance.
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        // Dashboard needs both the module and the resource flag, as Home does above.
        if (myActivity.hasModule("DASHBOARD_APP") && myActivity.getResources().getBoolean(R.bool.sliding_menu_show_dashboard_section)) {
            // Dashboard
            SlidingMenuSection sectionDashboard = new SlidingMenuSection(13, getResources().getString(R.string.sliding_menu_dashboard));
            sectionsListData.add(sectionDashboard);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        if (myActivity.hasModule("COLLECTIONS_APP")) {
            // Catalog
            SlidingMenuSection sectionCatalog = new SlidingMenuSection(14, getResources().getString(R.string.sliding_menu_catalog));
            sectionsListData.add(sectionCatalog);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        // Books needs the module and is left out on handsets.
        if (myActivity.hasModule("BOOKS") && !myActivity.isHandset()) {
            // Books
            SlidingMenuSection sectionBooks = new SlidingMenuSection(15, getResources().getString(R.string.sliding_menu_books));
            sectionsListData.add(sectionBooks);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        if (myActivity.hasModule("PRODUCTS") && myActivity.getResources().getBoolean(R.bool.sliding_menu_show_products_section)) {
            // Products
            SlidingMenuSection sectionProducts = new SlidingMenuSection(2, getResources().getString(R.string.sliding_menu_products));
            sectionsListData.add(sectionProducts);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        // Reads the module through getActivity() rather than the myActivity field.
        if (((MyActivity) getActivity()).hasModule("PORTFOLIO")) {
            // Portfolios
            SlidingMenuSection sectionPortfolios = new SlidingMenuSection(16, getResources().getString(R.string.sliding_menu_portfolios));
            sectionsListData.add(sectionPortfolios);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        // Clients, Orders and Management also depend on PROJECTS_APP being absent; see the helpers
        // below.
        if (showClientsSection()) {
            // Clients
            SlidingMenuSection sectionClients = new SlidingMenuSection(3, getResources().getString(R.string.sliding_menu_clients));
            sectionsListData.add(sectionClients);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        if (showOrdersSection()) {
            // Orders
            SlidingMenuSection sectionOrders = new SlidingMenuSection(4, getResources().getString(R.string.sliding_menu_orders));
            sectionsListData.add(sectionOrders);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        // Management is the only section with a child: a single Tasks entry with id 6. The group
        // id 5 itself has no navigation target in goToSection.
        if (showManagementSection()) {
            // Management
            SlidingMenuSection sectionManagement = new SlidingMenuSection(5, getResources().getString(R.string.sliding_menu_management));
            List<SlidingMenuSection> subSectionTasksList = new ArrayList<>();

            // Management - Tasks
            subSectionTasksList.add(new SlidingMenuSection(6, getResources().getString(R.string.sliding_menu_tasks)));

            sectionsListData.add(sectionManagement);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), subSectionTasksList);
        }

        if (myActivity.hasModule("DOCS")) {
            // Interests
            SlidingMenuSection sectionInterests = new SlidingMenuSection(7, getResources().getString(R.string.sliding_menu_interests));
            sectionsListData.add(sectionInterests);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        // Alerts depends only on a boolean resource, with no module check.
        if (myActivity.getResources().getBoolean(R.bool.sliding_menu_show_alerts_section)) {
            // Alerts
            SlidingMenuSection sectionAlerts = new SlidingMenuSection(8, getResources().getString(R.string.sliding_menu_alerts));
            sectionsListData.add(sectionAlerts);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        if (myActivity.hasModule("FAVORITES")) {
            // Favorites
            SlidingMenuSection sectionFavorites = new SlidingMenuSection(9, getResources().getString(R.string.sliding_menu_favorites));
            sectionsListData.add(sectionFavorites);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }

        // Whether Settings shows is decided by AppUtils.isShowSettingsSection, not by a module
        // name.
        if (AppUtils.isShowSettingsSection(myActivity)) {
            // Settings
            SlidingMenuSection sectionSettings = new SlidingMenuSection(10, getResources().getString(R.string.sliding_menu_settings));
            sectionsListData.add(sectionSettings);
            subSectionsListData.put(sectionsListData.get(sectionsListData.size() - 1), new ArrayList<>());
        }
    }

    /**
     * PROJECTS_APP hides this section even when CLIENTS is present. The same rule applies to
     * orders, management and the active client row.
     */
    private boolean showClientsSection() {
        return myActivity.hasModule("CLIENTS") && !myActivity.hasModule("PROJECTS_APP");
    }

    private boolean showOrdersSection() {
        return myActivity.hasModule("ORDERS") && !myActivity.hasModule("PROJECTS_APP");
    }

    private boolean showManagementSection() {
        return myActivity.hasModule("TASKS") && !myActivity.hasModule("PROJECTS_APP");
    }

    /**
     * Maps a section id to one listener call; these ids must match the ones given in
     * prepareSectionsListData. Ids with no branch, such as 5, do nothing. Dashboard, Products and
     * Clients get an empty string argument, and Portfolios gets 0.
     */
    private void goToSection(SlidingMenuSection section) {
        if (section.getId() == 1)
            listener.goToHome();
        else if (section.getId() == 13)
            listener.goToDashboard("");
        else if (section.getId() == 14)
            listener.goToCatalog();
        else if (section.getId() == 2)
            listener.goToProducts("");
        else if (section.getId() == 15) {
            listener.goToBooks();
        }
        else if (section.getId() == 3)
            listener.goToClients("");
        else if (section.getId() == 4)
            listener.goToOrders();
        else if (section.getId() == 7)
            listener.goToInterests();
        else if (section.getId() == 8)
            listener.goToAlerts();
        else if (section.getId() == 6)
            listener.goToTasks();
        else if (section.getId() == 9)
            listener.goToFavorites();
        else if (section.getId() == 16)
            listener.goToPortfolios(0);
        else if (section.getId() == 10)
            listener.goToSettings();
    }

    /**
     * The first matching instanceof test wins, so the order of the tests decides which section is
     * highlighted for an activity type that matches several. If no type matches, or the matched
     * section was never built, nothing is highlighted.
     */
    private void setActiveSection() {
        // Si la actividad actual es home, se selecionara esta sección
        if (this.myActivity instanceof HomeCpBaseActivity)
            selectSection(1, 0);
        else if (this.myActivity instanceof Dashboard)
            selectSection(13, 0);
        else if (this.myActivity instanceof Outbox)
            selectSection(7, 0);
        else if (this.myActivity instanceof OrdersActivity)
            selectSection(4, 0);
        else if (this.myActivity instanceof Favorites)
            selectSection(9, 0);
        else if (getActivity() instanceof PortfoliosActivity)
            selectSection(16, 0);
        // Si la actividad actual es catalogActivity, se seleccionara esta sección
        else if (this.myActivity instanceof CatalogActivity) {
            // Nested test inside the CatalogActivity branch: a MenuCategories host highlights
            // Catalog (14) and any other CatalogActivity highlights Products (2).
            if (this.myActivity instanceof MenuCategories)
                selectSection(14, 0);
            else
                selectSection(2, 0);
        }
        else if (this.myActivity instanceof BooksActivity)
            selectSection(15, 0);
        // Si la actividad actual es clients activity, se seleccionara esta sección
        else if (this.myActivity instanceof ClientsActivity)
            selectSection(3, 0);
        // Si la actividad actual es taskactivity, se seleccionara esta sección
        else if (this.myActivity instanceof TasksActivity) {
            // A TasksManager host highlights Management (5), expands it and highlights its Tasks
            // child (6). Other TasksActivity hosts highlight only the group and leave it
            // collapsed.
            if (this.myActivity instanceof TasksManager)
                selectSection(5, 6);
            else
                selectSection(5, 0);
        }
        else if (this.myActivity instanceof SettingsActivity)
            selectSection(10, 0);
    }

    // Seleccionar sección y subseccciones activas a partir de sus identificadores
    private void selectSection(int idSection, int idSubSection) {
        // Scans the adapter's groups for the first section with idSection. A missing id, for
        // example Orders under PROJECTS_APP, leaves the selection unchanged.
        for (int i = 0; i < sectionsListAdapter.getGroupCount(); i++) {
            SlidingMenuSection section = (SlidingMenuSection) sectionsListAdapter.getGroup(i);

            if (section.getId() == idSection) {
                sectionsListAdapter.setSelectedIndex(i);

                // 0 means no child to select. Otherwise the group is expanded first so that the
                // selected child is shown.
                if (idSubSection != 0) {
                    sectionsExpandableListView.expandGroup(i);
                    selectSubSection(i, idSubSection);
                }
                break;
            }
        }
    }

    // Activar subsección a partir de su identificador
    private void selectSubSection(int idxSection, int idSubSection) {
        // Bounds come from the adapter, but items are read from subSectionsListData. Both see the
        // same data because the adapter was built from these collections.
        for (int j = 0; j < sectionsListAdapter.getChildrenCount(idxSection); j++) {
            SlidingMenuSection subSection = subSectionsListData.get(sectionsListData.get(idxSection)).get(j);

            if (subSection.getId() == idSubSection) {
                sectionsListAdapter.setSelectedChildIndex(j);
                break;
            }
        }
    }

    // METODES QUE SE LLAMAN DESDE LA ACTIVITAT PRINCIPAL (INTERFICIE)
    // S'utilitza s'adaptador per a la llista de seccions indicant quin es el element actiu
    @Override
    public void refreshSectionsContent() {
        // Redraws the rows so that adapter-side state, such as the selected indices, shows on
        // screen.
        sectionsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateActiveElements() {

        // Called from the host too, so the guard covers times when the view is not there yet or is
        // already gone.
        if (getView() != null) {
            // Si no hay ningún elemento activo se oculta todo el layout de los elements activos
            if (!showActiveClient(this.myActivity.getActiveClient()) && this.myActivity.getActiveOrder() == null && this.myActivity.getCatalogPriceLists().size() <= 1
                    && !this.myActivity.isActiveTask() && this.myActivity.getWarehouses().size() <= 1) {
                // The whole panel is hidden when nothing is worth showing: no visible client, no
                // order, at most one price list, no active task and at most one warehouse. For
                // example, one price list and two warehouses with nothing else active gives a
                // visible panel with only the warehouse row.
                getView().findViewById(R.id.activeElementsLayout).setVisibility(View.GONE);
            } else {
                // Se muestra el layout de los elementos activos
                getView().findViewById(R.id.activeElementsLayout).setVisibility(View.VISIBLE);

                // Mostrar si hay cliente aditvo
                if (showActiveClient(this.myActivity.getActiveClient())) {
                    // Reached only when showActiveClient confirmed a non-null client, so getName()
                    // below has an object to read.
                    getView().findViewById(R.id.activeClientLayout).setVisibility(View.VISIBLE);
                    // Actualizar texto del cliente activo
                    ((TextView) getView().findViewById(R.id.activeClientTextView)).setText(this.myActivity.getActiveClient().getName());
                } else
                    getView().findViewById(R.id.activeClientLayout).setVisibility(View.GONE);

                // Mostrar si hay pedido activo
                if (this.myActivity.getActiveOrder() != null) {
                    // The text is built as the left symbol, then the total formatted by
                    // AppUtils.toStringPrice, then the right symbol. A currency uses whichever
                    // side is non-empty.
                    getView().findViewById(R.id.activeOrderLayout).setVisibility(View.VISIBLE);
                    // Actualizar texto del pedido activo
                    ((TextView) getView().findViewById(R.id.activeOrderTextView)).setText(this.myActivity.getActiveOrder().getSymbolLeft()
                            + AppUtils.toStringPrice(getContext(), this.myActivity.getActiveOrder().getPriceTotal())
                            + this.myActivity.getActiveOrder().getSymbolRight());
                } else
                    getView().findViewById(R.id.activeOrderLayout).setVisibility(View.GONE);

                // Mostrar si hay tarifa activa
                if (this.myActivity.getCatalogPriceLists().size() > 1) {
                    // A price list row is shown only when there is a choice, meaning more than one
                    // list.
                    getView().findViewById(R.id.activePriceListLayout).setVisibility(View.VISIBLE);

                    // Shows the name of the first list flagged as selected. If none is flagged,
                    // the text keeps whatever it showed before.
                    for (PriceList pL : this.myActivity.getCatalogPriceLists()) {
                        // Actualizar nombre de la tarifa activoa
                        if (pL.isSelected()) {
                            ((TextView) getView().findViewById(R.id.activePriceListTextView)).setText(pL.getName());
                            break;
                        }
                    }
                } else
                    getView().findViewById(R.id.activePriceListLayout).setVisibility(View.GONE);

                // Mostrar si hay trabajo activa
                if (this.myActivity.isActiveTask()) {
                    // When isActiveTask is true, getActiveTask() is read for the name.
                    getView().findViewById(R.id.activeTaskLayout).setVisibility(View.VISIBLE);
                    // Actualizar texto de la tarea activa
                    ((TextView) getView().findViewById(R.id.activeTaskTextView)).setText(this.myActivity.getActiveTask().getName());
                } else
                    getView().findViewById(R.id.activeTaskLayout).setVisibility(View.GONE);

                // Mostrar si hay almacén activa
                if (this.myActivity.getWarehouses().size() > 1) {
                    // Ocultar boton edicion si hay pedido active
                    getView().findViewById(R.id.changeActiveWarehouseButton).setVisibility(this.myActivity.getActiveOrder() == null ? View.VISIBLE : View.GONE);

                    // The row appears whenever more than one warehouse exists. While an order is
                    // active only the edit button is hidden, which matches the price list guard in
                    // changeActivePriceListEvent.
                    getView().findViewById(R.id.activeWarehouseLayout).setVisibility(View.VISIBLE);
                    // Actualizar texto del almacén activo
                    ((TextView) getView().findViewById(R.id.activeWarehouseTextView)).setText(this.myActivity.getActiveWarehouse().getName());
                } else
                    getView().findViewById(R.id.activeWarehouseLayout).setVisibility(View.GONE);
            }

            // Runs whether the panel was shown or hidden, as long as the view exists.
            refreshSectionsContent();
        }
    }

    /**
     * A non-null client counts only when PROJECTS_APP is absent.
     */
    private boolean showActiveClient(ClientObject client) {
        return client != null && !this.myActivity.hasModule("PROJECTS_APP");
    }

    /**
     * The price list can only be changed with no active order; otherwise an information popup
     * opens instead of the dialog. Unlike the warehouse event, null is passed as the current item.
     */
    private void changeActivePriceListEvent() {
        if (this.myActivity.getActiveOrder() == null) {
            this.selectionListFragment = SelectionListFragment.newInstance(xmlSkin, null, SelectionListFragment.TYPE_CATALOG_PRICE_LISTS,
                    -1, false, true, true);
            this.selectionListFragment.show(SlidingMenuFragment.this.getChildFragmentManager(), "selectionListFragment"); // Mostrar fragmento de selección de tarifas
        } else {
            // Mensaje de informacion
            Dialog dialog = AppUtils.buildPopupDialog(getContext(), getString(R.string.change_price_list_deactivate_order_title),
                    getString(R.string.change_price_list_deactivate_order_message), getString(R.string.accept), "", R.drawable.ic_popup_info, true, true, false, false);

            // The popup's single button only dismisses it; the active order is left in place.
            Button butOK = dialog.findViewById(R.id.but_ok);

            butOK.setOnClickListener(view -> {
                dialog.dismiss();
            });

            dialog.show();
        }
    }
    // Cambiar tarifa activa de la lista de tarifas
    private void changeActivePriceList(PriceList newActivePriceList) {
        // Choosing the list that is already active, or any list while an order is active, does
        // nothing. In both cases the dialog stays open.
        if (listener.getActivePriceList().getPriceListId() != newActivePriceList.getPriceListId() &&
                this.myActivity.getActiveOrder() == null) {
            // The host applies the change; this fragment does not update its panel here.
            listener.activatePriceList(newActivePriceList);

            // Cerrar dialog
            if (this.selectionListFragment != null && this.selectionListFragment.isVisible())
                this.selectionListFragment.dismiss();
        }
    }

    private void changeActiveWarehouse(Warehouse newActiverwarehouse) {
        // Choosing the current warehouse does nothing and leaves the dialog open. No order check
        // is made here because the edit button is already hidden while an order is active.
        if (listener.getActiveWarehouse().getCpObjectId() != newActiverwarehouse.getCpObjectId()) {
            listener.activateWarehouse(newActiverwarehouse);

            // Cerrar dialog
            if (this.selectionListFragment != null && this.selectionListFragment.isVisible())
                this.selectionListFragment.dismiss();
        }
    }

    /**
     * Passes the active warehouse as the dialog's current item and replaces any earlier dialog
     * reference.
     */
    private void changeActiveWarehouseEvent () {
        this.selectionListFragment = SelectionListFragment.newInstance(xmlSkin, this.myActivity.getActiveWarehouse(), SelectionListFragment.TYPE_WAREHOUSE,
                -1, false, true, true);
        // Shown through the child fragment manager under the same tag the price list dialog uses.
        this.selectionListFragment.show(SlidingMenuFragment.this.getChildFragmentManager(), "selectionListFragment"); // Mostrar fragmento de selección de almacenes
    }

    //SelectionListFragment callbacks
    @Override
    public void selectionListFragmentCreated() {}

    /**
     * No object creation is offered from this menu, so the callback is empty, as is
     * selectionListFragmentCreated above.
     */
    @Override
    public void newObject() {}

    @Override
    public void selectObject(Object currentItem) {
        // Dispatches on the runtime type of the pick; any type other than PriceList or Warehouse
        // is ignored.
        if (currentItem instanceof PriceList)
            changeActivePriceList((PriceList) currentItem);
        else if (currentItem instanceof Warehouse)
            changeActiveWarehouse((Warehouse) currentItem);
    }

    /**
     * Dismisses only a dialog that is still showing; a null or hidden reference needs nothing.
     */
    @Override
    public void cancelButton() {
        // Cerrar dialog
        if (this.selectionListFragment != null && this.selectionListFragment.isVisible())
            this.selectionListFragment.dismiss();
    }

    /**
     * 11 and 34 are the list types passed to SelectionListFragment.newInstance in the two change
     * events. Any other type gets an empty list. Copying into a new ArrayList is what lets a
     * List<PriceList> or List<Warehouse> be returned as List<BrasaRexObject>.
     */
    @Override
    public List<BrasaRexObject> getListElements(int listType) {
        // 11: price lists, 34: warehouses
        if (listType == SelectionListFragment.TYPE_CATALOG_PRICE_LISTS) {
            // Items come from the listener, while updateActiveElements reads counts from
            // myActivity.
            List<PriceList> catalogPriceLists = listener.getCatalogPriceLists();

            return new ArrayList<>(catalogPriceLists);
        } else if (listType == SelectionListFragment.TYPE_WAREHOUSE) {
            List<Warehouse> warehouses = listener.getWarehouses();

            return new ArrayList<>(warehouses);
        } else
            return new ArrayList<>();
    }

    //Interfaz de comunicación con las actividades -----------------------------------------
    public interface SlidingMenuFragmentListener {
        void goToHome();

        /**
         * Called with an empty string from goToSection.
         */
        void goToDashboard(String urlString);

        void goToInterests();

        void goToProducts(String filterString);

        void goToCatalog();

        void goToBooks();

        void goToClients(String filterString);

        void goToOrders();

        void goToAlerts();

        void goToTasks();

        void goToFavorites();

        void goToSettings();

        /**
         * Called with 0 from goToSection.
         */
        void goToPortfolios(int idSelection);

        /**
         * Called from the active order row's close button.
         */
        void deactivateActiveOrder();

        void deactivateActiveTask();

        void goToClientDetail();

        void unSelectClient();

        void goToTask();

        void activatePriceList(PriceList priceList);

        void activateWarehouse(Warehouse warehouse);

        /**
         * Read by changeActivePriceList to compare ids before activating a new list.
         */
        PriceList getActivePriceList();

        /**
         * Read by changeActiveWarehouse to compare ids before activating a new warehouse.
         */
        Warehouse getActiveWarehouse();

        /**
         * Supplies the price list items for the selection dialog through getListElements.
         */
        List<PriceList> getCatalogPriceLists();

        /**
         * Supplies the warehouse items for the selection dialog through getListElements.
         */
        List<Warehouse> getWarehouses();
    }
}
