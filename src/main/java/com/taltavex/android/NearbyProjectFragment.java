/*
 * Shows a map of projects near the device's last known location, within a radius chosen on a seek
 * bar, plus a scrolling line of notice titles and, for admin users, a search panel. onCreateView
 * starts the notice request, loads search parameters for admins and connects a GoogleApiClient.
 * onConnected then requests the map, and onMapReady calls getLocationData, which reads the
 * location and posts the nearby-project query. Each successful reply replaces projectList and the
 * markers together, and may refit the camera. Every response handler casts getActivity() to
 * MapActivity, so the fragment only works inside that activity.
 */
package com.taltavex.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.taltavex.android.custom.MyJsonHttpResponseHandler;
import com.taltavex.android.custom.MySliderView;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Notice;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyProjectFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built with enableAutoManage, so its connection follows the host activity's lifecycle;
     * getUserLocation reads the last location through it.
     */
    private GoogleApiClient mGoogleApiClient;
    FloatingActionButton searchFab, listFab;
    /**
     * Set only in onMapReady; releasing the seek bar checks it so no fetch starts before mMap
     * exists.
     */
    boolean isMapReady = false;
    GoogleMap mMap;
    /**
     * When non-null and no projects are loaded, getUserLocation moves the camera here instead of
     * to the device location.
     */
    CameraPosition mCameraPosition;
    /**
     * Once set to true in getUserLocation it is never set back to false by this code.
     */
    boolean mLocationPermissionGranted = false;

    /**
     * Each marker is added by addMarker with its Project as tag, which the info-window click
     * reads; removeAllMarkers empties both the map and this list.
     */
    List<Marker> markers = new ArrayList<>();
    /**
     * Replaced on every successful nearby reply; the list button sends it to MasterActivity, and
     * its size decides whether getUserLocation may move the camera.
     */
    ArrayList<Project> projectList = new ArrayList<>();
    Location mLastKnownLocation;
    /**
     * Size of the previous nearby result; the camera is refit only when the new size differs, e.g.
     * 5 then 5 gives no refit, 5 then 7 refits.
     */
    int projectCount = 0;

    /**
     * Result of the last admin search, cleared before each fill and sent to MasterActivity.
     */
    ArrayList<Project> searchProjectList = new ArrayList<>();
    /**
     * Filled by getSearchParams in response order; spinner indexes from the search panel are used
     * directly as positions in these lists.
     */
    ArrayList<SearchParam> categoryList = new ArrayList<>();
    ArrayList<SearchParam> financialYearList = new ArrayList<>();
    ArrayList<SearchParam> deptList = new ArrayList<>();
    ArrayList<String> statusList = new ArrayList<>();

    /**
     * The seek bar runs from 0 to MAX_DISTANCE - MIN_DISTANCE = 85, and progress p means
     * MIN_DISTANCE + p km, e.g. progress 35 gives 50 km.
     */
    private final int MIN_DISTANCE = 15;
    private final int MAX_DISTANCE = 100;

    /**
     * Stays null until createSearchDialog runs, which only happens for admins after the search
     * parameters arrive.
     */
    SlideUp slideUp;
    /**
     * Written in the panel's onSearch just before getSearchProjects reads them.
     */
    SearchParam selectedCategory, selectedDept;
    String selectedStatus;


    TextView marqueeTextView, distanceTextView;
    AppCompatSeekBar distanceSeekbar;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public NearbyProjectFragment() {
    }

    public static NearbyProjectFragment newInstance() {
        return new NearbyProjectFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nearby_project, container, false);

        getNotices();

        // The search panel stays hidden until createSearchDialog makes it visible.
        view.findViewById(R.id.main_slide_up_view).setVisibility(View.GONE);
        if (Utils.loadIsAdmin(getContext())) {
            getSearchParams();
        }

        // enableAutoManage routes connection failures to this fragment's onConnectionFailed; the
        // connect() below leads to onConnected, which starts loading the map.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .enableAutoManage(getActivity(), this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        listFab = view.findViewById(R.id.main_list_fab);
        listFab.setImageDrawable(new IconicsDrawable(getContext()).icon(FontAwesome.Icon.faw_list).color(Color.WHITE));
        listFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // projectList is empty until a nearby reply has returned at least one project.
                if(projectList.size()>0) {
                    Intent i = new Intent(getContext(), MasterActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("type", "Project");
                    // The list is passed as a Serializable extra, so each Project must be
                    // serializable for the intent to be delivered.
                    i.putExtra("schemeList", projectList );
                    startActivity(i);
                } else {
                    Utils.toaster(getContext(), "Fetching projects. Please try again.");
                }
            }
        });

        searchFab = view.findViewById(R.id.main_search_fab);
        searchFab.setImageDrawable(new IconicsDrawable(getContext()).icon(FontAwesome.Icon.faw_search).color(Color.WHITE));
        searchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // slideUp is created in createSearchDialog, which runs only after the admin search
                // parameters have loaded; until then the button does nothing.
                if (slideUp != null) {
                    slideUp.show();
                    searchFab.hide();
                    listFab.hide();
                }
            }
        });
        // Non-admins never get the search button, and admins do not see the notice ticker (below).
        if (!Utils.loadIsAdmin(getContext())) {
            searchFab.setVisibility(View.GONE);
        }

        marqueeTextView = view.findViewById(R.id.main_marquee_text);
        // A marquee only scrolls while the view is selected and single-line, hence these four
        // settings together.
        marqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marqueeTextView.setEnabled(true);
        marqueeTextView.setSelected(true);
        marqueeTextView.setSingleLine(true);

        if (Utils.loadIsAdmin(getContext()))
            marqueeTextView.setVisibility(View.GONE);

        distanceTextView = view.findViewById(R.id.main_distance_text);
        distanceSeekbar = view.findViewById(R.id.main_distance_seekbar);
        distanceSeekbar.setMax(MAX_DISTANCE - MIN_DISTANCE);
        distanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to km, e.g. progress 0 gives 15 km and progress 85 gives 100
                // km.
                int distance = MIN_DISTANCE + progress;
                Utils.logger("Saved Distance: " + distance);
                // Saved on every step so getNearbyProjects can read it through loadDistance, but
                // the request itself waits for onStopTrackingTouch, so dragging does not send one
                // request per step.
                Utils.saveDistance(getContext(), distance);
                distanceTextView.setText(distance + " km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isMapReady) {
                    getLocationData();
                }
            }
        });
        // Restores the stored radius, e.g. 40 km becomes progress 25; a changed progress fires
        // onProgressChanged, which saves and displays the value again.
        distanceSeekbar.setProgress(Utils.loadDistance(getContext()) - MIN_DISTANCE);
        distanceTextView.setText(Utils.loadDistance(getContext()) + " km");

        return view;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The map is requested only after the client connects, so when onMapReady calls
        // getLocationData, getLastLocation is read from a connected client.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.main_project_map);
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

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent i = new Intent(getContext(), ProjectDetailsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Project");
                // The tag was set to the marker's Project in addMarker.
                i.putExtra("project", (Project) marker.getTag());
                startActivity(i);
            }
        });


        // First fetch of the location and nearby projects; later fetches come from the seek bar.
        getLocationData();
    }

    /**
     * Fills the four search lists from one GET reply and then builds the panel, which must come
     * after because the spinners are built from these lists.
     */
    private void getSearchParams() {
        RESTClient.get(getContext(), "getAllSearchParameters/v2/searchparams", null, new MyJsonHttpResponseHandler(getContext(), ((MapActivity) getActivity()).getProgressDialog()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray categoryJsonArray = response.optJSONArray("category");
                JSONArray financialYearJsonArray = response.optJSONArray("financial_year");
                JSONArray deptJsonArray = response.optJSONArray("departments");
                JSONArray statusJsonArray = response.optJSONArray("project_status");

                for (int i = 0; i < categoryJsonArray.length(); i++) {
                    JSONObject object = categoryJsonArray.optJSONObject(i);
                    // Categories use the cat_ID/cat_name keys, while financial years and
                    // departments use ID/post_title.
                    categoryList.add(new SearchParam(object.optString("cat_ID"), object.optString("cat_name")));
                }

                for (int i = 0; i < financialYearJsonArray.length(); i++) {
                    JSONObject object = financialYearJsonArray.optJSONObject(i);
                    financialYearList.add(new SearchParam(object.optString("ID"), object.optString("post_title")));
                }

                for (int i = 0; i < deptJsonArray.length(); i++) {
                    JSONObject object = deptJsonArray.optJSONObject(i);
                    deptList.add(new SearchParam(object.optString("ID"), object.optString("post_title")));
                }

                for (int i = 0; i < statusJsonArray.length(); i++) {
                    // Statuses are plain strings, not id/name pairs.
                    statusList.add(statusJsonArray.optString(i));
                }

                createSearchDialog();
            }
        });
    }

    private void createSearchDialog() {
        getView().findViewById(R.id.main_slide_up_view).setVisibility(View.VISIBLE);

        // Names are copied in list order so the spinner index chosen later equals the position in
        // categoryList or deptList.
        List<String> list1 = new ArrayList<>();
        for (SearchParam searchParam : categoryList) {
            list1.add(searchParam.getName());
        }
        List<String> list2 = new ArrayList<>();
        for (SearchParam searchParam : deptList) {
            list2.add(searchParam.getName());
        }

        MySliderView mySliderView = new MySliderView(getView(), R.id.main_slide_up_view);
        mySliderView.setCallback(new MySliderView.Callback() {
            @Override
            public void onSearch(int index1, int index2, int index3) {
                // Hiding the panel triggers onVisibilityChanged, which brings the buttons back.
                slideUp.hide();
                selectedCategory = categoryList.get(index1);
                selectedDept = deptList.get(index2);
                selectedStatus = statusList.get(index3);

                getSearchProjects();
            }

            @Override
            public void onCancel() {
                slideUp.hide();
            }
        });
        mySliderView.setupSpinner1(list1, 0);
        mySliderView.setupSpinner2(list2, 0);
        mySliderView.setupSpinner3(statusList, 0);


        // Starts hidden; when it becomes GONE the listener re-shows the buttons that the search
        // button's click hid.
        slideUp = new SlideUp.Builder(mySliderView.getView())
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {

                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        if (visibility == View.GONE) {
                            // The search button is shown again only for admins, matching its
                            // initial visibility.
                            if (Utils.loadIsAdmin(getContext())) {
                                searchFab.show();
                            }
                            listFab.show();
                        }
                    }
                })
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withGesturesEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .build();
    }

    /**
     * Posts the chosen category and department ids and the status with the stored mobile number;
     * the reply is shown in MasterActivity, not on the map.
     */
    private void getSearchProjects() {
        RequestParams params = new RequestParams();
        // Appending "" turns the id into the string that RequestParams.add takes.
        params.add("category_id", selectedCategory.getId() + "");
        params.add("department_id", selectedDept.getId() + "");
        params.add("status", selectedStatus);
        params.add("mobilenumber", Utils.loadMobileNumber(getContext()));
        Utils.logger(params.toString());
        RESTClient.post(getContext(), "projectByCatDeptStatus/v2/projects", params,
                new MyJsonHttpResponseHandler(getContext(), ((MapActivity) getActivity()).getProgressDialog()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        JSONArray projectJSONArray = response.optJSONArray("projects");
                        // Cleared first so results from an earlier search are not mixed in.
                        searchProjectList.clear();

                        for (int i = 0; i < projectJSONArray.length(); i++) {
                            JSONObject jsonObject = projectJSONArray.optJSONObject(i);
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            Project project = gson.fromJson(jsonObject.toString(), new TypeToken<Project>() {
                            }.getType());

                            searchProjectList.add(project);
                        }

                        // MasterActivity gets the results together with the full lists and current
                        // selections.
                        Intent i = new Intent(getContext(), MasterActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("type", "Search");
                        i.putExtra("schemeList", searchProjectList);
                        i.putExtra("categoryList", categoryList);
                        i.putExtra("deptList", deptList);
                        i.putExtra("statusList", statusList);
                        i.putExtra("selectedCategory", selectedCategory);
                        i.putExtra("selectedDept", selectedDept);
                        i.putExtra("selectedStatus", selectedStatus);

                        startActivity(i);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Utils.logger(responseString);
                    }
                });
    }

    /**
     * Joins every notice title with " | " after each, e.g. titles A and B give "A | B | ", and
     * shows the string in the ticker.
     */
    private void getNotices() {
        RequestParams params = new RequestParams("mobilenumber", Utils.loadMobileNumber(getContext()));
        RESTClient.post(getContext(), "listAndAddNotice/v2/notice", params,
                new MyJsonHttpResponseHandler(getContext(), ((MapActivity) getActivity()).getProgressDialog()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        JSONArray noticesJsonArray = response.optJSONArray("notices");
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        ArrayList<Notice> noticeList = gson.fromJson(noticesJsonArray.toString(), new TypeToken<ArrayList<Notice>>() {
                        }.getType());

                        String newsString = "";
                        for (Notice notice : noticeList) {
                            newsString += (notice.getTitle() + " | ");
                        }
                        marqueeTextView.setText(newsString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Utils.logger("getNotices: " + responseString);
                    }
                });
    }


    /**
     * Order matters: getUserLocation refreshes mLastKnownLocation, which getNearbyProjects reads
     * right after.
     */
    public void getLocationData() {
        Utils.logger("getting position and data");
        getUserLocation();
        getNearbyProjects();
    }

    private void getNearbyProjects() {
        // Without a map, a location or an attached fragment the call does nothing, so there is no
        // request and the markers stay as they were.
        if (mMap != null && mLastKnownLocation != null && getActivity() != null && isAdded()) {
            String myLat = String.valueOf(mLastKnownLocation.getLatitude());
            String myLong = String.valueOf(mLastKnownLocation.getLongitude());

            Utils.logger("Loaded Distance: " + Utils.loadDistance(getContext()));
            RequestParams params = new RequestParams();
            params.add("search_radius", Utils.loadDistance(getContext()) + "");
            params.add("mylat", myLat);
            params.add("mylong", myLong);
            params.add("mobilenumber", Utils.loadMobileNumber(getContext()));
            // Uses a plain handler, so unlike the other requests no progress dialog is tied to
            // this one.
            RESTClient.post(getContext(), "projectByLatLongDistance/v2/user", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    JSONArray projectJSONArray = response.optJSONArray("projects");
                    // The list and markers are rebuilt from scratch, keeping one marker per
                    // project in projectList.
                    projectList.clear();
                    removeAllMarkers();

                    // An answer without a projects array means no projects nearby.
                    for (int i = 0; projectJSONArray != null && i < projectJSONArray.length(); i++) {
                        JSONObject jsonObject = projectJSONArray.optJSONObject(i);
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        Project project = gson.fromJson(jsonObject.toString(), new TypeToken<Project>() {
                        }.getType());

                        projectList.add(project);
                        addMarker(new LatLng(project.getProjectInfo().getLatitude(),
                                project.getProjectInfo().getLongitude()), project.getName(), project);
                    }

                    // An empty reply leaves the camera where it is and only shows a snackbar.
                    if (projectList.size() < 1) {
                        // The screen may have been left while the request ran.
                        if (getActivity() != null)
                            ((MapActivity) getActivity()).showSnackbar("No Projects Nearby", Snackbar.LENGTH_SHORT);
                    } else {
                        try {
                            // Refit only when the count changed, so the same set of projects does
                            // not re-animate the camera on each radius change.
                            if (projectCount != projectList.size()) {
                                updateCamera();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Utils.logger("Snackbar Null");
                        }
                    }
                    // Stored after either branch, so an empty result resets the count to 0 and the
                    // next non-empty result refits.
                    projectCount = projectList.size();
                }
            });
        }
    }

    /**
     * Frames the user's position and every marker in one bounds box; padding is 20% of screen
     * width, e.g. 216 px on a 1080 px wide screen.
     */
    private void updateCamera() {
        if (mLastKnownLocation != null && isAdded()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()));
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.20); // offset from edges of the map 20% of screen width

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mMap.animateCamera(cu);
        }
    }

    /**
     * The marker keeps its Project as tag so the info-window click can open that project's
     * details.
     */
    private void addMarker(LatLng position, String title, Project project) {
        Marker marker = mMap.addMarker(new MarkerOptions().position(position)
                .title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        marker.setTag(project);

        markers.add(marker);
    }

    /**
     * Markers are removed from the map one by one before the list is cleared; clearing the list
     * alone would leave them drawn.
     */
    private void removeAllMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Gets the current location of the device, and positions the map's camera.
     */
    public void getUserLocation() {
        // Does nothing until onMapReady has set mMap.
        if (mMap != null) {
            /*
            * Check whether the location permission has been granted, so that we can
            * get the location of the device.
            */
            if (ActivityCompat.checkSelfPermission(getContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Checked on each call, so a permission granted later is picked up on the next
                // fetch.
                mLocationPermissionGranted = true;
            }

        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
            if (mLocationPermissionGranted) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                // Without permission the location is cleared, which makes getNearbyProjects skip
                // its request.
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
            }

            if (mLocationPermissionGranted) {
                // The value is also copied to MapActivity, and it may be null when no location is
                // available.
                mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                ((MapActivity) getActivity()).mLastKnownLocation = mLastKnownLocation;
            }


            // The camera moves here only while no projects are loaded; once markers exist,
            // updateCamera does the framing.
            if (mCameraPosition != null) {
                if (projectList.size() < 1) {
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
                }
            } else if (mLastKnownLocation != null) {
                if (projectList.size() < 1) {
                    // Zoom 14 centred on the device when no saved camera position exists.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(mLastKnownLocation.getLatitude(),
                                    mLastKnownLocation.getLongitude()), 14.0f));
                }
            } else {
                // No saved position and no location, so the my-location button is turned off.
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

}
