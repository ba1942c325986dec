/*
 * Shows tasks as numbered, priority-coloured markers on a map held by a child SupportMapFragment,
 * and reports marker clicks, drags, placements and nearby tasks to the host activity through
 * TasksMapFragmentListener. newInstance stores flags in the arguments, and onCreateView reads them
 * and calls initMap, which requests the map asynchronously. onMapReady then stores the map, places
 * the current-location marker, draws the stored tasks, applies any deferred localize request and
 * calls mapInitialized. mapMarkers ties each Marker to its Task, and a marker's place in it,
 * counted from one, is the number drawn on its icon. GetDirections fetches a driving route off the
 * UI thread, and routes and routeLines track drawn routes so a new route to the same task replaces
 * the old one.
 */
package com.brasarex.library.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.model.BrasaRexObject;
import com.brasarex.library.model.Task;
import com.brasarex.library.utils.AppUtils;
import com.brasarex.library.utils.GMapV2Direction;
import com.brasarex.library.utils.LogCp;
import com.brasarex.library.view.LinkedHashMapWithIndex;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Registers itself as the map's drag, click and marker-click listener in onMapReady; the host
 * activity must implement TasksMapFragmentListener, or onAttach throws.
 */
public class TasksMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

    //	Key attributes
    private View view;
    private static final String LOG_TAG = "TasksMapFragment";
    private TasksMapFragmentListener listener;
    private GoogleMap map;
    /**
     * Marker-to-Task table, created in initMap and null before that, which is why unselectMapItem
     * and notifyElementChanged test it first; its iteration order gives each marker its number.
     */
    private LinkedHashMapWithIndex mapMarkers;
    /**
     * Tasks to draw; onAttach resets this to an empty list and setTasks replaces it, and
     * onMapReady draws whatever it holds when the map arrives.
     */
    private List<BrasaRexObject> tasks;

    //	Constants
    public static final String SHOW_ROUTE_ARGUMENT = "showRoute";
    public static final String PERFORM_GEOCODE_ARGUMENT = "performGeocode";
    public static final String IS_AROUNDME_ENABLED_ARGUMENT = "isAroundMeEnabled";
    /**
     * newInstance never sets this key or EDITABLE_MARKERS_ARGUMENT, so unless a caller adds them,
     * onCreateView falls back to true for zoom and false for editable markers.
     */
    public static final String ZOOM_ON_CURRENT_LOCATION_ARGUMENT = "zoomOnCurrentLocation";
    public static final String EDITABLE_MARKERS_ARGUMENT = "editableMarkers";
    public static final String TEXT_ON_MARKERS_ARGUMENT = "textOnMarkers";

    /**
     * Around-me toggle state, mirrored as the selected state of aroundMeButton; initMap and
     * clearMap reset it to false.
     */
    private boolean aroundMe;
    /**
     * A localize request made while map is still null; onMapReady processes it once and sets it
     * back to null.
     */
    private Task toLocalize;
    /**
     * Created lazily by locateCurrentLocationMarker and moved on later calls; clearMap sets it to
     * null because map.clear() has removed the marker from the map.
     */
    private Marker currentLocationMarker;
    private boolean performGeocode;
    private boolean showRoute;
    /**
     * Routes drawn so far; each PolylineOptions here is also the key of its drawn Polyline in
     * routeLines, so both collections must gain and lose entries together.
     */
    private List<PolylineOptions> routes;
    private boolean zoomOnCurrentLocation;
    private LinkedHashMap<PolylineOptions, Polyline> routeLines;
    private boolean editableMarkers;
    private boolean textOnMarkers;

    private static final double DEFAULT_LATITUDE = 40.453337;
    private static final double DEFAULT_LONGITUDE = -3.689547;




    /**
     * Fetches a driving route between two points: onPreExecute locks orientation and may show the
     * progress dialog, doInBackground builds the line, and onPostExecute draws it and undoes the
     * UI locks. The String type arguments carry nothing, and the result passed on is null.
     */
    private class GetDirections extends AsyncTask<String, String, String> {
        LatLng source;
        LatLng destination;
        PolylineOptions rectLine;
        boolean showProgressDialog;
        public GetDirections(LatLng source, LatLng destination, boolean showProgressDialog) {
            super();
            this.source = source;
            this.destination = destination;
            this.showProgressDialog = showProgressDialog;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MyActivity) getActivity()).lockScreenOrientation();

            if (showProgressDialog) {
                ((MyActivity) getActivity()).getProgressDialog().setTitle(getActivity().getString(R.string.loading));
                ((MyActivity) getActivity()).getProgressDialog().setCancelable(true);
                ((MyActivity) getActivity()).getProgressDialog().setMessage("Getting directions...");
                ((MyActivity) getActivity()).getProgressDialog().show();
            }
        }

        /**
         * Runs off the UI thread, so it only builds the PolylineOptions and leaves the map
         * untouched; every direction point is appended in order, so the last point is the
         * destination that showRouteFromCurrentLocationToMarker later compares against.
         */
        protected String doInBackground(String... args) {

            GMapV2Direction md = new GMapV2Direction();

            org.w3c.dom.Document doc = md.getDocument(source, destination, "driving");


            ArrayList<LatLng> directionPoint = md.getDirection(doc);
            rectLine = new PolylineOptions().width(3).color(Color.BLUE);

            for (int i = 0; i < directionPoint.size(); i++) {
                rectLine.add(directionPoint.get(i));
            }


            return null;
        }

        /**
         * Runs on the UI thread, where map calls are allowed; the same rectLine object is added to
         * routes and used as the routeLines key so the drawn line can be found and removed later.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            routes.add(rectLine);
            routeLines.put(rectLine, map.addPolyline(rectLine));
            List<LatLng> positions = new ArrayList<>();
            positions.add(source);
            positions.add(destination);
            // The camera is fitted to the two end points, with the padding used in
            // moveCameraToPositions.
            moveCameraToPositions(positions);



            // The fragment may have been detached while the request ran, so the dialog and
            // orientation lock are only released when an activity is still attached.
            if (getActivity() != null) {
                if (showProgressDialog) {
                    ((MyActivity) getActivity()).getProgressDialog().dismiss();
                }
                ((MyActivity) getActivity()).unlockScreenOrientation();
            }
        }
    }


    /**
     * Stores four flags as arguments so they survive recreation of the fragment; the other two
     * flags keep the defaults applied in onCreateView.
     */
    public static TasksMapFragment newInstance(boolean isAroundMeEnabled, boolean performGeocode, boolean showRoute, boolean isTextOnMarkersEnabled) {
        TasksMapFragment f = new TasksMapFragment();

        Bundle args = new Bundle();

        args.putBoolean(IS_AROUNDME_ENABLED_ARGUMENT, isAroundMeEnabled);
        args.putBoolean(PERFORM_GEOCODE_ARGUMENT, performGeocode);
        args.putBoolean(SHOW_ROUTE_ARGUMENT, showRoute);
        args.putBoolean(TEXT_ON_MARKERS_ARGUMENT, isTextOnMarkersEnabled);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);


        // Fails fast at attach time so later listener calls cannot hit a host that does not
        // implement the interface.
        if ((activity instanceof TasksMapFragmentListener)) {
            listener = (TasksMapFragmentListener) activity;
        } else {
            throw new ClassCastException(activity.getClass().toString() + " must implement " + TasksMapFragmentListener.class.toString());
        }
        // Every attach starts with an empty task list, so tasks must be set again through setTasks
        // after the fragment is attached.
        tasks = new ArrayList<>();






    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (view != null) {
            LogCp.d(LOG_TAG, "Removing previous view...");
            // The view field can outlive an earlier view lifecycle of this fragment. A view from an
            // earlier inflation must be detached from its old parent before it can be returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws InflateException, view keeps the instance from the earlier pass, and
        // that instance receives the rest of this setup.
        try {
            view = inflater.inflate(R.layout.tasks_map_fragment, container, false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
            LogCp.w(LOG_TAG, "Map is already there, returning view as it is...");
        }

        Bundle arguments = getArguments();

        if (arguments != null) {
            LogCp.d(LOG_TAG, "Getting arguments...");

            // Defaults when a key is missing: performGeocode, showRoute, editableMarkers and
            // around-me are false; zoomOnCurrentLocation and textOnMarkers are true.
            performGeocode = arguments.getBoolean(PERFORM_GEOCODE_ARGUMENT, false);
            showRoute = arguments.getBoolean(SHOW_ROUTE_ARGUMENT, false);
            zoomOnCurrentLocation = arguments.getBoolean(ZOOM_ON_CURRENT_LOCATION_ARGUMENT, true);
            editableMarkers = arguments.getBoolean(EDITABLE_MARKERS_ARGUMENT, false);
            textOnMarkers = arguments.getBoolean(TEXT_ON_MARKERS_ARGUMENT, true);

            boolean isAroundMeEnabled = arguments.getBoolean(IS_AROUNDME_ENABLED_ARGUMENT, false);

            // The button is made visible and wired only when the flag is set; otherwise it keeps
            // the visibility the layout gives it.
            if (isAroundMeEnabled) {
                LogCp.d(LOG_TAG, "Showing aroundMe button...");
                view.findViewById(R.id.aroundMeButton).setVisibility(View.VISIBLE);
                (view.findViewById(R.id.aroundMeButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleAroundMe(v);
                    }
                });
            }
        }

        /* Init map */
        initMap(view);
        // Called once the map has been requested but before it is ready; mapInitialized follows
        // later from onMapReady.
        listener.taskMapFragmentViewCreated();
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
        super.onResume();


        // Refreshes the current-location marker on each resume; it does nothing until onMapReady
        // has set map.
        initCurrentLocation();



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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
    /**
     * Initialize Google map
     */
    private void initMap(View view) {


        // Without Play services no map is requested, map stays null, and every method that tests
        // map skips its work.
        if (!AppUtils.checkGooglePlayServices(getActivity())) {
            return;
        }


        // map outlives a recreated view, so the collections and around-me state are reset only
        // before the first map request; a later pass keeps the existing markers and routes.
        if (map == null) {


            mapMarkers = new LinkedHashMapWithIndex();
            routes = new ArrayList<>();
            routeLines = new LinkedHashMap<PolylineOptions, Polyline>();
            aroundMe = false;
            // Keeps the button's selected state in step with the freshly reset flag.
            view.findViewById(R.id.aroundMeButton).setSelected(aroundMe);

            ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapView)).getMapAsync(this);

        } else {
            LogCp.d(LOG_TAG, "Map already initialized");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        // The map is empty at this point, so the markers added below are the only ones on it.
        map.clear();

        // The current-location marker is placed before the tasks; mapMarkers is still empty here,
        // so the route branch in locateCurrentLocationMarker cannot run and only the zoom applies.
        initCurrentLocation();
        map.setOnMarkerDragListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        /* After creating map, it is space to populate it if It's neede */
        populateMap(tasks);
        /* A localize request made before the map was ready is processed now */
        if (toLocalize != null) {
            // Runs after populateMap, so localize finds the marker if the task was among tasks;
            // otherwise it adds a new one through locate.
            localize(toLocalize);
            toLocalize = null;
        }

        listener.mapInitialized();
    }

    /**
     * Populates map with tasks in given object
     *
     * @param objects
     */
    private void populateMap(List<BrasaRexObject> objects) {
        // When map is null, nothing is drawn now, but the list stays in tasks, so onMapReady draws
        // it later.
        if (map != null) {


            for (Object object : objects) {
                // checkPosition is false, so adding many tasks does not move the camera once per
                // task.
                locate(object, false);
            }
        } else {
            LogCp.w(LOG_TAG, "Map population unreachable (google play services needed)");
        }
    }

    /**
     * Removes every marker and line from the map, then puts back only the current-location marker
     * when a location is known; the task list is not redrawn.
     */
    public void clearMap() {
        LogCp.d(LOG_TAG, "Clearing map");
        if (map != null) {
            map.clear();
            mapMarkers.clear();

            aroundMe = false;
            if (getView() != null) {
                getView().findViewById(R.id.aroundMeButton).setSelected(aroundMe);
            }

            // The old marker was removed by map.clear(), so the reference is dropped and
            // locateCurrentLocationMarker creates a new one instead of moving a removed one.
            currentLocationMarker = null;

            if (listener.getLocation() != null) {
                locateCurrentLocationMarker();
            }
        }
    }

    /**
     * Matches by task id, makes the marker non-draggable and redraws its normal icon with its
     * existing number; the object must be a Task.
     */
    public void unselectMapItem(Object object) {
        if (mapMarkers != null) {
            for (Marker key : mapMarkers.keySet()) {
                if (((Task) mapMarkers.get(key)).getTaskId() == ((Task) object).getTaskId()) {
                    LogCp.d(LOG_TAG, "Disabling element: " + ((Task) object).getTaskId());
                    key.setDraggable(false);
                    key.setIcon(getMarkerIcon(((Task) object).getPriority(), mapMarkers.getIndexOf(key) + 1, false));
                    return;
                }
            }
            LogCp.w(LOG_TAG, "Given object has no marker on the map!");
        }
    }

    /**
     * Set a marker for the given object and stores the relation between both in {@link #mapMarkers}
     *
     * @param object given object
     */
    private void locate(Object object, boolean checkPosition) {

        Task location = (Task) object;

        // The new marker is numbered mapMarkers.size() + 1 before it is inserted; with two markers
        // already present, it shows 3.
        LogCp.d(LOG_TAG, "Locating " + location.getName() + " with position: " + (mapMarkers.size() + 1));
        LatLng position = location.getLatLng();


        BitmapDescriptor icon = getMarkerIcon(location.getPriority(), mapMarkers.size() + 1, false);

        Marker marker = map.addMarker(new MarkerOptions()
                .position(position)
                .icon(icon));

        marker.setDraggable(false);
        mapMarkers.put(marker, object);

        // A position of exactly (0, 0) is treated as having no coordinates; the marker is still
        // stored, hidden, so it keeps its number and can be shown later by localize or a map
        // click.
        if (position.latitude == 0.0 && position.longitude == 0.0) {
            LogCp.d(LOG_TAG, "latLong undefined - Setting marker invisible");

            marker.setVisible(false);
            if (performGeocode) {
                LogCp.d(LOG_TAG, "Performing geolocalization");
                List<Object> objects = new ArrayList<Object>();
                objects.add(object);
                performGeocode(objects);
            }

        } else {
            LogCp.d(LOG_TAG, "LatLong defined - Setting marker visible");
            marker.setVisible(true);

            // In edit mode the marker becomes draggable and switches to the dragging icon as soon
            // as it is visible.
            if (editableMarkers) {
                editMarker((Task) object);
            }

            // checkPosition is true only when localize adds a task while zoomOnCurrentLocation is
            // false.
            if (checkPosition) {
                moveCameraTo(object);
            }


            if (editableMarkers) {
                Toast.makeText(getActivity(), getString(R.string.move_address_marker), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Maps priority 1, 2 and 3 to the high, medium and low drawables and text colours; any other
     * value keeps the unknown text colour and uses the medium dragging drawable when dragable, or
     * the unchecked client drawable when not. For example, priority 5 and not dragable gives the
     * unchecked drawable with the unknown colour.
     */
    private BitmapDescriptor getMarkerIcon(int priority, int position, boolean dragable) {
        Bitmap icon;
        int colorText = this.getResources().getColor(R.color.priority_unknown_color);

        if (dragable) {
            switch (priority) {
                default:
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tasks_marker_dragging_medium);
                    break;

                case 3: //Low
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tasks_marker_dragging_low);
                    colorText = this.getResources().getColor(R.color.priority_low_color);
                    break;

                case 2: //Medium
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tasks_marker_dragging_medium);
                    colorText = this.getResources().getColor(R.color.priority_medium_color);
                    break;

                case 1: //High
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tasks_marker_dragging_high);
                    colorText = this.getResources().getColor(R.color.priority_high_color);
                    break;
            }

        } else {
            switch (priority) {
                default:
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_client_marker_unchecked);
                    break;

                case 2: //Medium
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tasks_marker_priority_medium);
                    colorText = this.getResources().getColor(R.color.priority_medium_color);
                    break;

                case 1: //High
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tasks_marker_priority_high);
                    colorText = this.getResources().getColor(R.color.priority_high_color);
                    break;

                case 3: //Low
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tasks_marker_priority_low);
                    colorText = this.getResources().getColor(R.color.priority_low_color);
                    break;
            }
        }

        // The marker's number, such as 3, is written onto the bitmap in the priority colour only
        // when textOnMarkers is on.
        if (textOnMarkers) {
            icon = AppUtils.drawTextOnMarkerTask(getActivity(), icon, String.valueOf(position), colorText);
        }


        return BitmapDescriptorFactory.fromBitmap(icon);

    }


    /**
     * Prepares current location marker
     */
    private void initCurrentLocation() {
        // Both map and a known location are needed; locateCurrentLocationMarker assumes both.
        if (map != null) {

            if (listener.getLocation() != null) {
                locateCurrentLocationMarker();
            }

        }
    }

    /**
     * Precondition: map is set and listener.getLocation() is not null, which every caller checks
     * first.
     */
    private void locateCurrentLocationMarker() {
        LatLng position = new LatLng(listener.getLocation().getLatitude(), listener.getLocation().getLongitude());

        if (currentLocationMarker == null) {
            LogCp.d(LOG_TAG, "Creating current location marker: " + position.toString());
            currentLocationMarker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_marker)));
            currentLocationMarker.setDraggable(false);
        } else {
            LogCp.d(LOG_TAG, "Updating current location marker: " + position.toString());
            currentLocationMarker.setPosition(position);
        }

        // With exactly one task marker and showRoute on, a route is drawn instead of zooming;
        // otherwise, if allowed, the camera zooms to level 15 over 2000 ms.
        if (showRoute && mapMarkers.size() == 1) {
            LogCp.d(LOG_TAG, "Showing route to marker");
            showRouteFromCurrentLocationToMarker(mapMarkers.keySet().iterator().next());
        } else if (zoomOnCurrentLocation) {
            LogCp.d(LOG_TAG, "Zoom on current location");
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15), 2000, null);
        }
    }

    /**
     * Creates a movement of camera to the given object
     *
     * @param object given object
     */
    public void moveCameraTo(Object object) {
        // Finds the first marker whose task id matches; a hidden marker still at (0, 0) leaves the
        // camera where it is.
        for (Marker key : mapMarkers.keySet()) {
            if (((Task) mapMarkers.get(key)).getTaskId() == ((Task) object).getTaskId()) {

                if (key.getPosition().latitude == 0.0 && key.getPosition().longitude == 0.0 ) {
                    return;
                }
                LogCp.d(LOG_TAG, "Zoom on item with ID: " + ((Task) object).getTaskId());
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(key.getPosition(), 15), 2000, null);
                break;
            }
        }
    }

    /**
     * Builds bounds that contain every given point, then animates to them with a 75-pixel margin;
     * the list must not be empty, or build() has no points.
     */
    private void moveCameraToPositions(List<LatLng> positions) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng position : positions) {
            builder.include(position);
        }


        LatLngBounds bounds = builder.build();

        int padding = 75; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        map.animateCamera(cu);
    }

    /**
     * Set a new position for the marker corresponding to the given object
     *
     * @param object given object
     */
    public void askForLocalize(Task object) {
        // Before the map is ready, only the latest request is kept, because each call overwrites
        // toLocalize.
        if (map != null) {
            localize(object);
        } else {
            /* map not ready yet: keep the request until onMapReady */
            toLocalize = object;
        }
    }

    /**
     * Updates the existing marker for the task, or adds one through locate when none matches by
     * task id.
     */
    private void localize(Object object) {
        /* First of all, find currentMarker */
        for (Marker key : mapMarkers.keySet()) {
            if (((Task) mapMarkers.get(key)).getTaskId() == ((Task) object).getTaskId()) {

                // An unchanged position only re-centres the camera; a changed one either hides the
                // marker for (0, 0) or moves it and centres on it.
                if (((Task) object).isSamePosition(key.getPosition())) {
                    LogCp.d(LOG_TAG, "Localize - geoposition does not changed!");
                    moveCameraTo(object);
                } else {
                    LogCp.d(LOG_TAG, "Localize - geoposition changed!");
                    LatLng newLatLng = ((Task) object).getLatLng();

                    if (newLatLng.latitude == 0.0 && newLatLng.longitude == 0.0) {
                        LogCp.d(LOG_TAG, "Localize - New position has no geolocalization");
                        key.setVisible(false);
                    } else {
                        LogCp.d(LOG_TAG, "Updating marker position...");
                        key.setPosition(newLatLng);
                        key.setVisible(true);
                        moveCameraTo(object);
                    }
                }

                // Runs whatever the outcome, so in edit mode even a hidden marker becomes
                // draggable and gets the dragging icon.
                if (editableMarkers) {
                    editMarker((Task) object);
                }


                // Routes are drawn only in single-task mode; showRouteFromCurrentLocationToMarker
                // itself skips hidden markers.
                if (showRoute && mapMarkers.size() == 1) {
                    LogCp.d(LOG_TAG, "Showing route to item with ID: " + ((Task) object).getTaskId());
                    showRouteFromCurrentLocationToMarker(key);
                }

                // In edit mode the message asks the user to place a hidden marker or move a
                // visible one; otherwise a message appears only when no position was found.
                if (getActivity() != null) {
                    if (editableMarkers) {
                        if (!key.isVisible()) {
                            Toast.makeText(getActivity(), R.string.place_address_marker, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.move_address_marker, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (!key.isVisible()) {
                            Toast.makeText(getActivity(), getString(R.string.address_not_found), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // The proximity check runs after every update of an existing marker, not when a
                // new one is added.
                checkMarkersNearCurrentLocation();
                return;
            }
        }

        LogCp.d(LOG_TAG, "Localize - There is no marker for this task! adding one...");
        // The camera follows the new task only when zooming on the current location is off.
        locate(object, !zoomOnCurrentLocation);

    }

    /**
     * Makes the matching marker draggable and redraws it with the dragging icon, keeping its
     * number.
     */
    public void editMarker(Task object) {
        for (Marker key : mapMarkers.keySet()) {
            if (((Task) mapMarkers.get(key)).getTaskId() == object.getTaskId()) {
                LogCp.d(LOG_TAG, "Setting marker draggable...");
                key.setDraggable(true);

                key.setIcon(getMarkerIcon((object).getPriority(), mapMarkers.getIndexOf(key) + 1, true));

                return;
            }
        }

        LogCp.w(LOG_TAG, "Given object has no marker on the map!");

    }

    /**
     * Redraws the icon after a priority change and keeps the dragging or normal style from the
     * marker's current draggable state.
     */
    public void notifyElementChanged(Task object) {
        if (mapMarkers != null) {
            for (Marker key : mapMarkers.keySet()) {
                if (((Task) mapMarkers.get(key)).getTaskId() == object.getTaskId()) {
                    LogCp.d(LOG_TAG, "Updating marker for: " + object.getTaskId());
                    key.setIcon(getMarkerIcon((object).getPriority(), mapMarkers.getIndexOf(key) + 1, key.isDraggable()));
                    return;
                }
            }
            LogCp.w(LOG_TAG, "Given object has no marker on the map!");
        }
    }

    /**
     * Called by listener when a button pressed
     *
     * @param v
     */
    private void toggleAroundMe(View v) {
        // Only the flag and the button's selected state change here.
        aroundMe = !aroundMe;
        LogCp.d(LOG_TAG, "AroundMe: " + aroundMe);
        v.setSelected(aroundMe);
    }

    private void disableAroundMe() {
        LogCp.d(LOG_TAG, "Disabling aroundMe");
        if (getView().findViewById(R.id.aroundMeButton) != null) {
            getView().findViewById(R.id.aroundMeButton).setEnabled(false);
        } else {
            LogCp.w(LOG_TAG, "Aroundme can not be disabled - button is null");
        }
    }

    private void enableAroundMe() {
        LogCp.d(LOG_TAG, "Enabling aroundMe");
        if (getView().findViewById(R.id.aroundMeButton) != null) {
            getView().findViewById(R.id.aroundMeButton).setEnabled(true);
        } else {
            LogCp.w(LOG_TAG, "Aroundme can not be enabled - button is null");
        }
    }

    private void performGeocode(List<Object> tasks) {
    }

    /**
     * Acts only on a one-element list; localize then reads the task's coordinates again.
     */
    public void geocodeFinished(List<Object> tasks) {
        LogCp.d(LOG_TAG, "Geocode finished.");
        if (tasks.size() == 1) {
            localize((Task) tasks.get(0));
        }
    }

    /**
     * Needs an attached activity, a known location, a visible marker and a network connection;
     * otherwise no request is made.
     */
    private void showRouteFromCurrentLocationToMarker(Marker marker) {
        LogCp.d(LOG_TAG, "Current number of routeLines: " + routeLines.size());
        LogCp.d(LOG_TAG, "Current number of routes: " + routes.size());

        if (getActivity() != null && listener.getLocation() != null && marker.isVisible()
                && AppUtils.checkConnectionWithoutToast(getActivity())) {

            Task task = (Task) mapMarkers.get(marker);
            for (int i = 0; i < routes.size(); i++) {
                PolylineOptions polylineOptions = routes.get(i);
                // A stored route whose last point matches this task's position is removed from the
                // map and from both collections before a new one is requested.
                if (task.isSamePosition(polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1))) {
                    LogCp.d(LOG_TAG, "Route to this point already added! Removing previous route");
                    routes.remove(polylineOptions);
                    Polyline polyline = routeLines.get(polylineOptions);
                    polyline.remove();
                    routeLines.remove(polylineOptions);
                }
            }
            // The route starts at the current location and ends at the marker; the listener
            // decides whether a progress dialog is shown.
            new GetDirections(new LatLng(listener.getLocation().getLatitude(), listener.getLocation().getLongitude()), marker.getPosition(), listener.showGetDirectionsDialog()).execute();
        } else {
            LogCp.w(LOG_TAG, "Route can not be shown - current location unreachable");
        }
    }

    /**
     * Returns null while the listener has no location.
     */
    public LatLng getCurrentLocation() {
        if (listener.getLocation() != null) {
            return new LatLng(listener.getLocation().getLatitude(), listener.getLocation().getLongitude());
        } else {
            return null;
        }
    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0]; tasks within 500 m
     * are collected, and the listener is called only when at least one is found.
     */
    public void checkMarkersNearCurrentLocation() {
        if (listener.getLocation() != null) {
            List<Task> elementsNear = new ArrayList<Task>();
            for (Marker marker : mapMarkers.keySet()) {
                float[] results = new float[1];
                LatLng markerPos = marker.getPosition();
                Location.distanceBetween(listener.getLocation().getLatitude(), listener.getLocation().getLongitude(), markerPos.latitude, markerPos.longitude, results);
                LogCp.d(LOG_TAG, "Distance: " + results[0]);
                if (results[0] <= 500) {
                    LogCp.d(LOG_TAG, "Element is near!");
                    elementsNear.add((Task) mapMarkers.get(marker));
                }
            }

            if (!elementsNear.isEmpty()) {
                LogCp.d(LOG_TAG, "There are " + elementsNear.size() + " elements near!");
                listener.mapElementsNear(elementsNear);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default click handling for the current-location
        // marker.
        if (marker.equals(currentLocationMarker)) {
            LogCp.d(LOG_TAG, "Current Location Marker clicked, do nothing");
            return false;
        }
        if (mapMarkers.containsKey(marker)) {
            LogCp.d(LOG_TAG, "Marker clicked!");
            // Returning true consumes the click so the default handling does not run for task
            // markers.
            listener.mapElementClicked(mapMarkers.get(marker));
            return true;
        } else {
            LogCp.w(LOG_TAG, "Marker clicked is not in the list");
            return false;
        }

    }


    @Override
    public void onMapClick(LatLng latLng) {
        LogCp.d(LOG_TAG, "Map clicked on " + latLng.latitude + ", " + latLng.longitude);

        // Placement mode: with editable markers and a single hidden task marker, a tap puts the
        // marker there and reports the new position; visible markers are moved by dragging
        // instead.
        if (editableMarkers && mapMarkers.size() == 1) {
            Marker marker = mapMarkers.keySet().iterator().next();
            if (!marker.isVisible()) {
                LogCp.d(LOG_TAG, "Setting marker on clicked map position");
                marker.setPosition(latLng);
                marker.setVisible(true);
                moveCameraTo(mapMarkers.get(marker));
                listener.mapElementEdited(mapMarkers.get(marker), marker.getPosition());
                Toast.makeText(getActivity(), getString(R.string.move_address_marker), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        LogCp.d(LOG_TAG, "Drag element: " + ((Task) mapMarkers.get(marker)).getName() + " started on: " + marker.getPosition().toString());
    }

    @Override
    public void onMarkerDrag(Marker marker) {


    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Reports the new position to the listener and re-centres on it; the Task's own
        // coordinates are not changed here.
        LogCp.d(LOG_TAG, "Drag element: " + ((Task) mapMarkers.get(marker)).getName() + " ended on: " + marker.getPosition().toString());
        moveCameraTo(mapMarkers.get(marker));
        listener.mapElementEdited(mapMarkers.get(marker), marker.getPosition());
    }

    /**
     * Callbacks the host activity must provide; getLocation is read on demand each time a position
     * is needed, and a null return means no location is known.
     */
    public interface TasksMapFragmentListener {
        void taskMapFragmentViewCreated();

        void mapInitialized();

        void mapElementClicked(Object object);

        void mapElementEdited(Object object, LatLng newPosition);

        void mapElementsNear(List<Task> elements);

        /**
         * Read each time a route is requested, to decide whether GetDirections shows the progress
         * dialog.
         */
        boolean showGetDirectionsDialog();

        Location getLocation();
    }

    /**
     * Replaces the stored list and adds markers for it without removing existing ones; call
     * clearMap first to replace what is shown. Before the map is ready, the list is drawn by
     * onMapReady.
     */
    public void setTasks(List<BrasaRexObject> objects) {
        this.tasks = objects;
        populateMap(tasks);
    }

}
