/*
 * Shows the details of one selected client: name, codes, phones, email, web, points or campaigns,
 * payment data, the main address on a map and the main contact, plus optional action buttons.
 * newInstance stores the inputs, onCreate reads them back, and onCreateView builds and styles the
 * view. onActivityCreated, or a later updateClient, fills the data through setSelectedClient.
 * Field visibility and labels come from ClientConfigurations, read from shared preferences and
 * resolved per client type value; rows left with no visible cells are then collapsed and their
 * cell weights adjusted. User actions are not handled here but forwarded to a
 * ClientInfoFragmentListener, which is the parent fragment when nested and otherwise the hosting
 * activity.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BankData;
import com.brasarex.library.model.Campaign;
import com.brasarex.library.model.ClientConfigurations;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.model.ClientType;
import com.brasarex.library.model.ClientTypeValue;
import com.brasarex.library.model.Configurations;
import com.brasarex.library.model.Contact;
import com.brasarex.library.model.FieldConfiguration;
import com.brasarex.library.model.Route;
import com.brasarex.library.model.UserGroup;
import com.brasarex.library.parsersXML.XMLSkin;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GlideApp;
import com.brasarex.library.utils.LogCp;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Also receives the Google map through OnMapReadyCallback. The map is requested only when the
 * displayed client has a main address.
 */
public class ClientInfoFragment extends Fragment implements OnMapReadyCallback {

    private static final String LOG_TAG = "ClientInfoFragment";
    /**
     * Argument bundle keys: newInstance writes them and onCreate reads the same keys back.
     */
    private static final String INTENT_EXTRA_EDIT_BUTTON_TEXT = "editButtonText";
    public static final String INTENT_EXTRA_SHOW_SELECT_BUTTON = "showSelectButton";
    public static final String INTENT_EXTRA_SHOW_EDIT_BUTTON = "showEditButton";
    public static final String INTENT_EXTRA_SHOW_NEW_BUTTON = "showNewButton";
    private static final String INTENT_EXTRA_SHOW_NEW_NOTE_BUTTON = "showNewNoteButton";
    public static final String INTENT_EXTRA_SHOW_ACTION_BUTTONS = "showActionButtons";

    /**
     * Receiver of every user action. onAttach sets it, and onAttach throws rather than leave it
     * unset.
     */
    private ClientInfoFragmentListener listener;
    private Context context;
    private MyActivity myActivity;
    /**
     * Root view kept across onCreateView calls. It is detached from any old parent before a new
     * inflation replaces it.
     */
    private View view;
    /**
     * May be null, in which case the empty-state overlay is shown instead of any details.
     */
    private ClientObject selectedClient;
    private RelativeLayout clientInfoEmpty;
    private boolean showSelectButton;
    private boolean showEditButton;
    private boolean showNewButton;
    private boolean showNewNoteButton;
    private boolean showActionButtons;
    private GoogleMap map;
    private ClientConfigurations clientConfigurations;
    /**
     * Set to "hiddenView" in onCreate and passed as the configuration type when client types are
     * filtered and hidden fields are checked.
     */
    private String clientConfigurationType;
    /**
     * Selected client type value id of the current client, or 0 with no client. Used to pick the
     * per-type variant of each field configuration.
     */
    private int clientTypeType;
    private XMLSkin xmlSkin;
    /**
     * Button colors computed in setXmlSkinStyles and read by setButtonStyles, so they must be set
     * before that call.
     */
    private int profileColor, pressedColor, disabledColor;
    private String editButtonText;

    /**
     * Puts every input into the argument bundle so the framework can recreate the fragment with
     * the same inputs. The client is stored only when non-null; without it, onCreate logs a
     * warning and the fragment opens on its empty state. editButtonText is stored as given, null
     * included, and becomes the Select button's label.
     */
    public static ClientInfoFragment newInstance(XMLSkin xmlSkin, ClientObject client, boolean showSelectButton, boolean showEditButton, boolean showNewButton, boolean showNewNoteButton, boolean showActionButtons, String editButtonText) {
        ClientInfoFragment f = new ClientInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("xmlSkin", xmlSkin);
        if (client != null) {
            args.putSerializable("client", client);
        }
        args.putBoolean(INTENT_EXTRA_SHOW_SELECT_BUTTON, showSelectButton);
        args.putBoolean(INTENT_EXTRA_SHOW_EDIT_BUTTON, showEditButton);
        args.putBoolean(INTENT_EXTRA_SHOW_NEW_BUTTON, showNewButton);
        args.putBoolean(INTENT_EXTRA_SHOW_NEW_NOTE_BUTTON, showNewNoteButton);
        args.putBoolean(INTENT_EXTRA_SHOW_ACTION_BUTTONS, showActionButtons);
        args.putString(INTENT_EXTRA_EDIT_BUTTON_TEXT, editButtonText);
        f.setArguments(args);
        return f;
    }

    /**
     * Callbacks through which the fragment hands every action back to its host. The fragment
     * itself never edits, selects, creates or changes clients.
     */
    public interface ClientInfoFragmentListener {
        void requestLivePriceList(ClientObject client);

        void changeClient(ClientObject client);

        void selectClient(ClientObject client);

        boolean shouldRequestLivePriceList(ClientObject client);

        void editClient(ClientObject client);

        void newClient();

        void changeClientStatus(ClientObject client);

        void showNewNote();

        void mainContactHeaderEvent(Contact contact);

        void mainAddressHeaderEvent(Address address);
    }

