/*
 * Shows a paged list of utilities near the device's last known location, filtered by category,
 * block and panchayat chosen in a slide-up search panel. onCreateView wires up the list, adapter
 * and endless-scroll listener but fetches nothing. Loading starts only when getLocation is called
 * and obtains a non-null location. Each getUtilities call posts the location, radius, filters and
 * a 1-based page number, then appends the parsed results to two parallel lists. The first
 * successful response also fills the filter lists and builds the search panel; a new search clears
 * both lists and reloads from page 0.
 */
package com.taltavex.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.taltavex.android.adapter.GenericAdapter;
import com.taltavex.android.custom.EndlessRecyclerViewScrollListener;
import com.taltavex.android.custom.MyJsonHttpResponseHandler;
import com.taltavex.android.custom.MyRecyclerView;
import com.taltavex.android.custom.MySliderView;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Generic;
import com.taltavex.android.model.Utility;
import com.loopj.android.http.RequestParams;
import com.mancj.slideup.SlideUp;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyUtilityFragment extends Fragment {
    /**
     * utilityList and genericList stay index-aligned because each result appends exactly one entry
     * to both, so an adapter position indexes utilityList directly.
     */
    ArrayList<Utility> utilityList = new ArrayList<>();
    List<Generic> genericList=new ArrayList<>();
    /**
     * Filter options come from the first response's searchfilters, and spinner selections are
     * indices into these lists.
     */
    ArrayList<String> assetsCategoryList = new ArrayList<>();
    ArrayList<String> assetsBlockList = new ArrayList<>();
    ArrayList<String> assetsPanchayatList = new ArrayList<>();

    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Stays null until getLocation succeeds, and getUtilities reads it unguarded, so no fetch may
     * run before it is set.
     */
    Location mLastKnownLocation;

    GenericAdapter adapter;
    EndlessRecyclerViewScrollListener scrollListener;

    SlideUp slideUp;
    FloatingActionButton searchFab;

    /**
     * Sent with every request; they start as the "All ..." labels and are replaced by spinner
     * choices on search.
     */
    String selectedAssetsCategory, selectedAssetsBlock, selectedAssetsPanchayat;

    /**
     * Set once the first response has built the search panel; it stops the filter lists being
     * rebuilt and stops later getLocation calls from starting another initial fetch.
     */
    boolean loadedFirstTime=false;

    public static NearbyUtilityFragment newInstance() {
        return new NearbyUtilityFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_utility, container, false);
        searchFab=view.findViewById(R.id.nearby_utility_search_fab);
        searchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // slideUp is only created after the first successful response, so until then the
                // button shows a message instead.
                if (slideUp != null)
                    slideUp.show();
                else Utils.toaster(getContext(), "Unable to load data. Please reload again.");
            }
        });

        // The panel stays hidden until createSearchDialog reveals it, once filter data exists.
        view.findViewById(R.id.nearby_utility_slide_up_view).setVisibility(View.GONE);

        selectedAssetsCategory = "All Category";
        selectedAssetsBlock = "All Block";
        selectedAssetsPanchayat = "All Panchayat";

        searchFab.setImageDrawable(new IconicsDrawable(getContext())
                .icon(FontAwesome.Icon.faw_search)
                .color(Color.WHITE));


        MyRecyclerView recyclerView = view.findViewById(R.id.nearby_utility_list);
        recyclerView.setEmptyView(view.findViewById(R.id.nearby_utility_list_emptylist));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));


        // The adapter is given genericList itself, so later appends and clears on that list appear
        // after the notify calls in getUtilities.
        adapter = new GenericAdapter(getContext(), genericList);
        adapter.setCallback(new GenericAdapter.Callback() {
            @Override
            public void onItemClicked(int position) {
                Intent i = new Intent(getContext(), DetailsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("type", "Utility");
                // This lookup relies on both lists growing in step, so position n in the displayed
                // list is utilityList entry n.
                i.putExtra("utility", utilityList.get(position));

                startActivity(i);
            }
        });
        recyclerView.setAdapter(adapter);

        // getUtilities sends page + 1, so whatever page index the listener passes is shifted to
        // the server's 1-based numbering.
        scrollListener=new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Utils.logger("ON LOAD MORE");
                Utils.logger("page: "+page);
                // Triggered only when new data needs to be appended to the list
                getUtilities(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // The client is created here, so getLocation must not be called before onCreateView has
        // run.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        return view;
    }

    /**
     * Queries only when fine location permission is already granted; otherwise it does nothing and
     * the list never loads. On a null location it shows a message and calls itself again straight
     * away, repeating until a fix arrives. Once loadedFirstTime is true, calls only refresh
     * mLastKnownLocation.
     */
    public void getLocation() {
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                Utils.logger("Got location for nearby utility");
                                mLastKnownLocation = location;
                                if (!loadedFirstTime) getUtilities(0);
                            } else {
                                Utils.toaster(getContext(), "Please wait, we are getting your location.");
                                getLocation();
                            }
                        }
                    });
        }
    }

    //GET UTILITIES

    private void getUtilities(int page) {
        // Builds the request from the saved mobile number, search radius, current location and the
        // three filter values, then appends the returned page to the list.
        RequestParams params = new RequestParams();
        params.add("mobilenumber", Utils.loadMobileNumber(getContext()));
        params.add("search_radius", "" + Utils.loadDistance(getContext()));
        params.add("mylat", "" + mLastKnownLocation.getLatitude());
        params.add("mylong", "" + mLastKnownLocation.getLongitude());

        params.add("block_name", selectedAssetsBlock);
        params.add("assets_category", selectedAssetsCategory);
        params.add("panchayat_name", selectedAssetsPanchayat);

        // The server counts pages from 1, so page 0 is sent as "1" and page 2 as "3".
        params.add("pagenumber", "" + (page+1));


        Utils.logger(params.toString());

        // The host activity is cast to MapActivity to get its progress dialog, so this fragment
        // must live in a MapActivity or the cast throws ClassCastException.
        RESTClient.post(getContext(), "nearbyUtility/v2/choice", params, new MyJsonHttpResponseHandler(getContext(), ((MapActivity) getActivity()).getProgressDialog(), false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The code expects the first array element to hold both a searchfilters object and
                // a searcheddata object.
                JSONObject jsonObject = response.optJSONObject(0);

                JSONObject searchFiltersJsonObject = jsonObject.optJSONObject("searchfilters");
                // Filters are parsed only from the first response; later pages and searches keep
                // those lists unchanged.
                if (!loadedFirstTime) {
                    JSONArray assetsCategoryJsonArray = searchFiltersJsonObject.optJSONArray("assets_category");
                    JSONArray assetsBlockJsonArray = searchFiltersJsonObject.optJSONArray("block_name");
                    JSONArray assetsPanchayatJsonArray = searchFiltersJsonObject.optJSONArray("panchayat_name");

                    assetsCategoryList.clear();
                    assetsBlockList.clear();
                    assetsPanchayatList.clear();

                    for (int i = 0; i < assetsCategoryJsonArray.length(); i++) {
                        String assetsCategory = assetsCategoryJsonArray.optString(i);
                        // optString turns a JSON null into the text "null", so this check drops
                        // both JSON nulls and literal "null" strings, ignoring case.
                        if (!assetsCategory.equalsIgnoreCase("null"))
                            assetsCategoryList.add(assetsCategory);
                    }
                    for (int i = 0; i < assetsBlockJsonArray.length(); i++) {
                        String assetsBlock = assetsBlockJsonArray.optString(i);
                        if (!assetsBlock.equalsIgnoreCase("null"))
                            assetsBlockList.add(assetsBlock);
                    }
                    for (int i = 0; i < assetsPanchayatJsonArray.length(); i++) {
                        String assetsPanchayat = assetsPanchayatJsonArray.optString(i);
                        if (!assetsPanchayat.equalsIgnoreCase("null"))
                            assetsPanchayatList.add(assetsPanchayat);
                    }

                    // The lists must be filled before this call, because it feeds them to the
                    // spinners and looks up the current selections in them with indexOf.
                    createSearchDialog();
                    loadedFirstTime = true;
                }


                JSONObject searchedDataJsonObject = jsonObject.optJSONObject("searcheddata");
                JSONArray valuesJsonArray = searchedDataJsonObject.optJSONArray("values");

                Utils.logger("returned results: " + valuesJsonArray.length());

                Gson gson = new GsonBuilder().serializeNulls().create();
                // Recording the size before appending gives the inserted range; for example, 20
                // existing items plus 10 new ones yields notifyItemRangeInserted(20, 10).
                int start = genericList.size();
                for (int i = 0; i < valuesJsonArray.length(); i++) {
                    Utility utility = gson.fromJson(valuesJsonArray.optJSONObject(i).toString(), new TypeToken<Utility>() {
                    }.getType());
                    utility.setMeta(valuesJsonArray.optJSONObject(i).optJSONObject("meta_data"));
                    utilityList.add(utility);


                    JSONObject meta = utility.getMeta();
                    String contact_number = meta.optString("telephone_no");
                    String assets_category = meta.optString("assets_category");
                    String asset_sub_category = meta.optString("asset_sub_category");
                    String distance = utility.getDistance();

                    // When a telephone number is present, it replaces the sub-category as the
                    // third display field.
                    if (!contact_number.isEmpty()) {
                        asset_sub_category = contact_number;
                    }

                    genericList.add(new Generic(utility.getName(),
                            assets_category,
                            asset_sub_category,
                            distance));
                }

                Utils.logger("utilityList: "+utilityList.size());
                // Page 0 covers both the initial load and a new search after resetList emptied the
                // lists, so a full refresh is used there instead of a range insert.
                if (page==0) adapter.notifyDataSetChanged();
                else adapter.notifyItemRangeInserted(start, genericList.size() - start);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.logger(responseString);
            }
        });
    }


    /**
     * Clears both lists together to keep them index-aligned, and resets the scroll listener so
     * paging starts over. The adapter is not notified here; the page-0 response's
     * notifyDataSetChanged refreshes the view.
     */
    private void resetList(){
        utilityList.clear();
        genericList.clear();
        scrollListener.resetState();
    }

    //SEARCH DIALOG

    private void createSearchDialog() {
        // Runs once, from the first successful response, and reveals the panel that onCreateView
        // hid.
        getView().findViewById(R.id.nearby_utility_slide_up_view).setVisibility(View.VISIBLE);

        MySliderView mySliderView = new MySliderView(getView(), R.id.dialog_search_slideview);
        mySliderView.setCallback(new MySliderView.Callback() {

            @Override
            public void onSearch(int selectedCategory, int selectedBlock, int selectedPanchayat) {
                slideUp.hide();

                // The indices map into the lists in the same order they were passed to
                // setupSpinner1, 2 and 3: category, block, panchayat.
                selectedAssetsCategory = assetsCategoryList.get(selectedCategory);
                selectedAssetsBlock = assetsBlockList.get(selectedBlock);
                selectedAssetsPanchayat = assetsPanchayatList.get(selectedPanchayat);

                resetList();
                getUtilities(0);
            }

            @Override
            public void onCancel() {
                slideUp.hide();
            }
        });

        // indexOf returns -1 when the current selection, such as the initial "All Category", is
        // missing from the server's list.
        mySliderView.setupSpinner1(assetsCategoryList, assetsCategoryList.indexOf(selectedAssetsCategory));
        mySliderView.setupSpinner2(assetsBlockList, assetsBlockList.indexOf(selectedAssetsBlock));
        mySliderView.setupSpinner3(assetsPanchayatList, assetsPanchayatList.indexOf(selectedAssetsPanchayat));

        // Because the start state is SHOWED, the panel opens as soon as the first results arrive.
        slideUp = new SlideUp.Builder(mySliderView.getView())
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {

                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        // The search button is hidden while the panel is visible and reappears
                        // when the panel is gone.
                        if (visibility == View.GONE) {
                            searchFab.show();
                        } else if (visibility == View.VISIBLE) {
                            searchFab.hide();
                        }
                    }
                })
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withGesturesEnabled(true)
                .withStartState(SlideUp.State.SHOWED)
                .build();
    }
}
