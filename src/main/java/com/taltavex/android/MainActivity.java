/*
 * Runs the home screen: it checks the stored login with the backend, saves the returned profile
 * and jurisdiction data to preferences, and then loads slider banners, app settings, menu tiles,
 * notices and search filters. onCreate builds the navigation drawer before checkLogin, because
 * updateUserUi and addPrimaryDrawerItems both write into it. Server menus fill the three-column
 * grid and, for non-admins, the drawer as well; a click on either opens MasterActivity with a Menu
 * extra. Location comes from a GoogleApiClient whose connection triggers the permission request,
 * and the cached fix is passed to the Utility screen.
 */
package com.taltavex.android;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.taltavex.android.adapter.HomeGridAdapter;
import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.custom.MyJsonHttpResponseHandler;
import com.taltavex.android.custom.MyRecyclerView;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Generic;
import com.taltavex.android.model.Menu;
import com.taltavex.android.model.Notice;
import com.taltavex.android.model.SearchParam;
import com.loopj.android.http.RequestParams;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Play services callbacks so this activity receives onConnected and
 * onConnectionFailed from the client built in init.
 */
public class MainActivity extends MyActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //-------------------------self activity specific variables
    SliderLayout slider;
    /**
     * Assigned only at the end of init, but getNotices writes its text from a network callback, so
     * that response must arrive after init has finished.
     */
    TextView marqueeTextView;

    HomeGridAdapter adapter;
    /**
     * Index-aligned with generics: grid tile i is built from menuList.get(i), and onItemClicked
     * relies on that match.
     */
    ArrayList<Menu> menuList;
    /**
     * Labels and icons for the grid adapter, rebuilt by getMenuItems in the same order as
     * menuList.
     */
    ArrayList<Generic> generics = new ArrayList<Generic>();
    /**
     * Filter lists filled by getSearchParams and passed as extras to the Report and Notice
     * screens; they are still empty if a drawer item is clicked before that response arrives.
     */
    ArrayList<SearchParam> categoryList = new ArrayList<>();
    ArrayList<SearchParam> financialYearList = new ArrayList<>();
    ArrayList<SearchParam> deptList = new ArrayList<>();

    /**
     * Last fix from the fused provider; it stays null until getUserLocation gets a result, and
     * both Utility links check for that.
     */
    Location mLastKnownLocation;
    GoogleApiClient mGoogleApiClient;

    //-------------------------Layout Specific Variables------
    Drawer navBody ;
    AccountHeader navHeader ;
    IProfile navProfile;
    //-------------------------------------------------------

    boolean mLocationPermissionGranted = false;
    //-------------------------Layout Related Methods------
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.app_name);
    }
    //---------------------------------------------------------------

    //-------------------------Permission Handling ----------------
    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only the location request code is handled. The grant follows the request made in
        // onConnected, so mGoogleApiClient has been built by then.
        switch (requestCode){
            case PERMISSION_FINE_LOCATION:
                getUserLocation();
                break;
        }
    }
    //---------------------------------------------------------------

    //-------------------------Lifecycle Related Methods------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;

        // currentVer must be set before getSettings compares it with the server version, which
        // happens only after the login check reaches init.
        currentVer = getCurrentAppVersion();
        // The drawer and its header must exist before checkLogin, whose init calls updateUserUi,
        // and before onResume, which also writes to the header.
        setupNavigationDrawer();
        checkLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the header profile on every return to this screen, so a name or number saved to
        // preferences while another screen was on top shows up here.
        updateUserUi();
    }
    //-----------------------------------------------------------

    private void setupSlider(){
        slider = findViewById(R.id.slider);

        slider.setPresetTransformer(SliderLayout.Transformer.Default);

        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // Each slide stays 4000 ms before the slider moves to the next one.
        slider.setDuration(4000);

        // Slides are added only when the response arrives, so the slider starts empty.
        getSlider();
    }

    private void getSlider(){
        RequestParams params = new RequestParams();
        params.add("mobilenumber", Utils.loadMobileNumber(myContext)) ;
        // Asks for slider posts with pagination set to false; the callback then keeps only the
        // banners whose position is homepage_top.
        params.add("post_type", "slider") ;
        params.put("pagination", false);
        Utils.logger(params.toString());

        final String endpoint = "listInfo/v2/all";

        RESTClient.post(myContext, endpoint, params, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), endpoint, true) {
            @Override
            protected void action(JSONArray response) {
                Utils.logger(response.toString());

                for(int i=0; i < response.length(); i++){
                    final JSONObject jsonObject = response.optJSONObject(i);

                    // Entries with any other position are skipped. Each kept entry becomes a slide
                    // showing its banner image, cropped to fill the slider.
                    if(jsonObject.optString("position").equals("homepage_top")) {
                        TextSliderView textSliderView = new TextSliderView(myContext);
                        textSliderView.image(jsonObject.optString("slider_banner_image"))
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop);

                        slider.addSlider(textSliderView);
                    }
                }
            }
        });
    }

    private void checkLogin(){
        RequestParams params = new RequestParams();
        params.put("mobilenumber", Utils.loadMobileNumber(myContext));
        params.put("appkey", Utils.getIMEIKey(myContext));
        params.put("appname", "citizen");
        params.put("app_version", getCurrentAppVersion());
        // The device key is saved as the app key only when none is stored yet, so later runs keep
        // the first stored value.
        if (Utils.loadAppKey(myContext).isEmpty()) {
            Utils.saveAppKey(myContext, Utils.getIMEIKey(myContext));
        }
        String endpoint = "loginRegisterValidate/v2/user";
        // A failed request and a successful check both end in init, so the home screen still loads
        // when the server cannot be reached; only an unverified OTP leads to logout instead.
        RESTClient.post(this, endpoint, params, new MyJsonHttpResponseHandler(this, getProgressDialog()) {
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Utils.logger(response.toString());
                JSONObject login = response.optJSONObject("login");
                // A response without a "login" object is handled as a failed check.
                if (login == null) {
                    onFailure(statusCode, headers, (Throwable) null, response);
                    return;
                }

                String redirect = login.optString("redirect");
                // An account still waiting for OTP verification is sent back to login with its
                // preferences cleared, and init never runs.
                if(redirect.equals("otp_input_page")/*otp not verified*/) {
                    logout();
                }
                else {
                    // Details are saved before init runs, so updateUserUi and the drawer read the
                    // fresh name and admin flag.
                    saveDetails(response);
                    init();
                }
            }
            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                init();
            }
        });

    }

    private void saveDetails(JSONObject response){
        JSONObject userdata = response.optJSONObject("userdata");
        // Assumes that userdata and its basic object are present; this method is only reached when
        // the response already had a login object.
        JSONObject basic = userdata.optJSONObject("basic");

        long userId = basic.optLong("ID");
        Utils.saveUserId(myContext, userId);

        JSONArray rolesJsonArray = basic.optJSONArray("roles");
        // The first role becomes the user's role. An empty array stores the fallback text instead,
        // and optString(0) then returns an empty string, so the admin flag below is false.
        if(rolesJsonArray.length() > 0) {
            Utils.saveUserRoleName(myContext, rolesJsonArray.optString(0));
        }
        else {
            Utils.saveUserRoleName(myContext, "No Role Assigned");
        }
        // The admin screens open for users whose first role is the backend's administrator role.
        Utils.saveIsAdmin(myContext, rolesJsonArray.optString(0).equals("administrator"));

        String geofenceName, geofenceId;
        String childGeofenceName, childGeofenceId;
        // All four strings start empty, so the joins below put nothing in front of the first
        // entry.
        geofenceName = childGeofenceName = geofenceId = childGeofenceId = "";

        JSONArray geofencesJSONArray = userdata.optJSONArray("block_panchayat");

        List<SearchParam> childGeofencesList = new ArrayList<>() ;
        ArrayList<LatLng> latLngs = new ArrayList<>();

        // Each jurisdiction adds its coordinates, its children and its name and id. Names and ids
        // are joined with ", ", so two entries "A" and "B" give "A, B". A user without the array
        // has no jurisdictions.
        for(int i=0; geofencesJSONArray != null && i < geofencesJSONArray.length(); i++) {
            JSONObject jsonObject = geofencesJSONArray.optJSONObject(i);

            String latString = jsonObject.optString("latitude");
            String lngString = jsonObject.optString("longitude");
            // A coordinate pair is kept only when both parts are present and are not the literal
            // text null. A pair that still fails to parse is logged and dropped, while the
            // jurisdiction's names and children are still collected.
            if (!latString.isEmpty() && !latString.equalsIgnoreCase("null")
                    && !lngString.isEmpty() && !lngString.equalsIgnoreCase("null")) {
                //collects the geofence coordinates
                try {
                    double lat = Double.parseDouble(latString);
                    double lng = Double.parseDouble(lngString);
                    latLngs.add(new LatLng(lat, lng));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Children of every jurisdiction go into one flat list, so two jurisdictions with
            // children [x] and [y, z] give the child string "x, y, z" below.
            JSONArray jsonArray = jsonObject.optJSONArray("children_category");
            if (jsonArray != null){
                for (int j=0; j<jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(j);
                    childGeofencesList.add(new SearchParam(jsonObject1.optString("term_id"),
                            jsonObject1.optString("name")));
                }
            }

            //for geofence item
            geofenceName = geofenceName + (i == 0 ? "" : ", ") + jsonObject.optString("name");
            geofenceId = geofenceId + (i == 0 ? "" : ", ") + jsonObject.optString("id");
        }

        // Child names and ids use the same comma join as the parents; when there are no children,
        // both strings stay empty.
        for ( int i=0; i<childGeofencesList.size(); i++ ){
            SearchParam sp = childGeofencesList.get(i);

            //for child geofence item
            childGeofenceName = childGeofenceName + (i == 0 ? "" : ", ") + sp.getName();
            childGeofenceId = childGeofenceId + (i == 0 ? "" : ", ") + sp.getId();
        }

        Utils.saveUserJurisdiction(myContext, geofenceName);
        Utils.saveUserJurisdictionId(myContext, geofenceId);
        Utils.saveUserChildJurisdiction(myContext, childGeofenceName);
        Utils.saveUserChildJurisdictionId(myContext, childGeofenceId);

        Utils.logger("latLngs: "+latLngs.size());
        // When no jurisdiction had usable coordinates, an empty list is saved.
        Utils.saveGeoFenceLocations(myContext, latLngs);


        String designation = userdata.optString("designation");
        // An empty designation stores the text Update Profile instead.
        if(!designation.isEmpty()) {
            Utils.saveUserDesignation(myContext, designation);
        }
        else {
            Utils.saveUserDesignation(myContext, "Update Profile");
        }


        String fname = userdata.optString("first_name");
        String lname = userdata.optString("last_name");

        // Both names must be present. Otherwise only the display name gets the prompt text, and
        // the name stored by saveName keeps its previous value, which updateUserUi reads for the
        // drawer header.
        if(!fname.isEmpty() && !lname.isEmpty()) {
            Utils.saveUserDisplayName(myContext, fname + " " + lname);
            Utils.saveName(myContext, fname + " " + lname);
        }
        else {
            Utils.saveUserDisplayName(myContext, "Update Profile");
        }

        String userAvatarUrl = userdata.optString("profile_image_link");
        // Saved as given, which is an empty string when the link is missing.
        Utils.saveUserAvatar(myContext, userAvatarUrl);
    }


    private void init(){
        // The header is redrawn first, from the details saveDetails has just stored.
        updateUserUi();

        setupSlider();

        getSettings();

        // The menu and notice callbacks use adapter and marqueeTextView, which are assigned
        // further down in this method, so these responses are expected to arrive after init
        // returns.
        getMenuItems();
        getNotices();
        getSearchParams();
        MyRecyclerView mRecyclerView = findViewById(R.id.main_grid_list);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                // The same spacing goes on all four sides of each tile, so neighbouring tiles sit
                // two spaces apart while the outer edge gets one; with space at 10 px, the gap
                // between two tiles is 20 px.
                int space = Utils.getDpFromDimen(parent.getContext(), R.dimen._10sdp);
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
                outRect.top = space;

            }
        };
        // Three tiles per row, so the fourth menu starts the second row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(myContext, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HomeGridAdapter(myContext, generics);
        adapter.setCallback(new HomeGridAdapter.Callback() {
            @Override
            public void onItemClicked(int index) {
                // The grid index is used directly on menuList, which works because generics was
                // built from menuList in the same order.
                Menu menu = menuList.get(index) ;

                Intent i = new Intent(myContext, MasterActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Dynamic");
                i.putExtra("menu", menu);
                startActivity(i);
            }
        });

        mRecyclerView.setAdapter(adapter);

        // enableAutoManage ties the client to this activity's lifecycle and sends failures to
        // onConnectionFailed. A successful connection reaches onConnected, which requests location
        // permission.
        mGoogleApiClient = new GoogleApiClient.Builder(myContext)
                .enableAutoManage(this /* FragmentActivity */,
                        this /* OnConnectionFailedListener */)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        marqueeTextView = findViewById(R.id.main_marquee_text);
        marqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marqueeTextView.setEnabled(true);
        // A marquee scrolls only while the view is selected and single-line, so both are set along
        // with the ellipsize mode.
        marqueeTextView.setSelected(true);
        marqueeTextView.setSingleLine(true);
        // Admins never see the notice ticker; getNotices still sets its text, but the view stays
        // hidden.
        if(Utils.loadIsAdmin(myContext))
        marqueeTextView.setVisibility(View.GONE);
    }

    /**
     * Installed version string, set in onCreate and split on dots in getSettings.
     */
    String currentVer;

    private void getSettings(){
        RequestParams params = new RequestParams("mobilenumber", Utils.loadMobileNumber(myContext));
        final String endpoint = "appSettings/v2/AppSettings";
        RESTClient.post(myContext, endpoint, params, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), endpoint) {
            @Override
            protected void action(JSONObject response) {
                // All settings sit under app_settings; without that object nothing is prompted or
                // saved.
                JSONObject jsonObject = response.optJSONObject("app_settings");
                if(jsonObject != null) {
                    Utils.logger(jsonObject.toString());
                    String appVer = jsonObject.optString("citizen_app_version");

                    try{
                        // Versions are compared part by part as whole numbers, so "1.10" from the
                        // server against "1.9" installed shows the prompt, and a missing part
                        // counts as 0. If a part is not numeric, the catch below skips the prompt.
                        String[] cv = currentVer.split("\\."), av = appVer.split("\\.");
                        int newer = 0;
                        // The loop stops at the first part that differs. Equal versions such as
                        // "2.0" and "2" leave newer at 0, so no prompt is shown.
                        for (int i = 0; newer == 0 && i < Math.max(cv.length, av.length); i++) {
                            newer = Integer.compare(i < av.length ? Integer.parseInt(av[i]) : 0, i < cv.length ? Integer.parseInt(cv[i]) : 0);
                        }

                        if(newer > 0){
                            new MaterialDialog.Builder(myContext)
                                    .content("A new version is available, please update to the latest version.")
                                    .positiveText(android.R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // The dialog cannot be dismissed, and its button
                                            // finishes the activity before opening the store, so
                                            // the home screen closes whether or not the store
                                            // opens; without a store app only a toast appears.
                                            finish();

                                            try {
                                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException anfe) {
                                                Utils.toaster(myContext, "Unable to find Play Store app");
                                            }
                                        }
                                    })
                                    .cancelable(false)
                                    .show();
                        }
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }

                    // The notice dialog does not depend on the update prompt, so both can appear
                    // at the same time.
                    String appNotice = jsonObject.optString("citizen_app_notice");
                    if(appNotice != null && !appNotice.isEmpty()){
                        new MaterialDialog.Builder(myContext)
                                .title("Message")
                            .content(appNotice)
                                .backgroundColor(Color.LTGRAY)
                                .positiveText(android.R.string.ok)
                                .cancelable(false)
                                .show();
                    }

                    // The radius is stored only when it parses as a whole number; a missing, null
                    // or non-numeric value leaves the previously saved radius in place.
                    String radiusStr = jsonObject.optString("tracking_radius");
                    if(!radiusStr.isEmpty() && !radiusStr.equalsIgnoreCase("null")){
                        try{
                            long radius = Long.parseLong(radiusStr);
                            Utils.saveGeoFenceRadius(myContext, radius);
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void logout() {
        // Preferences are cleared through Utils before login opens, and finish closes this screen
        // so that going back does not return to it.
        Utils.clearPrefs(myContext);
        Intent i = new Intent(myContext, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    //------------------------Navigation Drawer ---------------------------------------

    private void updateUserUi(){
        // navProfile is non-null only after an earlier call. The first call therefore only adds a
        // profile, and later calls replace the one at index 0, so the header always holds a single
        // entry.
        if(navProfile != null) {
            navHeader.removeProfile(0); //to update new name, mobile number
        }

        navProfile = null;

        String name = Utils.loadName(myContext);
        // A missing stored name shows as blank in the header.
        if(name == null) name = "" ;
        String mobile = Utils.loadMobileNumber(myContext);

        navProfile = new ProfileDrawerItem()
                .withName(name)
                .withEmail(mobile)
        ; // navItem for user profile
        navHeader.addProfile(navProfile, 0);
    }

    private void getMenuItems(){
        RequestParams params = new RequestParams("mobilenumber", Utils.loadMobileNumber(myContext));
        final String endpoint = "sidebar/v2/menu";
        RESTClient.post(myContext, endpoint, params, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), endpoint, true) {
            @Override
            protected void action(JSONArray response) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // serializeNulls only affects writing JSON, so this parse simply maps each array
                // element to a Menu.
                menuList = gson.fromJson(response.toString(), new TypeToken<ArrayList<Menu>>(){}.getType());

                // generics is cleared and refilled in menu order, so tile i matches
                // menuList.get(i) for the grid click handler.
                generics.clear();
                for (Menu menu: menuList
                     ) {
                    Utils.logger(menu.getEndpoint() +" | "+ menu.getSlug());
                    generics.add(new Generic(menu.getName(), menu.getIcon()));
                }
                adapter.notifyDataSetChanged();
                Utils.logger("menu list: "+ menuList.size());

                // Drawer items are appended to whatever the drawer already holds; this runs once
                // for each menu response.
                addPrimaryDrawerItems(menuList);
            }
        });
    }

    /**
     * Fills the filter lists of the admin's progress report and notice form, as MapActivity does.
     */
    private void getSearchParams() {
        final String endpoint = "getAllSearchParameters/v2/searchparams";
        // Sent as a GET with no parameters, unlike the other requests here, which post the mobile
        // number.
        RESTClient.get(this, endpoint, null,
                new MyJsonHttpResponseHandler(myContext, getProgressDialog(), endpoint) {
                    @Override
                    protected void action(JSONObject response) {
                        // Each call names a response array, two of its keys and the list to fill;
                        // categories use cat_ID and cat_name, while years and departments use ID
                        // and post_title.
                        SearchParam.addAll(response.optJSONArray("category"), "cat_ID", "cat_name", categoryList);
                        SearchParam.addAll(response.optJSONArray("financial_year"), "ID", "post_title", financialYearList);
                        SearchParam.addAll(response.optJSONArray("departments"), "ID", "post_title", deptList);
                    }
                });
    }

    private void getNotices(){
        RequestParams params = new RequestParams("mobilenumber", Utils.loadMobileNumber(myContext));
        final String endpoint = "listAndAddNotice/v2/notice";
        RESTClient.post(myContext, endpoint, params, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), endpoint) {
            @Override
            protected void action(JSONObject response) {
                JSONArray noticesJsonArray = response.optJSONArray("notices");

                Gson gson = new GsonBuilder().serializeNulls().create();
                // The TypeToken keeps the list's element type at run time, so Gson builds Notice
                // objects rather than generic maps.
                ArrayList<Notice> noticeList = gson.fromJson(noticesJsonArray.toString(), new TypeToken<ArrayList<Notice>>(){}.getType());
                String newsString = "";

                for (Notice notice: noticeList
                     ) {
                    // A separator follows every title, the last one included, so notices A and B
                    // give "A | B | ", and an empty list leaves the ticker blank.
                    newsString += notice.getTitle() +" | ";
                }
                marqueeTextView.setText(newsString);
            }
        });
    }

    /**
     * The header has the selection list and alternative profile switching turned off, so it shows
     * only the single profile that updateUserUi adds.
     */
    private void setupNavigationDrawer(){
        // create the AccountHeader
        navHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withSelectionListEnabled(false)
                .withSelectionSecondLineShown(true)
                .withAlternativeProfileHeaderSwitching(false)
                .withHeaderBackground(R.color.colorAccent) /*header background*/
                .build();

        // drawerPrimaryItemClickListener is an instance field set during construction, so it
        // already exists when onCreate builds the drawer.
        navBody = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(getToolbar())
                .withHasStableIds(false)
                .withTranslucentNavigationBar(false)
                .withAccountHeader(navHeader)
                .withOnDrawerItemClickListener(drawerPrimaryItemClickListener)
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    /**
     * Identifiers that the click listener compares against. Every server menu entry shares
     * NAV_MISC and is told apart by the Menu stored as its tag.
     */
    private final long
            NAV_MY_FEEDBACKS = 1,
            NAV_NOTICE = 2,
            NAV_PROFILE = 3,
            NAV_LOGOUT = 4,
            NAV_REPORTS = 5,
            NAV_ABOUT = 6,
            NAV_UTILITY = 7,
            NAV_MISC = 8
    ;

    Drawer.OnDrawerItemClickListener drawerPrimaryItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            // Dispatches on the item identifier; an identifier not listed below, such as a
            // divider's, falls through to the return.
            long id = drawerItem.getIdentifier();
            if(id == NAV_MY_FEEDBACKS){
                Intent i = new Intent(myContext, MasterActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Feedback");
                startActivity(i);
            }
            else if(id == NAV_NOTICE){
                Intent i = new Intent(myContext, MasterActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Notice");
                // The notice form offers these departments to admins.
                i.putExtra("deptList", deptList);
                startActivity(i);
            }
            else if(id == NAV_REPORTS){
                Intent i = new Intent(myContext, MasterActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Report");
                i.putExtra("categoryList", categoryList);
                i.putExtra("deptList", deptList);
                i.putExtra("financialYearList", financialYearList);
                startActivity(i);
            }
            else if(id == NAV_UTILITY){
                // The location is refreshed first, but the fused provider may still have no fix,
                // in which case the user is asked to try again.
                getUserLocation();
                if(mLastKnownLocation != null) {
                    Intent i = new Intent(myContext, MasterActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("type", "Utility");
                    i.putExtra("lat", mLastKnownLocation.getLatitude() + "");
                    i.putExtra("lng", mLastKnownLocation.getLongitude() + "");
                    startActivity(i);
                }
                else {
                    Utils.toaster(myContext, "Please wait, we are getting your location. Please try again.");
                }
            }
            else if(id == NAV_ABOUT){
                Intent i = new Intent(myContext, AboutActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            else if(id == NAV_MISC){
                // The tag is the Menu attached to this item in addPrimaryDrawerItems.
                Menu menu = (Menu)drawerItem.getTag() ;
                Intent i = new Intent(myContext, MasterActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Dynamic");
                i.putExtra("menu", menu);
                startActivity(i);
            }
            else if(id == NAV_PROFILE){
                Intent i = new Intent(myContext, ProfileActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            else if(id == NAV_LOGOUT){
                Utils.toaster(myContext, "You have been logged out");
                logout();
            }
            // Returning false tells the drawer library the click was not consumed.
            return false ;
        }
    };

    private void addPrimaryDrawerItems(ArrayList<Menu> menuList){
        // The admin flag saved by saveDetails chooses between two fixed layouts. Admins get
        // reports and notices but no server menus, while other users get feedbacks, utilities and
        // the server menus; About, Profile and Logout appear in both.
        if(Utils.loadIsAdmin(myContext)){
            navBody.addItems(
                    new PrimaryDrawerItem().withName("Project Progress").withIcon(FontAwesome.Icon.faw_line_chart).withIdentifier(NAV_REPORTS).withSelectable(false),
                    new PrimaryDrawerItem().withName("Notice").withIcon(FontAwesome.Icon.faw_sticky_note).withIdentifier(NAV_NOTICE).withSelectable(false),
                    new PrimaryDrawerItem().withName("About").withIcon(FontAwesome.Icon.faw_question).withIdentifier(NAV_ABOUT).withSelectable(false),
                    new DividerDrawerItem(),
                    new PrimaryDrawerItem().withName("Profile").withIcon(FontAwesome.Icon.faw_male).withIdentifier(NAV_PROFILE).withSelectable(false),
                    new PrimaryDrawerItem().withName("Logout").withIcon(FontAwesome.Icon.faw_sign_out).withIdentifier(NAV_LOGOUT).withSelectable(false)
            );
        }
        else {
            navBody.addItems(
                    new PrimaryDrawerItem().withName("My Feedbacks").withIcon(FontAwesome.Icon.faw_history).withIdentifier(NAV_MY_FEEDBACKS).withSelectable(false),
                    new DividerDrawerItem()
            );
            navBody.addItem(
                    new PrimaryDrawerItem().withName("Utilities").withIcon(FontAwesome.Icon.faw_map_marker).withIdentifier(NAV_UTILITY).withSelectable(false)
                    );

            for (Menu menu: menuList) {
                PrimaryDrawerItem item = new PrimaryDrawerItem()
                        .withName(menu.getName())
                        .withIdentifier(NAV_MISC)
                        .withSelectable(false)
                        .withTag(menu)
                        ;
                // Only a non-empty icon name is looked up, and the item gets an icon only when
                // Iconics returns one; otherwise it appears with text alone.
                if(!menu.getIcon().isEmpty()){
                    IconicsDrawable iconicsDrawable = new IconicsDrawable(myContext, menu.getIcon());
                    IIcon iIcon = iconicsDrawable.getIcon();
                    if(iIcon != null){
                        item.withIcon(iIcon);
                    }
                }

                navBody.addItem(item) ;
            }

            navBody.addItems(
                    new DividerDrawerItem(),
                    new PrimaryDrawerItem().withName("About").withIcon(FontAwesome.Icon.faw_question).withIdentifier(NAV_ABOUT).withSelectable(false),
                    new PrimaryDrawerItem().withName("Profile").withIcon(FontAwesome.Icon.faw_male).withIdentifier(NAV_PROFILE).withSelectable(false),
                    new PrimaryDrawerItem().withName("Logout").withIcon(FontAwesome.Icon.faw_sign_out).withIdentifier(NAV_LOGOUT).withSelectable(false)
            );
        }
    }

    /**
     * Request code that onPermissionsGranted matches to call getUserLocation.
     */
    final public int PERMISSION_FINE_LOCATION = 106;
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Permission is requested only after the client connects, so getUserLocation, which runs
        // on grant, reads from a connected client.
        requestAppPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, R.string.permissions_location, PERMISSION_FINE_LOCATION);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public void getUserLocation() {
        // Once set, the flag stays true for the life of this activity. getLastLocation returns the
        // fused provider's cached fix, which can be null.
        if (ActivityCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        }

        if (mLocationPermissionGranted) {
            mLastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    public void onOtherLinks(View view){
        // The view's tag must be numeric text; values 1 to 4 open a screen and any other number
        // does nothing.
        int tag = Integer.parseInt(view.getTag().toString());

        switch (tag){
            case 1:
                // Unlike the drawer's Utilities item, this link uses the cached fix without asking
                // for a new one first.
                if(mLastKnownLocation != null) {
                    Intent i = new Intent(myContext, MasterActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("type", "Utility");
                    i.putExtra("lat", mLastKnownLocation.getLatitude() + "");
                    i.putExtra("lng", mLastKnownLocation.getLongitude() + "");
                    startActivity(i);
                }
                else {
                    Utils.toaster(myContext, "Please wait, we are getting your location. Please try again.");
                }
                break;
            case 2:

                Intent ii = new Intent(myContext, MasterActivity.class);
                ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ii.putExtra("type", "Dynamic");

                // The endpoint carries the mobile number and post_type as a query string, reusing
                // the listInfo endpoint that getSlider also calls.
                Menu menu = new Menu("e-Service","listInfo/v2/all"+"?mobilenumber="+ Utils.loadMobileNumber(myContext)+"&post_type=web_directory","web_directory");

                ii.putExtra("menu", menu);
                startActivity(ii);
                break;
            case 3:
                // Opens the map screen with no extras.
                Intent iii = new Intent(myContext, MapActivity.class);
                iii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iii);
                break;
            case 4:
                Intent i = new Intent(myContext, MasterActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Dynamic");
                // Same listInfo endpoint, this time with post_type set to notice.
                i.putExtra("menu", new Menu("Broadcast","listInfo/v2/all?mobilenumber="+ Utils.loadMobileNumber(myContext)+"&post_type=notice","notice"));
                startActivity(i);
                break;
            default: break;
        }
    }

}