    /**
     * Caches the context, which must be a MyActivity or the cast throws ClassCastException. It
     * then resolves the listener: a parent fragment takes precedence over the activity, and
     * whichever is chosen must implement ClientInfoFragmentListener, otherwise a
     * ClassCastException names the class. clientTypeType is reset to 0 here and derived again when
     * onCreate selects the client.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.myActivity = ((MyActivity) context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ClientInfoFragmentListener) {
                listener = (ClientInfoFragmentListener) getParentFragment();
            } else {
                throw new ClassCastException(getParentFragment().getClass().toString() + " must implement " + ClientInfoFragmentListener.class.toString());
            }
        } else {
            if (context instanceof ClientInfoFragmentListener) {
                listener = (ClientInfoFragmentListener) context;
            } else {
                throw new ClassCastException(context.getClass().toString() + " must implement " + ClientInfoFragmentListener.class.toString());
            }
        }
        this.clientTypeType = 0;
    }

    /**
     * Restores the arguments and the client field configuration. With no arguments, every flag
     * stays false, xmlSkin stays null and only an error is logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            this.xmlSkin = (XMLSkin) args.getSerializable("xmlSkin");
            // A client passed as an argument goes through selectClient so its type value id is
            // derived in the same step. It is shown later, in onActivityCreated, once the view
            // exists.
            if (args.containsKey("client"))
                this.selectClient((ClientObject) args.getSerializable("client"));
            else
                LogCp.w(LOG_TAG, "No selected client");
            this.showSelectButton = args.getBoolean(INTENT_EXTRA_SHOW_SELECT_BUTTON);
            this.showEditButton = args.getBoolean(INTENT_EXTRA_SHOW_EDIT_BUTTON);
            this.showNewButton = args.getBoolean(INTENT_EXTRA_SHOW_NEW_BUTTON);
            this.showActionButtons = args.getBoolean(INTENT_EXTRA_SHOW_ACTION_BUTTONS);
            this.showNewNoteButton = args.getBoolean(INTENT_EXTRA_SHOW_NEW_NOTE_BUTTON);
            this.editButtonText = args.getString(INTENT_EXTRA_EDIT_BUTTON_TEXT);
        } else {
            LogCp.e(LOG_TAG, "Entering Client Info Fragment without arguments!");
        }

        // The client field configuration comes from the private "settings" preferences.
        // A missing entry parses as the empty JSON object "{}".
        Configurations configurations = Configurations.parseConfigurations(myActivity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("settings_configurations", "{}"));
        this.clientConfigurationType = "hiddenView";
        // Read once here and used for every field lookup afterwards; later changes to the
        // preferences are not picked up by this instance.
        this.clientConfigurations = configurations.getClientConfigurations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onCreateView can return the same View more than once. A view still attached to an old
        // container cannot be added to another one, so it is detached first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // An InflateException is swallowed, so view keeps the value it had before this call.
        try {
            view = inflater.inflate(R.layout.client_info_fragment, container, false);
        } catch (InflateException ignored) {
        }

        clientInfoEmpty = view.findViewById(R.id.clientInfoEmpty);

        // With action buttons off, the whole actionButtons container is hidden, so the individual
        // show flags matter only when it is on.
        if (showActionButtons) {
            view.findViewById(R.id.clientInfoSelect).setVisibility(showSelectButton ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.clientInfoEdit).setVisibility(showEditButton ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.clientInfoNew).setVisibility(showNewButton ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.clientInfoNewNote).setVisibility(showNewNoteButton ? View.VISIBLE : View.GONE);

        } else {
            view.findViewById(R.id.actionButtons).setVisibility(View.GONE);
        }
        ((Button) view.findViewById(R.id.clientInfoSelect)).setText(editButtonText);
        view.findViewById(R.id.clientInfoSelect).setOnClickListener(v -> {
            // While a portfolio session is open, every Select action is blocked and the deactivate
            // popup is shown instead.
            if (myActivity.isPortfolioSessionOpen()) {
                myActivity.showDeactivatePortfolioPopup();
            } else {
                Button btnSelect = (Button) v;
                // Text equal to live_price_list_button requests a live price list. Text equal to
                // change switches client, unless live price lists come from configuration, in
                // which case a toast explains why. Text equal to select or selected re-selects the
                // client, and any other text does nothing.
                if (btnSelect.getText().toString().equals(getString(R.string.live_price_list_button))) {
                    listener.requestLivePriceList(selectedClient);
                } else if (btnSelect.getText().toString().equals(getString(R.string.change))) {
                    if (myActivity.getLivePriceListsFromConfig()) {
                        Toast.makeText(context, getString(R.string.order_disabled_change_client_message), Toast.LENGTH_LONG).show();
                    } else {
                        listener.changeClient(selectedClient);
                    }
                } else if (btnSelect.getText().toString().equals(getString(R.string.select)) || btnSelect.getText().toString().equals(getString(R.string.selected))) {
                    listener.selectClient(selectedClient);
                }
            }
        });
        view.findViewById(R.id.clientInfoEdit).setOnClickListener(v -> {
            // Edit goes ahead when the comment is editable, or when canBeEdited passes. Its second
            // argument is true exactly when the comment is not editable.
            if (ClientObject.canBeEdited(context, !ClientObject.commentCanBeEdited(context)) || ClientObject.commentCanBeEdited(context)) {
                listener.editClient(selectedClient);
            }
        });
        view.findViewById(R.id.clientInfoNew).setOnClickListener(v -> {
            // newClient fires only when canBeCreated, given the activity and true, returns true.
            if (ClientObject.canBeCreated(getActivity(), true)) {
                listener.newClient();
            }
        });
        view.findViewById(R.id.clientInfoStatus).setOnClickListener(v -> listener.changeClientStatus(selectedClient));
        view.findViewById(R.id.clientInfoNewNote).setOnClickListener(v -> listener.showNewNote());
        // Reads selectedClient at click time, so a client later set through updateClient is picked
        // up without rewiring this listener.
        view.findViewById(R.id.mainContactHeaderLayout).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Main Contact Header clicked!");
            listener.mainContactHeaderEvent(selectedClient.getMainContact());
        });
        view.findViewById(R.id.mainAddressMapInfoLayout).setOnClickListener(v -> {
            LogCp.d(LOG_TAG, "Main Address Header clicked!");
            listener.mainAddressHeaderEvent(selectedClient.getMainAddress());
        });

        // The points row shows only with the POINTS module enabled and the show_client_points_view
        // resource true. setSelectedClient can later change its visibility when the CAMPAIGN
        // module is active.
        view.findViewById(R.id.clientInfoPointsLayout).setVisibility(myActivity.hasModule("POINTS") && myActivity.getResources().getBoolean(R.bool.show_client_points_view) ? View.VISIBLE : View.GONE);
        // Runs after the button visibility and listeners are set. It computes the colors first and
        // then paints the button backgrounds with them.
        setXmlSkinStyles(view);

        return view;
    }

    /**
     * Fills the view with the client from the arguments once the activity exists, or shows the
     * empty overlay when none was given.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (selectedClient != null) {
            setSelectedClient(this.view, selectedClient);
            clientInfoEmpty.setVisibility(View.GONE);
        } else {
            clientInfoEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the client and its type value id together; a null client resets the id to 0. Both
     * client paths, onCreate and updateClient, go through here, so field configuration lookups
     * match the displayed client.
     */
    private void selectClient(ClientObject selectedClient) {
        this.selectedClient = selectedClient;
        this.clientTypeType = selectedClient != null ? selectedClient.getSelectedClientTypeTypeValueId() : 0;
    }

