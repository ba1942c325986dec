/*
 * Shows client or address objects supplied by the host activity as markers on a Google Map, along
 * with a marker for the current location and an optional 100 km "around me" filter. onAttach binds
 * the host as the listener. onCreateView then starts an asynchronous map load, and onMapReady
 * fills the map from listener.getMapListElements(). Objects that have coordinates become markers
 * right away; objects that have only an address go to GeocodeAsyncTask, whose results arrive in
 * geocodeFinished. The aroundMe flag is shared by marker placement, geocoding and the filter
 * methods, and it decides which markers are visible and numbered.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.Address;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.ClientObject;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LinkedHashMapWithIndex;
import com.brasarex.library.view.adapters.AddressInfoWindowAdapter;
import com.brasarex.library.view.adapters.ClientInfoWindowAdapter;
import com.brasarex.library.view.asynctasks.GeocodeAsyncTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activities containing this fragment MUST implement the {@link ClientsMapFragmentListener}.
 */
public class ClientsMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

    private static final String LOG_TAG = "ClientsMapFragment";

    /**
     * Bundle key read in onCreateView. It overrides the false value that onAttach assigns to
     * aroundMe.
     */
    public static final String AROUND_ME_ARGUMENT = "aroundMeArgument";

    /**
     * Kept across onCreateView calls so a previously inflated view can be detached from its old
     * parent before it is reused.
     */
    private View view;
    private ClientsMapFragmentListener listener;
    private MyActivity myActivity;

    /**
     * Map related
     */
    private GoogleMap map;
    /**
     * Stays null until the first onMapReady. Because of that, addBrasaRexObjects does nothing
     * before the map exists.
     */
    private List<BrasaRexObject> brasaRexObjects;
    /**
     * Links each placed marker to its object. Click, drag, info-window and around-me handling use
     * it to look up the object behind a marker.
     */
    private LinkedHashMapWithIndex mapMarkers;
    /**
     * Set to null whenever map.clear() removes it, so the next locateCurrentLocationMarker call
     * creates a new marker rather than moving a removed one.
     */
    private Marker currentLocationMarker;
    /**
     * The single around-me circle. aroundMeCircle() removes it before drawing a replacement.
     */
    private Circle aroundMeCircle;
    /**
     * AroundMe related
     */
    private boolean aroundMe;

    /**
     * Geocode related
     */
    protected List<GeocodeAsyncTask> geocodeAsyncTasks;

    /**
     * Constructor.
     */
    public ClientsMapFragment() {
    }

    /**
     * Create new instance of Fragment
     *
     * @param aroundMe whether the around-me filter starts active
     * @return A new instance of fragment ClientsMapFragment.
     */
    public static ClientsMapFragment newInstance(boolean aroundMe) {
        // The flag travels in the arguments Bundle, so the fragment can be recreated with the same
        // starting state.
        ClientsMapFragment fragment = new ClientsMapFragment();
        Bundle args = new Bundle();
        args.putBoolean(AROUND_ME_ARGUMENT, aroundMe);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * LIFECYCLE MANAGEMENT
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens before the listener check, so a host that is not a MyActivity fails
        // here with a ClassCastException.
        this.myActivity = (MyActivity) context;

        if (context instanceof ClientsMapFragmentListener) {
            listener = (ClientsMapFragmentListener) context;
        } else {
            throw new ClassCastException(context.getClass().toString()
                    + " must implement "
                    + ClientsMapFragmentListener.class.toString());
        }
        // These collections are reset on every attach. aroundMe is cleared here and then set again
        // from the arguments in onCreateView.
        geocodeAsyncTasks = new ArrayList<>();
        aroundMe = false;
        mapMarkers = new LinkedHashMapWithIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view != null) {
            // If a view from an earlier onCreateView still has a parent, it is detached first so
            // it can be returned again without a "child already has a parent" error.
            LogCp.d(LOG_TAG, "Removing previous view...");
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(view);
            }
        }
        try {
            //adding layout to the fragment
            view = inflater.inflate(R.layout.tasks_map_fragment, container, false);
        } catch (InflateException e) {
            // When inflation fails, the previously kept view is returned unchanged.
            LogCp.w(LOG_TAG, "Map is already there, returning view as it is...");
        }
        // Retrieving arguments (if any)
        Bundle args = getArguments();
        if (args != null) {
            LogCp.d(LOG_TAG, "Getting arguments...");
            aroundMe = args.getBoolean(AROUND_ME_ARGUMENT, false);
        }
        // Initializing Map
        initMap();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Moves the location marker to the listener's latest location without animation. Before
        // onMapReady it does nothing because map is still null.
        super.onResume();
        // Initialize current location
        initCurrentLocation(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops running geocode requests so their results are not delivered after the fragment is
        // destroyed.
        super.onDestroy();
        // Cancel pending geocode tasks
        cancelGeocodeAsyncTasks();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /*
     * MAP INITIALIZATION
     */
    private void initMap() {
        // When Google Play services are unavailable, the map is never requested. map then stays
        // null and populateMap only logs a warning.
        if (AppUtils.checkGooglePlayServices(myActivity)) {
            // The Activity calling this Fragment is supposed to have a properly
            // initialized map otherwise the map population is skipped
            if (map == null) {
                SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
                // The result arrives later in onMapReady. Every method that touches map must
                // therefore allow for it being null until then.
                mapFrag.getMapAsync(this);
            } else {
                LogCp.d(LOG_TAG, "Map already initialized");
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        // Clears the map before anything is placed, so a repopulation does not duplicate markers
        // on the map itself.
        map.clear();
        // Initialize current location
        initCurrentLocation(true);
        // Attach listeners
        map.setOnMarkerDragListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);

        // Map Elements
        if (brasaRexObjects == null) {
            // The first time the map is ready, the objects are fetched from the listener.
            // addBrasaRexObjects needs this non-null list before it does anything.
            brasaRexObjects = new ArrayList<>();
            addBrasaRexObjects(listener.getMapListElements());
        } else {
            LogCp.d(LOG_TAG, "onMapReady - brasaRexObjects already there - populating map");
            // On later map loads, the objects already held are placed again. iterate=false means
            // the around-me pass does not call aroundMeDone.
            populateMap(brasaRexObjects, false);
        }

        // Called only after the markers are placed and the listeners attached, so the host may add
        // objects or move the camera from this callback.
        listener.mapInitialized();
    }

    /*
     * POPULATE MAP
     */
    public void addBrasaRexObjects(List<BrasaRexObject> newBrasaRexObjects) {
        // New objects are appended to the full list, but only the new ones are placed, so existing
        // markers are not duplicated.
        if (brasaRexObjects != null) {
            brasaRexObjects.addAll(newBrasaRexObjects);
            populateMap(newBrasaRexObjects, true);
        }
    }

    /**
     * iterate is passed on to startAroundMe and decides whether the listener receives aroundMeDone
     * for this pass.
     */
    private void populateMap(List<BrasaRexObject> newBrasaRexObjects, boolean iterate) {
        if (map != null) { // Google play services present
            LogCp.d(LOG_TAG, "Populating map...");
            List<BrasaRexObject> geocodeList = new ArrayList<>();
            for (BrasaRexObject brasaRexObject : newBrasaRexObjects) {
                // locate places a marker when the object already has coordinates. Objects with
                // neither coordinates nor an address object are skipped without a marker.
                boolean located = locate(brasaRexObject);
                if (!located) {
                    if (brasaRexObject.getAddressObject() != null) {
                        geocodeList.add(brasaRexObject);
                    }
                }
            }
            // Geocoding only starts when the listener allows it. Otherwise objects that only have
            // an address stay off the map.
            if (listener.isGeolocationEnabled() && !geocodeList.isEmpty()) {
                LogCp.d(LOG_TAG, "Trying to geocode " + geocodeList.size() + " elements");
                performGeocode(geocodeList);
            } else {
                LogCp.d(LOG_TAG, "Geolocation is not enabled or nothing to geocode");
            }

            // Handling the items of the map
            LogCp.d(LOG_TAG, "Number of items on the map: " + mapMarkers.size());
            // The list type chooses both the info-window renderer and the cast used on click. Any
            // other value leaves the previously set adapter in place.
            if (listener.getListType().equals("clients")) {
                map.setInfoWindowAdapter(new ClientInfoWindowAdapter(myActivity, mapMarkers));
                map.setOnInfoWindowClickListener(marker -> {
                    ClientObject clientObject = (ClientObject) mapMarkers.get(marker);
                    LogCp.d(LOG_TAG, "Clicked client: " + clientObject.getName());
                    listener.clickOnClientMapInfoWindow(clientObject);
                });
            } else if (listener.getListType().equals("addresses")) {
                map.setInfoWindowAdapter(new AddressInfoWindowAdapter(myActivity, mapMarkers));
                map.setOnInfoWindowClickListener(marker -> {
                    Address address = (Address) mapMarkers.get(marker);
                    LogCp.d(LOG_TAG, "Clicked address: " + address.getAddress());
                    listener.clickOnAddressMapInfoWindow(address);
                });
            }
            if (aroundMe) {
                // Numbers and shows only the in-range markers. This includes the ones locate just
                // hid because the filter is active.
                startAroundMe(iterate);
            }
        } else {
            LogCp.w(LOG_TAG, "Map population unreachable (google play services needed)");
        }
    }

    public void clearMap() {
        LogCp.d(LOG_TAG, "Clearing map");
        if (map != null) {
            // Geocode
            cancelGeocodeAsyncTasks();
            map.clear();
            brasaRexObjects.clear();
            mapMarkers.clear();
            aroundMe = false;
            // map.clear() removed the location marker. Setting the field to null makes the next
            // call create a new one.
            currentLocationMarker = null;
            // Restoring current location marker
            if (listener.getLocation() != null) {
                locateCurrentLocationMarker(false);
            }
        }
    }

    /*
     * GEOCODE
     */
    private void cancelGeocodeAsyncTasks() {
        for (GeocodeAsyncTask geocodeAsyncTask : geocodeAsyncTasks) {
            // Only tasks in the RUNNING state get cancel(true). Tasks in any other state are just
            // dropped from the list by clear().
            if (geocodeAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                geocodeAsyncTask.cancel(true);
            }
        }
        geocodeAsyncTasks.clear();
    }

    private void performGeocode(List<BrasaRexObject> geocodeList) {
        LogCp.d(LOG_TAG, "Starting geocode.");
        GeocodeAsyncTask geocodeAsyncTask = new GeocodeAsyncTask(myActivity, myActivity.getGlobalFunctions(), geocodeList);
        // executeOnExecutor returns the task itself, so the cast holds. The thread pool lets
        // several geocode batches run at the same time.
        geocodeAsyncTasks.add((GeocodeAsyncTask) geocodeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    /**
     * Places every returned object that now has coordinates, then drops the task from the tracking
     * list. If around-me is active, the filter runs again so the new markers are checked against
     * the radius and numbered.
     */
    public void geocodeFinished(List<BrasaRexObject> geocodedElements, GeocodeAsyncTask geocodeAsyncTask) {
        LogCp.d(LOG_TAG, "Geocode finished, trying to place resulting geocoded elements " + geocodedElements.size());
        for (BrasaRexObject brasaRexObject : geocodedElements) {
            locate(brasaRexObject);
        }
        LogCp.d(LOG_TAG, "Number of items on the map after geocode: " + mapMarkers.size());
        geocodeAsyncTasks.remove(geocodeAsyncTask);
        if (aroundMe) {
            startAroundMe(true);
        }
    }

    /*
     * MAP MARKER MANAGEMENT
     */
    private boolean locate(BrasaRexObject brasaRexObject) {
        // Returns false without placing anything when there are no coordinates. populateMap uses
        // that result to queue the object for geocoding.
        LatLng latLng = brasaRexObject.getLatLng();
        if (latLng == null) return false;
        BitmapDescriptor icon;
        icon = createBitmapIcon(brasaRexObject, "");
        Marker marker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(icon));
        // Draggability comes from isMarkerDraggable(). Because that returns false here,
        // onMarkerDragEnd is only reached when a subclass overrides it.
        marker.setDraggable(isMarkerDraggable());
        mapMarkers.put(marker, brasaRexObject);
        if (aroundMe) {
            // While around-me is active, a new marker starts hidden. startAroundMe then shows it
            // only if it lies within range.
            marker.setVisible(false);
        }
        return true;
    }

    private BitmapDescriptor createBitmapIcon(BrasaRexObject brasaRexObject, String title) {
        Bitmap icon;
        // The base icon depends on whether the address object is checked. For a ClientObject, the
        // indirect flag takes priority, then client type 1, then type 2. A client matching none of
        // these keeps the base icon.
        if (brasaRexObject.getAddressObject().isChecked()) { //marker
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_checked);
            if (brasaRexObject instanceof ClientObject) {
                ClientObject clientObject = (ClientObject) brasaRexObject;
                if (clientObject.isIndirect()) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_indirect_normal);
                } else if (clientObject.hasClientType(1)) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_checked);
                } else if (clientObject.hasClientType(2)) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_prospect_normal);
                }
            }

        } else {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_unchecked);
            if (brasaRexObject instanceof ClientObject) {
                ClientObject clientObject = (ClientObject) brasaRexObject;
                if (clientObject.isIndirect()) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_indirect_normal);
                } else if (clientObject.hasClientType(1)) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_unchecked);
                } else if (clientObject.hasClientType(2)) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_prospect_normal);
                }
            }
        }
        // A non-empty title is drawn onto the bitmap. startAroundMe uses this to show "1", "2",
        // and so on. An empty title gives the plain icon.
        if (!title.isEmpty()) {
            return BitmapDescriptorFactory.fromBitmap(AppUtils.drawTextOnMarker(myActivity, icon, title));
        } else {
            return BitmapDescriptorFactory.fromBitmap(icon);
        }
    }

    private void initCurrentLocation(boolean animate) {
        // Both the map and a location are required. Until then the marker is simply not drawn.
        if (map != null && listener.getLocation() != null) {
            locateCurrentLocationMarker(animate);
        }
    }

    private void locateCurrentLocationMarker(boolean animate) {
        // Precondition: listener.getLocation() is non-null. Both callers check this before
        // calling.
        LatLng current = new LatLng(listener.getLocation().getLatitude(), listener.getLocation().getLongitude());
        if (currentLocationMarker == null) {
            LogCp.d(LOG_TAG, "Creating current location marker: " + current.toString());
            // The 0.5/0.5 anchor centres the icon on the position instead of placing its bottom
            // edge there.
            currentLocationMarker = map.addMarker(new MarkerOptions()
                    .position(current)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_marker)));
            currentLocationMarker.setDraggable(false);
        } else {
            LogCp.d(LOG_TAG, "Updating current location marker: " + current.toString());
            currentLocationMarker.setPosition(current);
        }
        if (animate) {
            LogCp.d(LOG_TAG, "Animate camera with zoom on current location");
            // Zoom level 10 over 2000 ms.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(current, 10), 2000, null);
        }
    }

    /**
     * Scans the markers in key-set order and stops at the first whose object has the same
     * getCpObjectId. A marker at exactly 0,0 is found but the camera does not move. When no marker
     * matches, nothing happens.
     */
    public void moveCameraTo(BrasaRexObject brasaRexObject) {
        Iterator<Marker> keys = mapMarkers.keySet().iterator();
        while (keys.hasNext()) {
            Marker key = keys.next();
            boolean found = false;
            BrasaRexObject value = (BrasaRexObject) mapMarkers.get(key);
            if (value.getCpObjectId() == brasaRexObject.getCpObjectId()) {
                found = true;
            }
            if (found) {
                if (!(key.getPosition().latitude == 0 && key.getPosition().longitude == 0)) {
                    LogCp.d(LOG_TAG, "Animate camera on item with ID: " + brasaRexObject.getCpObjectId() );
                    map.animateCamera(CameraUpdateFactory.newLatLng(key.getPosition()), 2000, null);
                }
                // Camera Moved!
                break;
            }
        }
    }

    public void performAroundMe(boolean activate) {
        // The flag is set before start or stop runs. aroundMeCircle() reads it to decide between
        // drawing and removing the circle.
        aroundMe = activate;
        if (activate) {
            startAroundMe(true);
        } else {
            stopAroundMe(true);
        }
    }

    private void startAroundMe(boolean iterate) {
        // Without a location the filter is skipped entirely, so markers keep their visibility and
        // no callback fires.
        if (listener.getLocation() == null) {
            LogCp.w(LOG_TAG, "Current location not available, aroundMe skipped");
            return;
        }
        List<BrasaRexObject> aroundMeObjects = new ArrayList<>();
        int aroundMeNumber = 1;
        // Iterate map elements to filter
        Iterator<Marker> keys = mapMarkers.keySet().iterator();
        while (keys.hasNext()) {
            Marker key = keys.next();
            BrasaRexObject value = (BrasaRexObject) mapMarkers.get(key);
            float distance[] = new float[1];
            LatLng latLng = value.getLatLng();
            // distanceBetween writes metres into distance[0]. The radius 100000 is therefore 100
            // km. A marker exactly 100000 m away counts as in range, because only values greater
            // than that are hidden.
            Location.distanceBetween(listener.getLocation().getLatitude(), listener.getLocation().getLongitude(), latLng.latitude, latLng.longitude,
                    distance);
            LogCp.d(LOG_TAG, "Distance: " + distance[0]);
            if (distance[0] > 100000) {
                LogCp.d(LOG_TAG, "Element too far!");
                key.setVisible(false);
            } else {
                LogCp.d(LOG_TAG, "Element in range!");
                key.setVisible(true);
                // Number the marker and add it to the list
                key.setIcon(createBitmapIcon(value, String.valueOf(aroundMeNumber)));
                aroundMeNumber += 1;
                aroundMeObjects.add(value);
            }
        }
        // Circle draw
        aroundMeCircle();
        // Iterate if needed
        if (iterate) {
            // aroundMeObjects is ordered the same way as the marker numbers, so list position n-1
            // matches label n.
            listener.aroundMeDone(aroundMeObjects);
        }
    }

    /**
     * Visible markers are the numbered in-range ones and get their unlabelled icon back. Hidden
     * ones are made visible again with whatever icon they already had.
     */
    private void stopAroundMe(boolean iterate) {
        Iterator<Marker> keys = mapMarkers.keySet().iterator();
        while (keys.hasNext()) {
            Marker key = keys.next();
            if (key.isVisible()) {
                BrasaRexObject value = (BrasaRexObject) mapMarkers.get(key);
                key.setIcon(createBitmapIcon(value, ""));
            } else {
                key.setVisible(true);
            }
        }
        // Circle draw
        aroundMeCircle();
        if (iterate) {
            listener.aroundMeFinished();
        }
    }

    /**
     * The circle uses the same 100000 m radius as the distance filter in startAroundMe. Keep the
     * two values equal.
     */
    private void aroundMeCircle() {
        if (aroundMe) {
            LogCp.d(LOG_TAG, "Drawing aroundMe circle");
            // Remove a previously drawn circle so only one stays on the map
            if (aroundMeCircle != null) {
                aroundMeCircle.remove();
            }
            CircleOptions options = new CircleOptions()
                    .center(new LatLng(listener.getLocation().getLatitude(), listener.getLocation().getLongitude()))
                    .radius(100000);
            aroundMeCircle = map.addCircle(options);
            aroundMeCircle.setStrokeWidth(2);
            aroundMeCircle.setStrokeColor(getResources().getColor(R.color.around_me_stroke_color));
            aroundMeCircle.setFillColor(getResources().getColor(R.color.around_me_circle_color));

            LatLng aroundMeCenter = new LatLng(listener.getLocation().getLatitude(), listener.getLocation().getLongitude());
            // Zoom 8 instead of 10, so roughly the whole 100 km circle fits on screen.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(aroundMeCenter, 8), 2000, null);
        } else {
            LogCp.d(LOG_TAG, "Removing aroundMe circle");
            if (aroundMeCircle != null) {
                aroundMeCircle.remove();
            }
        }
    }

    /*
     * MAP LISTENERS
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Reports the marker's new position together with its object. Updating the object's own
        // coordinates is left to the listener.
        listener.mapElementEdited((BrasaRexObject) mapMarkers.get(marker), marker.getPosition());
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Clicks on the current-location marker are ignored. Every other known marker is reported
        // to the listener.
        if (marker.equals(currentLocationMarker)) {
            LogCp.d(LOG_TAG, "Current Location Marker clicked, do nothing");
        } else if (mapMarkers.containsKey(marker)) {
            LogCp.d(LOG_TAG, "Marker clicked!");
            listener.mapElementClicked((BrasaRexObject) mapMarkers.get(marker));
        } else {
            LogCp.w(LOG_TAG, "Marker clicked is not in the list");
        }
        // Returning false keeps the map's default behaviour of centring on the marker and opening
        // its info window.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        LogCp.d(LOG_TAG, "Map clicked on " + latLng.latitude + ", " + latLng.longitude);
        listener.mapClicked(latLng);
    }

    /*
     * OTHER
     */
    protected boolean isMarkerDraggable() {
        // Subclasses can override this to make the object markers draggable. The current-location
        // marker is always fixed.
        return false;
    }

    /**
     * Host contract. The getters supply the data and settings the map reads, and the callbacks
     * report map events back to the host.
     */
    public interface ClientsMapFragmentListener {

        /*
         * getter methods
         */

        List<BrasaRexObject> getMapListElements();

        boolean isGeolocationEnabled();

        Location getLocation();

        String getListType();

        /*
         * map callbacks
         */

        void mapInitialized();

        void mapElementClicked(BrasaRexObject brasaRexObject);

        void mapClicked(LatLng latLng);

        void mapElementEdited(BrasaRexObject brasaRexObject, LatLng latLng);

        void clickOnClientMapInfoWindow(ClientObject clientObject);

        void clickOnAddressMapInfoWindow(Address address);

        void aroundMeDone(List<BrasaRexObject> aroundMeObjects);

        void aroundMeFinished();
    }
}
