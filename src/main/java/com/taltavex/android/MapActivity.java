/*
 * Shows a map of projects near the device and refreshes it on a five-second loop while the
 * activity is in the foreground. On create it requests search parameters and sidebar menus, builds
 * a location client whose connection starts the map fragment load, and sets up the buttons and a
 * distance seek bar whose value is saved through Utils. Once onMapReady stores the map, each
 * refresh goes through getLocationData: getUserLocation reads the last known location when
 * fine-location permission is granted, then getNearbyProjects posts it with the saved radius and
 * rebuilds projectList and the map markers from the reply. The markers list, projectList and
 * projectCount are shared by the response handler, updateCamera and the button handlers, which
 * pass the lists on to other screens.
 */
package com.taltavex.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.custom.MyJsonHttpResponseHandler;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Menu;
import com.taltavex.android.model.Project;
import com.taltavex.android.model.SearchParam;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mancj.slideup.SlideUp;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends MyActivity
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set only in onMapReady; until then it is null and both getUserLocation and getNearbyProjects
     * skip their work, so early timer ticks do nothing.
     */
    GoogleMap mMap;
    Handler handler;

    /**
     * Gates the refresh in the seek bar's stop-tracking callback, so dragging before the map loads
     * only saves the distance.
     */
    boolean isMapReady = false;

    /**
     * Refreshed from the fused provider on each tick when permission is held and set to null when
     * it is not; while null, no project request is sent and the Utility link asks the user to
     * wait.
     */
    Location mLastKnownLocation;
    CameraPosition mCameraPosition;
    private GoogleApiClient mGoogleApiClient;

    TextView marqueeTextView, distanceTextView;
    FloatingActionButton listFab, searchFab;

    AppCompatSeekBar distanceSeekbar;

    SlideUp slideUp;

    /**
     * Stays null until the sidebar menu response arrives; onOtherLinks case 3 checks it before
     * opening the grid.
     */
    ArrayList<Menu> menuList;

    /**
     * Latched to true once the fine-location check passes; getUserLocation uses it to choose
     * between enabling the location layer and clearing the stored location.
     */
    boolean mLocationPermissionGranted = false;

    /**
     * Holds every marker added by addMarker, so removeAllMarkers can take them off the map before
     * each rebuild and updateCamera can fit them into view.
     */
    List<Marker> markers = new ArrayList<>();

    /**
     * Rebuilt from each nearby-projects response; the list button only opens the list screen when
     * it is non-empty.
     */
    ArrayList<Project> projectList = new ArrayList<>();
    ArrayList<Project> searchProjectList = new ArrayList<>();

    /**
     * Size of the previous response. The camera is refit only when the new count differs, so with
     * 3 projects then 3 again the five-second refresh leaves the user's view alone, while 3 then 5
     * triggers a refit.
     */
    int projectCount = 0;

    /**
     * Both values are kilometres; the seek bar stores the distance minus MIN_DISTANCE as its
     * progress.
     */
    private final int MIN_DISTANCE = 15;
    private final int MAX_DISTANCE = 100;

    /**
     * Request code passed to requestAppPermissions in onMapReady and matched in
     * onPermissionsGranted.
     */
    public final int PERMISSION_FINE_LOCATION = 106;

    /**
     * Filled by getSearchParams; the category and department lists, together with statusList, are
     * handed to the search screen.
     */
    ArrayList<SearchParam> categoryList = new ArrayList<>();
    ArrayList<SearchParam> financialYearList = new ArrayList<>();
    ArrayList<SearchParam> deptList = new ArrayList<>();

    ArrayList<String> statusList = new ArrayList<>();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_map;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Refreshes at once after the grant instead of waiting for the next timer tick.
        if (requestCode == PERMISSION_FINE_LOCATION) {
            getLocationData();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.logger("UserId: " + Utils.loadUserId(myContext));
        Utils.logger("Mobile: " + Utils.loadMobileNumber(myContext));
        Utils.logger("isAdmin: " + Utils.loadIsAdmin(myContext));

        // Both requests run asynchronously alongside map setup, which is why the buttons that use
        // their results check for empty or null lists first.
        getSearchParams();
        getMenuItems();

        handler = new Handler();

        View mainSlideUpView = findViewById(R.id.main_slide_up_view);
        mainSlideUpView.setVisibility(View.GONE);

        // enableAutoManage lets the library connect and disconnect the client with the activity's
        // start and stop, and routes unresolved failures to onConnectionFailed; a successful
        // connection reaches onConnected, which starts the map load.
        mGoogleApiClient = new GoogleApiClient.Builder(myContext)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();


        listFab = findViewById(R.id.main_list_fab);
        listFab.setImageDrawable(new IconicsDrawable(myContext)
                .icon(FontAwesome.Icon.faw_list)
                .color(Color.WHITE)
        );
        listFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // projectList is empty until the first successful nearby-projects response, so a
                // tap before then only shows a toast.
                if (projectList.size() > 0) {
                    Intent i = new Intent(myContext, MasterActivity.class);
                    // With CLEAR_TOP, an existing MasterActivity in the task is brought forward
                    // and the activities above it are closed, rather than a new copy being
                    // stacked.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("type", "Project");
                    i.putExtra("schemeList", projectList);
                    startActivity(i);

                } else
                    Utils.toaster(myContext, "Fetching projects. Please try again.");
            }
        });

        searchFab = findViewById(R.id.main_search_fab);
        searchFab.setImageDrawable(new IconicsDrawable(myContext)
                .icon(FontAwesome.Icon.faw_search)
                .color(Color.WHITE)
        );
        searchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(myContext, MasterActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Search");
                // These lists may still be empty if the search-parameters response has not arrived
                // yet.
                i.putExtra("schemeList", searchProjectList);
                i.putExtra("categoryList", categoryList);
                i.putExtra("deptList", deptList);
                i.putExtra("statusList", statusList);
                startActivity(i);
            }
        });
        searchFab.setVisibility(View.VISIBLE);

        marqueeTextView = findViewById(R.id.main_marquee_text);
        marqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marqueeTextView.setEnabled(true);
        marqueeTextView.setSelected(true);
        marqueeTextView.setSingleLine(true);
        // Admin users do not see the marquee text.
        if (Utils.loadIsAdmin(myContext)) {
            marqueeTextView.setVisibility(View.GONE);
        }

        distanceTextView = findViewById(R.id.main_distance_text);
        distanceSeekbar = findViewById(R.id.main_distance_seekbar);
        // Progress runs 0..85 and the listener adds MIN_DISTANCE, so the selectable range is 15 to
        // 100 km. Progress 0 gives 15 km and 85 gives 100 km.
        distanceSeekbar.setMax(MAX_DISTANCE - MIN_DISTANCE);
        distanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including the setProgress call at the end of
                // onCreate, so the saved distance is re-saved on startup.
                int distance = progress + MIN_DISTANCE;
                Utils.logger("Saved Distance: " + distance);
                Utils.saveDistance(myContext, distance);
                distanceTextView.setText(distance + " km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the end of a drag triggers a refresh, so sliding through many values sends
                // one request rather than one per step.
                if (isMapReady) {
                    Utils.toaster(myContext, "Updating Range");
                    getLocationData();
                }
            }
        });
        // setProgress clamps to 0..85. onProgressChanged fires only when progress actually
        // changes, so a saved 15 km (progress 0) never reaches it; the label is set directly below
        // for that reason.
        distanceSeekbar.setProgress(Utils.loadDistance(myContext) - MIN_DISTANCE);
        distanceTextView.setText(Utils.loadDistance(myContext) + " km");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the refresh loop with an immediate run; fetchLocation reposts itself every delay
        // milliseconds.
        handler.post(fetchLocation);
    }

    @Override
    protected void onPause() {
        // Removing the pending run stops the loop while the activity is hidden; onResume starts it
        // again.
        handler.removeCallbacks(fetchLocation);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(fetchLocation);
        super.onDestroy();
    }

    /**
     * Milliseconds between refresh runs.
     */
    int delay = 5000;
    Runnable fetchLocation = new Runnable() {

        @Override
        public void run() {
            getLocationData();

            // Reposting itself keeps the loop going until onPause or onDestroy removes it; each
            // run sends a new nearby-projects request when a location is known.
            handler.postDelayed(this, delay);
        }
    };

    private void getSearchParams() {
        // Called once from onCreate, so each list below is appended to once per activity instance.
        RESTClient.get(this, "getAllSearchParameters/v2/searchparams", null,
                new MyJsonHttpResponseHandler(myContext, getProgressDialog()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        JSONArray categoryJsonArray = response.optJSONArray("category");
                        JSONArray financialYearJsonArray = response.optJSONArray("financial_year");
                        JSONArray deptJsonArray = response.optJSONArray("departments");
                        JSONArray statusJsonArray = response.optJSONArray("project_status");
                        // Each list receives the entries of its array, keyed by the id and name
                        // fields given; a missing array in the response leaves that list as it
                        // was.
                        SearchParam.addAll(categoryJsonArray, "cat_ID", "cat_name", categoryList);
                        SearchParam.addAll(financialYearJsonArray, "ID", "post_title", financialYearList);
                        SearchParam.addAll(deptJsonArray, "ID", "post_title", deptList);
                        // A response without project_status leaves statusList empty; otherwise
                        // each entry is added as a string.
                        if (statusJsonArray != null) {
                            for (int i = 0; i < statusJsonArray.length(); i++) {
                                statusList.add(statusJsonArray.optString(i));
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fills menuList from the sidebar menus, which the Information Center grid shows.
     */
    private void getMenuItems() {
        // The menu is requested for the mobile number saved on the device.
        RequestParams params = new RequestParams("mobilenumber", Utils.loadMobileNumber(myContext));
        final String endpoint = "sidebar/v2/menu";
        RESTClient.post(myContext, endpoint, params, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), endpoint, true) {
            @Override
            protected void action(JSONArray response) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // Gson maps the whole array to a list of Menu, replacing menuList in one
                // assignment, so readers see either null or the full list.
                menuList = gson.fromJson(response.toString(), new TypeToken<ArrayList<Menu>>() {
                }.getType());
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The map is requested only after the client connects, so the client is connected when
        // onMapReady leads to getLastLocation.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_project_map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        isMapReady = true;

        mMap.getUiSettings().setMapToolbarEnabled(false);

        // The info window belongs to a marker whose tag addMarker set to its Project, which is
        // passed on to the details screen.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent i = new Intent(myContext, ProjectDetailsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Project");
                i.putExtra("project", (Project) marker.getTag());
                startActivity(i);
            }
        });

        // Until the user grants the permission, getUserLocation clears the location and no
        // projects are requested; onPermissionsGranted then runs a refresh.
        requestAppPermissions(new
                String[]{Manifest.permission.ACCESS_FINE_LOCATION}, R.string.permissions_location, PERMISSION_FINE_LOCATION);

        // Initial load right after the map is ready, without waiting for the next timer tick.
        getLocationData();

    }

    private void getNearbyProjects() {

        // Both the map and a location are required; without them the request is skipped and the
        // next tick tries again.
        if (mMap != null && mLastKnownLocation != null) {
            String myLat = String.valueOf(mLastKnownLocation.getLatitude());
            String myLong = String.valueOf(mLastKnownLocation.getLongitude());

            Utils.logger("Loaded Distance: " + Utils.loadDistance(myContext));

            RequestParams params = new RequestParams();
            // The radius is the saved distance in kilometres, for example 15 after the seek bar is
            // moved fully left.
            params.add("search_radius", "" + Utils.loadDistance(myContext));
            params.add("mylat", myLat);
            params.add("mylong", myLong);
            params.add("mobilenumber", Utils.loadMobileNumber(myContext));

            RESTClient.post(myContext, "projectByLatLongDistance/v2/user", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            JSONArray projectJSONArray = response.optJSONArray("projects");

                            // The list and the markers are both cleared before the rebuild, so the
                            // map and the list always reflect only the latest response.
                            projectList.clear();

                            removeAllMarkers();

                            // An answer without a projects array means no projects nearby.
                            for (int i = 0; projectJSONArray != null && i < projectJSONArray.length(); i++) {

                                JSONObject jsonObject = projectJSONArray.optJSONObject(i);
                                Gson gson = new GsonBuilder().serializeNulls().create();
                                Project project = gson.fromJson(jsonObject.toString(),
                                        new TypeToken<Project>() {
                                        }.getType());
                                projectList.add(project);

                                // Projects whose latitude or longitude is exactly 0 stay in the
                                // list but get no marker; for example latitude 0 with longitude 12
                                // is skipped.
                                if (project.getProjectInfo().getLatitude() != 0
                                        && project.getProjectInfo().getLongitude() != 0) {
                                    addMarker(
                                            new LatLng(
                                                    project.getProjectInfo().getLatitude(),
                                                    project.getProjectInfo().getLongitude()),
                                            project.getName(), project);
                                }
                            }

                            // With no projects a snackbar is shown and the camera is left where it
                            // is.
                            if (projectList.size() < 1) {
                                showSnackbar("No Projects Nearby", Snackbar.LENGTH_SHORT);
                            } else {

                                try {

                                    // The camera is refit only when the project count changed
                                    // since the last response.
                                    if (projectCount != projectList.size())
                                        updateCamera();

                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    Utils.logger("Snackbar Null");
                                }
                            }
                            // Updated on every response, including empty ones, so going from 0 to
                            // 0 projects does nothing while 0 to 4 triggers a refit.
                            projectCount = projectList.size();
                        }
                    });
        }
    }

    /**
     * Builds bounds around the user's position and every current marker and animates the camera to
     * fit them. The screen size, not the map view size, is passed as the area, and the padding is
     * 20% of the screen width; on a 1080 px wide screen that is 216 px on each side.
     */
    private void updateCamera() {

        if (mLastKnownLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()));

            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.20); // offset from edges of the map, 20% of screen width
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mMap.animateCamera(cu);
        }
    }

    /**
     * Default red marker whose tag holds the Project, so the info window click can open that
     * project's details.
     */
    private void addMarker(LatLng position, String title, Project project) {
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(position)
                .title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        marker.setTag(project);
        markers.add(marker);
    }

    /**
     * Removes each marker from the map, then empties the list so updateCamera does not include
     * stale positions.
     */
    private void removeAllMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Updates the location layer from the permission state, reads the last known location and,
     * only while no projects are loaded, moves the camera to it at zoom 14. After projects arrive,
     * later ticks leave the camera alone so the user's panning is kept.
     */
    public void getUserLocation() {

        if (mMap != null) {
            // Check if user has granted Location permission
            if (ActivityCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
            }

            if (mLocationPermissionGranted) {
                // To turn ON Location Layer on Map
                mMap.setMyLocationEnabled(true);

                // To show an embedded Location Button on Map
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                // To turn OFF Location Layer on Map
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
            }

            // getLastLocation can return null, for example before any fix; then no request is sent
            // and the location button is turned off below.
            if (mLocationPermissionGranted)
                mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(
                        mGoogleApiClient);

            if (mCameraPosition != null) {
                // Camera moves happen only before projects are loaded; once the list is filled,
                // updateCamera decides the view.
                if (projectList.size() < 1)
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            } else if (mLastKnownLocation != null) {
                if (projectList.size() < 1)
                    mMap.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                                    mLastKnownLocation.getLongitude()), 14));
            } else {
                // Disabling the current location button when no location is known
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    /**
     * The location is read first so the project request that follows uses the latest position.
     */
    private void getLocationData() {
        Utils.logger("getting position and data");
        getUserLocation();
        getNearbyProjects();
    }

    public void onOtherLinks(View view) {
        // The clicked view's tag must be a number: 1 opens utilities around the current location,
        // 2 the e-Service directory, 3 the Information Center grid and 4 the broadcast notices.
        // Other numbers do nothing, and a non-numeric tag makes parseInt throw
        // NumberFormatException.
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag) {
            case 1:
                // Utilities are searched around the device, so this waits until a location is
                // known.
                if (mLastKnownLocation != null) {
                    Intent i = new Intent(myContext, MasterActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("type", "Utility");
                    i.putExtra("lat", "" + mLastKnownLocation.getLatitude());
                    i.putExtra("lng", "" + mLastKnownLocation.getLongitude());
                    startActivity(i);
                } else {
                    Utils.toaster(myContext, "Please wait, we are getting your location. Please try again.");
                }
                break;
            case 2:
                Intent i2 = new Intent(myContext, MasterActivity.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i2.putExtra("type", "Dynamic");
                // The Menu carries a name, a request path that includes the saved mobile number
                // and the post type, and that post type again.
                i2.putExtra("menu", new Menu("e-Service", "listInfo/v2/all?mobilenumber="
                        + Utils.loadMobileNumber(myContext)
                        + "&post_type=web_directory", "web_directory"));
                startActivity(i2);
                break;
            case 3:
                // menuList is filled by getMenuItems' response; until it arrives the user is asked
                // to retry.
                if (menuList != null && menuList.size() > 0) {
                    Intent i3 = new Intent(myContext, MasterGridActivity.class);
                    i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i3.putExtra("items", menuList);
                    startActivity(i3);
                } else {
                    Utils.toaster(myContext, "Please wait, we are getting the items. Please try again.");
                }
                break;
            case 4:
                Intent i4 = new Intent(myContext, MasterActivity.class);
                i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i4.putExtra("type", "Dynamic");
                i4.putExtra("menu", new Menu("Broadcast", "listInfo/v2/all?mobilenumber="
                        + Utils.loadMobileNumber(myContext)
                        + "&post_type=notice", "notice"));
                startActivity(i4);
                break;
        }
    }

    private LatLng getLocation(double y0, double x0, int radius) {
        Random random = new Random();

        // Convert radius from meters to degrees
        double radiusInDegrees = radius / 111000f;

        double u = random.nextDouble();
        double v = random.nextDouble();
        double w = radiusInDegrees * Math.sqrt(u);
        double t = 2 * Math.PI * v;
        double x = w * Math.cos(t);
        double y = w * Math.sin(t);

        // Adjust the x-coordinate for the shrinking of the east-west distances
        double new_x = x / Math.cos(Math.toRadians(y0));

        double foundLongitude = new_x + x0;
        double foundLatitude = y + y0;
        Utils.logger("Longitude: " + foundLongitude + "  Latitude: " + foundLatitude);

        return new LatLng(foundLatitude, foundLongitude);
    }

}