    /**
     * Writes every field of the given client into the view after setViewsVisibilityClient has
     * applied the configured visibility. Most null or empty text values show "-", while the code
     * shows an empty string. Email and web click handlers are replaced or cleared each time, since
     * this runs again for every updateClient.
     */
    private void setSelectedClient(View view, ClientObject client) {
        setViewsVisibilityClient(view);
        // The status view's selected state mirrors whether the client is active.
        view.findViewById(R.id.clientInfoStatus).setSelected(client.isActive());
        ((TextView) view.findViewById(R.id.clientInfoName)).setText(client.getName());
        ((TextView) view.findViewById(R.id.clientInfoSocial)).setText(client.getBusinessName());
        // The grid is hidden when no type survives the "hiddenView" filter.
        // clientConfigurationType holds the same value, so this check matches the list iterated
        // below.
        view.findViewById(R.id.clientInfoTypeLayout).setVisibility(client.getClientTypesNotHidden("hiddenView").isEmpty() ? View.GONE : View.VISIBLE);
        ((GridLayout) view.findViewById(R.id.clientInfoTypeLayout)).removeAllViews();
        for (ClientType clientType : client.getClientTypesNotHidden(clientConfigurationType)) {
            ((GridLayout) view.findViewById(R.id.clientInfoTypeLayout)).addView(addClientType(clientType));
        }
        // An odd number of types is padded with one empty ClientType so the grid ends on a full
        // pair. For example, three types give four cells, the last with a blank name and value.
        if (client.getClientTypesNotHidden(clientConfigurationType).size() % 2 != 0) {
            ((GridLayout) view.findViewById(R.id.clientInfoTypeLayout)).addView(addClientType(new ClientType()));
        }
        // Hides the separators of the last two cells, which are the final pair after padding. With
        // zero types the grid has no children and nothing is hidden.
        if (((GridLayout) view.findViewById(R.id.clientInfoTypeLayout)).getChildCount() > 1) {
            ((GridLayout) view.findViewById(R.id.clientInfoTypeLayout)).getChildAt(((GridLayout) view.findViewById(R.id.clientInfoTypeLayout)).getChildCount() - 2).findViewById(R.id.clientTypeSeparator).setVisibility(View.GONE);
            ((GridLayout) view.findViewById(R.id.clientInfoTypeLayout)).getChildAt(((GridLayout) view.findViewById(R.id.clientInfoTypeLayout)).getChildCount() - 1).findViewById(R.id.clientTypeSeparator).setVisibility(View.GONE);
        }
        myActivity.setTextViewStyles((ViewGroup) view.findViewById(R.id.clientInfoTypeLayout), this.getResources().getColor(R.color.client_main_color));
        // Indirect clients also show their parent as distributor. Direct clients get only the
        // relation text, and the distributor layout is hidden below.
        if (client.isIndirect()) {
            ((TextView) view.findViewById(R.id.clientInfoRelation)).setText(context.getResources().getString(R.string.indirect));
            ((TextView) view.findViewById(R.id.clientInfoDistributor)).setText(client.getParent());
        } else {
            ((TextView) view.findViewById(R.id.clientInfoRelation)).setText(context.getResources().getString(R.string.direct));
        }
        try {
            // Visible relation and distributor cells get weight 1 for indirect clients and 0.333
            // for direct ones. changeWeight acts only when some but not all cells are visible, and
            // its cast failures are caught and printed.
            if (client.isIndirect()) {
                changeWeight(view.findViewById(R.id.clientInfoRelationDistributorLayout), 1f);
                view.findViewById(R.id.clientInfoDistributorLayout).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.clientInfoDistributorLayout).setVisibility(View.GONE);
                changeWeight(view.findViewById(R.id.clientInfoRelationDistributorLayout), 0.333f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView clientInfoTelf = view.findViewById(R.id.clientInfoTelf);
        if (client.getTlf() != null && !client.getTlf().isEmpty()) {
            clientInfoTelf.setText(client.getTlf());
        } else {
            clientInfoTelf.setText("-");
        }
        TextView clientInfoFax = view.findViewById(R.id.clientInfoFax);
        if (client.getTlf2() != null && !client.getTlf2().isEmpty()) {
            clientInfoFax.setText(client.getTlf2());
        } else {
            clientInfoFax.setText("-");
        }
        // Orientation is reset to horizontal on every fill, then switched to vertical when
        // campaign rows replace the points children.
        LinearLayout pointsLayout = view.findViewById(R.id.clientInfoPointsLayout);
        pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With the CAMPAIGN module, the points row becomes one row per campaign and hides itself
        // when the client has none. Otherwise the single points value is formatted through
        // AppUtils.toStringNumber.
        if (((MyActivity) context).hasModule("CAMPAIGN")) {
            pointsLayout.removeAllViews();
            pointsLayout.setOrientation(LinearLayout.VERTICAL);
            pointsLayout.setVisibility(!client.getCampaigns().isEmpty() ? View.VISIBLE : View.GONE);
            for (Campaign campaign : client.getCampaigns()) {
                pointsLayout.addView(addCampaignLayout(campaign));
            }
        } else {
            ((TextView) view.findViewById(R.id.clientInfoPoints)).setText(AppUtils.toStringNumber(myActivity, client.getPoints()));
        }
        TextView clientInfoEmail = view.findViewById(R.id.clientInfoEmail);
        if (client.getEmail() != null && !client.getEmail().isEmpty()) {
            clientInfoEmail.setText(client.getEmail());
            // A tap opens a chooser for a plain-text ACTION_SEND intent whose EXTRA_EMAIL array
            // holds the client's address.
            view.findViewById(R.id.clientInfoEmailLayout).setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{client.getEmail()});
                getContext().startActivity(Intent.createChooser(i, getContext().getResources().getString(R.string.client_info_send_email)));
            });
        } else {
            clientInfoEmail.setText("-");
            // Clearing the listener keeps the handler of an earlier client that had an email from
            // firing for this one.
            view.findViewById(R.id.clientInfoEmailLayout).setOnClickListener(null);
        }
        view.findViewById(R.id.clientInfoHasReserve).setVisibility(client.hasReservation() ? View.VISIBLE : View.GONE);
        TextView clientInfoCode = view.findViewById(R.id.clientInfoCode);
        if (client.getCode() != null && !client.getCode().isEmpty()) {
            // The code follows the business name, so a separator is prefixed when a business name
            // exists. For example, code 42 gives " - 42" after a business name and "42" without
            // one.
            if (!client.getBusinessName().isEmpty()) {
                clientInfoCode.setText(" - " + client.getCode());
            } else {
                clientInfoCode.setText(client.getCode());
            }
        } else {
            clientInfoCode.setText("");
        }
        TextView clientInfoAlias = view.findViewById(R.id.clientInfoAlias);
        if (client.getAlias() != null && !client.getAlias().isEmpty()) {
            clientInfoAlias.setText(client.getAlias());
        } else {
            clientInfoAlias.setText("-");
        }
        TextView clientInfoCif = view.findViewById(R.id.clientInfoCif);
        if (client.getCif() != null && !client.getCif().isEmpty()) {
            clientInfoCif.setText(client.getCif());
        } else {
            clientInfoCif.setText("-");
        }
        TextView clientInfoLanguage = view.findViewById(R.id.clientInfoLanguage);
        if (client.getLanguage() != null && !client.getLanguage().isEmpty()) {
            clientInfoLanguage.setText(client.getLanguage());
        } else {
            clientInfoLanguage.setText("-");
        }
        TextView clientInfoScore = view.findViewById(R.id.clientInfoScore);
        // -1 means the client has no score and is shown as "-"; any other value, 0 included, is
        // shown as a number.
        if (client.getScore() != -1) {
            clientInfoScore.setText(String.valueOf(client.getScore()));
        } else {
            clientInfoScore.setText("-");
        }
        TextView clientInfoPaymentMethod = view.findViewById(R.id.clientInfoPaymentMethod);
        // The payment method and price list objects are read directly; only an empty name falls
        // back to "-".
        if (!client.getPaymentMethod().getName().isEmpty()) {
            clientInfoPaymentMethod.setText(client.getPaymentMethod().getName());
        } else {
            clientInfoPaymentMethod.setText("-");
        }
        TextView clientInfoPriceList = view.findViewById(R.id.clientInfoPriceList);
        if (!client.getPriceList().getName().isEmpty()) {
            clientInfoPriceList.setText(client.getPriceList().getName());
        } else {
            clientInfoPriceList.setText("-");
        }
        TextView clientInfoGroups = view.findViewById(R.id.clientInfoGroups);
        // When several groups are selected, the last one in list order is shown. When none is
        // selected, the text keeps the value it had before.
        if (!client.getGroups().isEmpty()) {
            for (UserGroup group : client.getGroups()) {
                if (group.isSelected()) {
                    clientInfoGroups.setText(group.getName());
                }
            }
        } else {
            clientInfoGroups.setText("-");
        }

        // A main address shows its section and starts an async map request; onMapReady centres the
        // map later.
        if (client.getMainAddress() != null) {
            view.findViewById(R.id.clientInfoMainAddressLayout).setVisibility(View.VISIBLE);
            Address clientAddress = client.getMainAddress();

            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
            // This fragment is the callback. The map fragment is looked up in the child fragment
            // manager under R.id.mapView.
            mapFragment.getMapAsync(this);

            TextView mapAddressText = view.findViewById(R.id.mapAddressText);
            mapAddressText.setText(clientAddress.getAddress());
            TextView mapAddressInfoText = view.findViewById(R.id.mapAddressInfoText);
            // Postal code and city are joined with a middle dot.
            mapAddressInfoText.setText(clientAddress.getCp() + " \u00b7 " + clientAddress.getCity());

            StringBuilder routesBuilder = new StringBuilder();
            // Route names are joined with ", " and the last one ends with ".". For example, routes
            // A and B give "A, B.", and an empty route list gives empty text.
            for (int i = 0; i < clientAddress.getRoutes().size(); i++) {
                final Route route = clientAddress.getRoutes().get(i);
                routesBuilder.append(route.getName());
                if (i != clientAddress.getRoutes().size() - 1) {
                    routesBuilder.append(", ");
                } else {
                    routesBuilder.append(".");
                }
            }
            TextView mapAddressRouteInfoText = view.findViewById(R.id.mapAddressRouteText);
            mapAddressRouteInfoText.setText(routesBuilder);
            TextView mapAddressZoneText = view.findViewById(R.id.mapAddressZoneText);
            mapAddressZoneText.setText(clientAddress.getAddressZone().getName());

        } else {
            // Without a main address, the address section is hidden and route and zone show "-".
            view.findViewById(R.id.clientInfoMainAddressLayout).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.mapAddressRouteText)).setText("-");
            ((TextView)view.findViewById(R.id.mapAddressZoneText)).setText("-");
        }
        // The route and zone rows depend only on the enabled modules, whether or not the client
        // has an address.
        view.findViewById(R.id.mapAddressRouteLayout).setVisibility(myActivity.hasModule("ROUTES") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.mapAddressZoneLayout).setVisibility(myActivity.hasModule("DELIVERY_SCHEDULE") ? View.VISIBLE : View.GONE);


        TextView clientInfoWeb = view.findViewById(R.id.clientInfoWeb);
        if (client.getHtml() != null && !client.getHtml().isEmpty()) {
            clientInfoWeb.setText(client.getHtml());
            view.findViewById(R.id.clientInfoWebLayout).setOnClickListener(v -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                String url = client.getHtml();
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "http://" + url;
                }
                browserIntent.setData(Uri.parse(url));
                getContext().startActivity(browserIntent);
            });
        } else {
            clientInfoWeb.setText("-");
            view.findViewById(R.id.clientInfoWebLayout).setOnClickListener(null);
        }
        TextView clientInfoComment = view.findViewById(R.id.clientInfoComment);
        if (client.getComments() != null && !client.getComments().isEmpty()) {
            clientInfoComment.setText(client.getComments());
        } else {
            clientInfoComment.setText("-");
        }
        TextView clientInfoTelf2 = view.findViewById(R.id.clientInfoTelf2);
        if (client.getTlf2() != null && !client.getTlf2().isEmpty()) {
            clientInfoTelf2.setText(client.getTlf2());
        } else {
            clientInfoTelf2.setText("-");
        }
        TextView clientInfoDiscount = view.findViewById(R.id.clientInfoDiscount);
        if (client.getDiscountPercent() != null && !client.getDiscountPercent().isEmpty()) {
            clientInfoDiscount.setText(client.getDiscountPercent() + "%");
        } else {
            clientInfoDiscount.setText("-");
        }
        TextView clientInfoBankData = view.findViewById(R.id.clientInfoBankData);
        // Each non-empty IBAN is written followed by the system line separator, so two IBANs give
        // two lines plus a trailing separator. If every IBAN is empty, the field falls back to
        // "-".
        if (client.getBankData() != null && !client.getBankData().isEmpty()) {
            StringBuilder iban = new StringBuilder();
            for (BankData bankData : client.getBankData()) {
                if (!bankData.getIban().isEmpty()) {
                    iban.append(bankData.getIban());
                    iban.append(System.getProperty("line.separator"));
                }
            }
            if (iban.toString().isEmpty()) {
                iban.append("-");
            }
            clientInfoBankData.setText(iban.toString());
        } else {
            clientInfoBankData.setText("-");
        }

        // A custom photo is loaded circle-cropped. Otherwise a text circle shows the uppercased
        // first letter of the name, or "-" for an empty name.
        if (client.hasCustomPhoto()) {
            view.findViewById(R.id.clientInfoImage).setVisibility(View.VISIBLE);
            view.findViewById(R.id.clientInfoCircleText).setVisibility(View.GONE);
            setCirclePhoto(view.findViewById(R.id.clientInfoImage), client.getPhoto());
        } else {
            view.findViewById(R.id.clientInfoImage).setVisibility(View.GONE);
            view.findViewById(R.id.clientInfoCircleText).setVisibility(View.VISIBLE);
            if (!client.getName().isEmpty()) {
                ((TextView) view.findViewById(R.id.clientInfoCircleText)).setText(client.getName().substring(0, 1).toUpperCase());
            } else {
                ((TextView) view.findViewById(R.id.clientInfoCircleText)).setText("-");
            }
        }

        // The main contact section needs both a contact and the client_main_contact_code field not
        // hidden for this configuration type and client type value. The final false is passed to
        // isFieldHidden as given.
        if (client.getMainContact() != null && !clientConfigurations.isFieldHidden(getString(R.string.client_main_contact_code), clientConfigurationType, clientTypeType, false)) {
            view.findViewById(R.id.clientInfoMainContactLayout).setVisibility(View.VISIBLE);

            Contact clientMainContact = client.getMainContact();
            TextView clientInfoMainContact = view.findViewById(R.id.clientInfoContactName);
            // Name and surname are joined with a space when both exist, and either one is shown
            // alone when only it exists. With neither, the text is left untouched.
            if (clientMainContact.getName() != null) {
                clientInfoMainContact.setText(clientMainContact.getName());
                if (clientMainContact.getSurname() != null) {
                    clientInfoMainContact.setText(clientMainContact.getName() + " " + clientMainContact.getSurname());
                }
            } else {
                if (clientMainContact.getSurname() != null) {
                    clientInfoMainContact.setText(clientMainContact.getSurname());
                }
            }
            TextView clientInfoContactRole = view.findViewById(R.id.clientInfoContactRole);
            // Role and phone are set only when present, so a missing value leaves whatever the
            // view held before.
            if (clientMainContact.getContactRole().getName() != null) {
                clientInfoContactRole.setText(clientMainContact.getContactRole().getName());
            }
            TextView clientInfoContactEmail = view.findViewById(R.id.clientInfoContactEmail);
            // Unlike the client email, the contact email is only checked for null, so an empty
            // string still gets a send action.
            if (clientMainContact.getEmail() != null) {
                clientInfoContactEmail.setText(clientMainContact.getEmail());
                view.findViewById(R.id.clientInfoContactEmailLayout).setOnClickListener(v -> {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{clientMainContact.getEmail()});
                    getContext().startActivity(Intent.createChooser(i, getContext().getResources().getString(R.string.client_info_send_email)));
                });
            } else {
                clientInfoContactEmail.setText("-");
                view.findViewById(R.id.clientInfoContactEmailLayout).setOnClickListener(null);
            }
            TextView clientInfoContactTelf = view.findViewById(R.id.clientInfoContactTelf);
            if (clientMainContact.getPhone() != null) {
                clientInfoContactTelf.setText(clientMainContact.getPhone());
            }
            if (clientMainContact.hasCustomPhoto()) {
                view.findViewById(R.id.clientInfoMainContactImage).setVisibility(View.VISIBLE);
                view.findViewById(R.id.clientInfoMainContactCircleText).setVisibility(View.GONE);
                setCirclePhoto(view.findViewById(R.id.clientInfoMainContactImage), clientMainContact.getPhoto());
            } else {
                view.findViewById(R.id.clientInfoMainContactImage).setVisibility(View.GONE);
                view.findViewById(R.id.clientInfoMainContactCircleText).setVisibility(View.VISIBLE);
                if (clientMainContact.getName() != null && !clientMainContact.getName().isEmpty()) {
                    ((TextView) view.findViewById(R.id.clientInfoMainContactCircleText)).setText(clientMainContact.getName().substring(0, 1).toUpperCase());
                } else {
                    ((TextView) view.findViewById(R.id.clientInfoMainContactCircleText)).setText("-");
                }
            }
        } else {
            view.findViewById(R.id.clientInfoMainContactLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one grid cell for a client type. Inflating against the grid without attaching gives
     * the root GridLayout.LayoutParams, which the cast relies on. A column spec with weight 1
     * makes the cells share the row width. Selected values are appended back to back with no
     * separator, so selected A and B give "AB". With nothing selected, a named type shows "-", and
     * the unnamed padding type stays blank.
     */
    private View addClientType(ClientType clientType) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout clientTypeView = (LinearLayout) inflater.inflate(R.layout.client_info_client_type_item, view.findViewById(R.id.clientInfoTypeLayout), false);
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) clientTypeView.getLayoutParams();
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,  1f);
        clientTypeView.setLayoutParams(params);
        TextView clientTypeNameView = clientTypeView.findViewById(R.id.clientTypeName);
        TextView clientTypeValueView = clientTypeView.findViewById(R.id.clientTypeValue);
        StringBuilder clientTypeValue = new StringBuilder();
        if (!clientType.getName().isEmpty()) {
            clientTypeNameView.setText(clientType.getName() + ":");
        }
        for (int i = 0; i < clientType.getValues().size(); i++) {
            ClientTypeValue value = clientType.getValues().get(i);
            if (value.isSelected()) {
                clientTypeValue.append(value.getName());
            }
        }
        if (clientTypeValue.length() != 0) {
            clientTypeValueView.setText(clientTypeValue);
        } else {
            if (!clientType.getName().isEmpty()) {
                clientTypeValueView.setText("-");
            } else {
                clientTypeValueView.setText("");
            }
        }
        return clientTypeView;
    }

    /**
     * Applies the configured visibility in a fixed order. First initFields, then every field
     * configuration across the whole tree using the current clientTypeType. Next, each row is
     * hidden if none of its direct children is still visible, and finally the visible cells are
     * reweighted. Row collapse must follow the configuration pass because it reads the visibility
     * that pass sets.
     */
    private void setViewsVisibilityClient(View view) {
        initFields(view);
        for (FieldConfiguration fieldConfiguration : clientConfigurations.getFieldConfigurations()) {
            recursiveViewsVisibility((ViewGroup) view, fieldConfiguration, clientTypeType);
        }

        layoutChildrenAreVisible(view.findViewById(R.id.clientTelephonesLayout));
        layoutChildrenAreVisible(view.findViewById(R.id.clientCodeSocialLayout));
        layoutChildrenAreVisible(view.findViewById(R.id.clientAliasCifLayout));
        layoutChildrenAreVisible(view.findViewById(R.id.clientLanguageScoreLayout));
        layoutChildrenAreVisible(view.findViewById(R.id.clientPaymentPriceListLayout));
        layoutChildrenAreVisible(view.findViewById(R.id.clientAuxiliarsLayout));

        try {
            changeWeight(view.findViewById(R.id.clientTelephonesLayout), 0.333f);
            changeWeight(view.findViewById(R.id.clientAliasCifLayout), 0.333f);
            changeWeight(view.findViewById(R.id.clientLanguageScoreLayout), 0.333f);
            changeWeight(view.findViewById(R.id.clientPaymentPriceListLayout), 0.333f);
            changeWeight(view.findViewById(R.id.clientAuxiliarsLayout), 0.333f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each field view with ClientConfigurations before any configuration is applied.
     * Each call passes the activity, the field view, a boolean, null, an optional label view and
     * that label's default text. Fields without a separate label pass null and an empty string.
     */
    private void initFields(View view) {
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientPhotoLayout), true, null, null, "");
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoName), true, null, null, "");
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoStatus), true, null, null, "");

        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoSocial), true, null, null, "");
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoCode), false, null, null, "");
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoRelationDistributorLayout), true, null, view.findViewById(R.id.clientInfoRelationLabel), getString(R.string.client_info_relation));

        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoAliasLayout), false, null, view.findViewById(R.id.clientInfoAliasLabel), getString(R.string.client_info_alias));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoCifLayout), false, null, view.findViewById(R.id.clientInfoCifLabel), getString(R.string.client_info_cif));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoTelfLayout), true, null, view.findViewById(R.id.clientInfoTelfLabel), getString(R.string.client_info_tel));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoTelf2Layout), true, null, view.findViewById(R.id.clientInfoTelf2Label), getString(R.string.client_info_mobile_phone));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoFaxLayout), false, null, view.findViewById(R.id.clientInfoFaxLabel), getString(R.string.client_info_fax));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoPointsLayout), false, null, view.findViewById(R.id.clientInfoPointsLabel), getString(R.string.points_tag));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoEmailLayout), true, null, view.findViewById(R.id.clientInfoEmailLabel), getString(R.string.address_info_email));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoWebLayout), false, null, view.findViewById(R.id.clientInfoWebLabel), getString(R.string.client_info_web));

        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoGroupsLayout), false, null, view.findViewById(R.id.clientInfoGroupsLabel), getString(R.string.client_group));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoLanguageLayout), false, null, view.findViewById(R.id.clientInfoLanguageLabel), getString(R.string.client_info_language));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoScoreLayout), false, null, view.findViewById(R.id.clientInfoScoreLabel), getString(R.string.client_info_score));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoPaymentMethodLayout), false, null, view.findViewById(R.id.clientInfoPaymentMethodLabel), getString(R.string.client_info_payment_method));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoPriceListLayout), false, null, view.findViewById(R.id.clientInfoPriceListLabel), getString(R.string.client_info_price_list));

        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientAuxLayout), false, null, view.findViewById(R.id.clientInfoAuxLabel), getString(R.string.aux));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientAux2Layout), false, null, view.findViewById(R.id.clientInfoAux2Label), getString(R.string.aux2));

        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoDiscountLayout), false, null, view.findViewById(R.id.clientInfoDiscountLabel), getString(R.string.client_discount_tag));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoBankDataLayout), false, null, view.findViewById(R.id.clientInfoBankDataLabel), getString(R.string.client_bank_data_tag));
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoCommentLayout), true, null, view.findViewById(R.id.clientInfoCommentsLabel), getString(R.string.comments_client_tag));

        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoMainContactLayout), true, null, null, "");
        clientConfigurations.initField(myActivity, view.findViewById(R.id.clientInfoMainAddressLayout), true, null, null, "");

    }

    /**
     * Resets the Select button's mode after the client is deactivated; the listener decides
     * whether it becomes the live price list action or plain select. Does nothing before the view
     * exists.
     */
    public void clientDeactivated() {
        if (view != null) {
            String btnText = listener.shouldRequestLivePriceList(selectedClient) ? getResources().getString(R.string.live_price_list_button) : getResources().getString(R.string.select);
            ((Button) view.findViewById(R.id.clientInfoSelect)).setText(btnText);
        }
    }

    /**
     * Builds one campaign row: the campaign name and a colon are appended to the tag text from the
     * layout. Points are formatted like the single points value. The row is inflated with no
     * parent, so it takes layout parameters from the container it is added to.
     */
    private View addCampaignLayout(Campaign campaign) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout campaignView = (LinearLayout) inflater.inflate(R.layout.client_info_fragment_campaign_item, null);
        TextView clientInfoPoints = campaignView.findViewById(R.id.clientInfoPoints);
        TextView clientInfoPointsTag = campaignView.findViewById(R.id.clientInfoPointsTag);
        clientInfoPointsTag.setText(clientInfoPointsTag.getText() + " " + campaign.getName() + ":");
        clientInfoPoints.setText(AppUtils.toStringNumber(myActivity, campaign.getPoints()));
        myActivity.setTextViewStyles(campaignView, this.getResources().getColor(R.color.client_main_color));
        return campaignView;
    }

    /**
     * Configures the map once the request from setSelectedClient completes, with zoom buttons on
     * and scrolling off. With coordinates on the main address, it animates over 2000 ms to zoom 10
     * on them and places the client marker. Otherwise it uses the activity's current location with
     * a different marker, and with no location the map is only cleared. selectedClient is read at
     * callback time, so the map shows the client current when it becomes ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(false);

        Address clientAddress = selectedClient.getMainAddress();
        if (clientAddress != null && clientAddress.getLatLng() != null) {
            map.clear();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(clientAddress.getLatLng(), 10), 2000, null);
            map.addMarker(new MarkerOptions()
                    .position(clientAddress.getLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_client_marker_checked)));
        } else {
            map.clear();
            Location location = ((MyActivity) context).getLocation();
            if (location != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10), 2000, null);
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_marker)));
            }
        }
    }

    /**
     * Loads the image, circle-cropped through Glide bound to the activity, from the path the
     * activity resolves for the photo name.
     */
    private void setCirclePhoto(ImageView imageView, String photo) {
        GlideApp.with(myActivity)
                .load(myActivity.getImagePath(photo))
                .circleCrop()
                .into(imageView);
    }

    /**
     * Replaces the displayed client from outside. The view must already exist, since this fills
     * getView() and toggles clientInfoEmpty. A null client shows the empty overlay and leaves the
     * earlier fields as they were.
     */
    public void updateClient(ClientObject selectedClient) {
        this.selectClient(selectedClient);
        if (selectedClient != null) {
            this.setSelectedClient(getView(), selectedClient);
            clientInfoEmpty.setVisibility(View.GONE);
        } else {
            clientInfoEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the tree depth-first, looking for views whose String tag equals the configuration
     * code, ignoring case. A tagged view is treated as a field and never searched inside, even if
     * it is a ViewGroup; untagged ViewGroups are searched recursively. fieldConfigurationByType
     * picks the variant for the client type value, and an empty code in its result leaves the view
     * untouched.
     */
    private void recursiveViewsVisibility(ViewGroup parent, FieldConfiguration fieldConfiguration, int clientTypeType) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getTag() instanceof String) {
                String tag = (String) child.getTag();
                if (fieldConfiguration.getCode().equalsIgnoreCase(tag)) {
                    FieldConfiguration currentFieldConfiguration = clientConfigurations.fieldConfigurationByType(child, fieldConfiguration, clientTypeType);
                    if (!currentFieldConfiguration.getCode().isEmpty()) {
                        setFieldConfiguration(child, currentFieldConfiguration);
                    }
                }
            } else if (child instanceof ViewGroup) {
                recursiveViewsVisibility((ViewGroup) child, fieldConfiguration, clientTypeType);
            }
        }
    }

    /**
     * Shows or hides the field as configured. If the configuration has a label, it is written with
     * a trailing colon into each direct child tagged with the label string resource; deeper
     * descendants are not searched.
     */
    private void setFieldConfiguration(View view, FieldConfiguration fieldConfiguration) {
        view.setVisibility(!fieldConfiguration.isHiddenView() ? View.VISIBLE : View.GONE);
        if (!fieldConfiguration.getLabel().isEmpty()) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    if (((ViewGroup) view).getChildAt(i).getTag() instanceof String) {
                        if (((String) ((ViewGroup) view).getChildAt(i).getTag()).equalsIgnoreCase(getString(R.string.label))) {
                            ((TextView) ((ViewGroup) view).getChildAt(i)).setText(fieldConfiguration.getLabel() + ":");
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the row if at least one direct child is VISIBLE and hides it otherwise. INVISIBLE
     * children count as not visible, and a row with no children is hidden.
     */
    private void layoutChildrenAreVisible(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            int visibility = layout.getChildAt(i).getVisibility();
            if (visibility == View.VISIBLE) {
                layout.setVisibility(View.VISIBLE);
                return;
            }
        }
        layout.setVisibility(View.GONE);
    }

    /**
     * Sets the given weight on the first child of each visible cell, but only when at least one
     * cell is visible and at least one is not. Rows with all cells or no cells visible keep their
     * weights; with three cells and two visible, both visible cells get the weight. Each cell is
     * cast to ViewGroup, and its first child's params to LinearLayout.LayoutParams. Either cast
     * can throw ClassCastException, which is why every caller catches Exception.
     */
    private void changeWeight(ViewGroup layout, float param) throws Exception {
        int numLayoutsVisible = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                numLayoutsVisible++;
            }
        }
        if (numLayoutsVisible != 0) {
            if (numLayoutsVisible < layout.getChildCount()) {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    ViewGroup lLayout = ((ViewGroup) (layout.getChildAt(i)));
                    if (lLayout.getVisibility() == View.VISIBLE) {
                        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) lLayout.getChildAt(0).getLayoutParams());
                        params.weight = param;
                    }
                }
            }
        }
    }

    /**
     * Derives the three button colors from the skin's module profile color, or from resources when
     * the skin gives none; in that case pressed and disabled share the same alpha color. Text
     * styles always use client_main_color, whatever the skin. The colors must be computed before
     * setButtonStyles uses them.
     */
    private void setXmlSkinStyles(View view) {
        if (!xmlSkin.getModuleProfileColor().isEmpty()) {
            profileColor = AppUtils.getColor(xmlSkin.getModuleProfileColor());
            pressedColor = AppUtils.generatePressedColor(xmlSkin.getModuleProfileColor());
            disabledColor = AppUtils.generateDisabledColor(xmlSkin.getModuleProfileColor());
        } else {
            profileColor = this.getResources().getColor(R.color.client_main_color);
            pressedColor = this.getResources().getColor(R.color.client_main_color_alpha3);
            disabledColor = this.getResources().getColor(R.color.client_main_color_alpha3);
        }
        myActivity.setTextViewStyles((ViewGroup) view, this.getResources().getColor(R.color.client_main_color));
        setSpecificXmlSkinFonts(view);
        setButtonStyles(view);
    }

    /**
     * Applies font assets to the name, business name, code, contact name and contact role through
     * the activity's profile font helpers.
     */
    private void setSpecificXmlSkinFonts(View view) {
        myActivity.setProfileLightFontFamily((TextView) view.findViewById(R.id.clientInfoName), "fonts/sf-ui-display-ultralight-webfont.ttf");
        myActivity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.clientInfoSocial), "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.clientInfoCode), "fonts/sf-ui-display-bold-webfont.ttf");
        myActivity.setProfileLightFontFamily((TextView) view.findViewById(R.id.clientInfoContactName), "fonts/sf-ui-display-ultralight-webfont.ttf");
        myActivity.setProfileBoldFontFamily((TextView) view.findViewById(R.id.clientInfoContactRole), "fonts/sf-ui-display-bold-webfont.ttf");
    }

    /**
     * Gives Select, New and New note the same state-list background, built from the pressed,
     * profile and disabled drawables in that order. The edit and reserve icons are tinted with the
     * profile color for all three states.
     */
    private void setButtonStyles(View view) {
        view.findViewById(R.id.clientInfoSelect).setBackground(myActivity.setStateListDrawable(myActivity.createDrawableButton(pressedColor, pressedColor), myActivity.createDrawableButton(profileColor, profileColor), myActivity.createDrawableButton(disabledColor, disabledColor)));
        view.findViewById(R.id.clientInfoNew).setBackground(myActivity.setStateListDrawable(myActivity.createDrawableButton(pressedColor, pressedColor), myActivity.createDrawableButton(profileColor, profileColor), myActivity.createDrawableButton(disabledColor, disabledColor)));
        view.findViewById(R.id.clientInfoNewNote).setBackground(myActivity.setStateListDrawable(myActivity.createDrawableButton(pressedColor, pressedColor), myActivity.createDrawableButton(profileColor, profileColor), myActivity.createDrawableButton(disabledColor, disabledColor)));
        myActivity.paintStateListDrawable((ImageView) view.findViewById(R.id.clientInfoEdit), getResources().getDrawable(R.drawable.ic_client_edit_normal), getResources().getDrawable(R.drawable.ic_client_edit_normal), getResources().getDrawable(R.drawable.ic_client_edit_normal), profileColor, profileColor, profileColor);
        myActivity.paintStateListDrawable((ImageView) view.findViewById(R.id.clientInfoHasReserve), getResources().getDrawable(R.drawable.ic_reserve), getResources().getDrawable(R.drawable.ic_reserve), getResources().getDrawable(R.drawable.ic_reserve), profileColor, profileColor, profileColor);
    }

    /**
     * Marks the Select button as selected. The click handler treats this text like select and
     * still calls selectClient.
     */
    public void updateSelectedButton() {
        ((Button) view.findViewById(R.id.clientInfoSelect)).setText(getString(R.string.selected));
    }
}
