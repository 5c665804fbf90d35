/*
 * Shows one scrolling list whose rows and actions depend on the "type" extra of the launching
 * intent: projects, a project search, an admin progress report, notices, nearby utilities,
 * feedback, or a dynamic menu. getToolbarTitle reads the type first, and onCreate then either
 * fills rows from the intent or starts a server request. Every loader turns server JSON into
 * Generic rows in genericList, which backs the adapter, and keeps a model list in the same order
 * so that row i opens item i; dynamic rows carry their own JSON instead. Search, utility and
 * dynamic lists load page by page through an endless scroll listener, and the panel built by
 * createSearchDialog changes the filters and restarts loading. onPause saves the scroll state, and
 * scrollToLastPosition restores it as pages arrive again.
 */
package com.taltavex.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.taltavex.android.adapter.GenericAdapter;
import com.taltavex.android.custom.EndlessRecyclerViewScrollListener;
import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.custom.MyJsonHttpResponseHandler;
import com.taltavex.android.custom.MyRecyclerView;
import com.taltavex.android.custom.MySliderView;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Generic;
import com.taltavex.android.model.Menu;
import com.taltavex.android.model.Notice;
import com.taltavex.android.model.Project;
import com.taltavex.android.model.ProjectComment;
import com.taltavex.android.model.ProjectInfo;
import com.taltavex.android.model.SearchParam;
import com.taltavex.android.model.Utility;
import com.loopj.android.http.RequestParams;
import com.mancj.slideup.SlideUp;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterActivity extends MyActivity {

    LinearLayoutManager layoutManager;
    /**
     * Rows shown by the adapter. Loaders only clear and add to this list and never reassign it,
     * and they notify the adapter after each change.
     */
    List<Generic> genericList = new ArrayList<>();
    /**
     * Projects in row order for the project, search and report types. It stays null for the other
     * types, which is why resetList checks it before clearing.
     */
    ArrayList<Project> schemeList;
    ArrayList<Utility> utilityList = new ArrayList<>();
    ArrayList<Notice> noticeList;
    ArrayList<ProjectComment> projectCommentList;
    ArrayList<SearchParam> categoryList = new ArrayList<>();
    ArrayList<SearchParam> financialYearList = new ArrayList<>();
    ArrayList<SearchParam> deptList = new ArrayList<>();
    ArrayList<String> assetsCategoryList = new ArrayList<>();
    ArrayList<String> assetsBlockList = new ArrayList<>();
    ArrayList<String> assetsPanchayatList = new ArrayList<>();
    ArrayList<String> statusList = new ArrayList<>();
    Menu menu;

    FloatingActionButton searchFab;
    SlideUp slideUp;

    /**
     * Current filter choices. Search and report start them at the first entry of each list from
     * the intent, and onSearch replaces them with the spinner picks.
     */
    SearchParam selectedCategory;
    SearchParam selectedDept;
    SearchParam selectedFinancialYear;
    String selectedStatus;
    /**
     * Utility filters start at fixed "All" labels and are sent as they are in each utilities
     * request.
     */
    String selectedAssetsCategory;
    String selectedAssetsBlock;
    String selectedAssetsPanchayat;

    EndlessRecyclerViewScrollListener scrollListener;
    GenericAdapter adapter;
    String type;
    /**
     * Set once the first utilities answer has filled the filter lists and built the panel, so
     * later pages don't rebuild them.
     */
    boolean loadedFirstTime = false;

    /**
     * Scroll state kept across a pause. lastScrollPosition is the last visible row; lastPage is
     * the page reached before pausing, and its -1 until the first pause turns restoring off;
     * currentPage is the page the scroll listener asked for most recently.
     */
    int lastScrollPosition = 0;
    int lastPage = -1;
    int currentPage = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_master;
    }

    @Override
    protected String getToolbarTitle() {
        // type is set only here, and onCreate reads it right after super.onCreate, so this has to
        // have run by then.
        type = getIntent().getStringExtra("type");
        if (type.equalsIgnoreCase("project") || type.equalsIgnoreCase("search")) {
            schemeList = getIntent().getParcelableArrayListExtra("schemeList");
        } else if (type.equalsIgnoreCase("report")) {
            // The report starts empty and is filled only when an admin runs a search from the
            // panel.
            schemeList = new ArrayList<>();
        } else if (type.equalsIgnoreCase("dynamic")) {
            // Dynamic lists take their title from the menu. Every other type uses the type string
            // itself as the title.
            return ((Menu) getIntent().getParcelableExtra("menu")).getName();
        }
        return type;
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchFab = findViewById(R.id.master_search_fab);
        searchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For notices the button opens the form to add one. For the other types it opens
                // the filter panel.
                if (type.equalsIgnoreCase("notice")) {
                    Intent intent = new Intent(myContext, FormActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", type);
                    if (Utils.loadIsAdmin(myContext)) {
                        // Only admins pass the department list on to the form.
                        intent.putExtra("deptList", getIntent().<SearchParam>getParcelableArrayListExtra("deptList"));
                    }
                    startActivity(intent);
                } else if (slideUp != null) {
                    // Utility builds the panel only when its first answer arrives; until then the
                    // button does nothing.
                    slideUp.show();
                    searchFab.hide();
                }
            }
        });

        if (type.equalsIgnoreCase("project")) {
            // Rows come straight from the projects passed in, so this type makes no request.
            for (Project project : schemeList) {
                Generic generic = getGenericItem(project);
                generic.setObject(project);
                try {
                    double latitude = project.getProjectInfo().getLatitude();
                    double longitude = project.getProjectInfo().getLongitude();
                    // The marker needs both coordinates positive. For example, 22.5 and 88.3 show
                    // it, while 0 or any negative value doesn't. An exception while reading them
                    // only skips the marker, and the row is still added.
                    if (latitude > 0 && longitude > 0) {
                        generic.setIcon2("faw-map-marker");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                genericList.add(generic);
            }
        } else if (type.equalsIgnoreCase("search")) {
            categoryList = getIntent().getParcelableArrayListExtra("categoryList");
            deptList = getIntent().getParcelableArrayListExtra("deptList");
            statusList = getIntent().getStringArrayListExtra("statusList");
            // The first entry of each list is the default filter. The rows come later from
            // onResume, which clears the projects passed in and loads page 0 with these defaults.
            selectedCategory = categoryList.get(0);
            selectedDept = deptList.get(0);
            selectedStatus = statusList.get(0);
            createSearchDialog();
            searchFab.setImageDrawable(new IconicsDrawable(myContext).icon(FontAwesome.Icon.faw_search).color(Color.WHITE));
            searchFab.setVisibility(View.VISIBLE);
            // The panel opens at once, and the button stays hidden until onVisibilityChanged sees
            // the panel gone.
            slideUp.show();
            searchFab.hide();
        } else if (type.equalsIgnoreCase("report")) {
            // Only admins get the filter panel and button. For other users the report stays empty.
            if (Utils.loadIsAdmin(myContext)) {
                categoryList = getIntent().getParcelableArrayListExtra("categoryList");
                deptList = getIntent().getParcelableArrayListExtra("deptList");
                financialYearList = getIntent().getParcelableArrayListExtra("financialYearList");
                selectedCategory = categoryList.get(0);
                selectedDept = deptList.get(0);
                selectedFinancialYear = financialYearList.get(0);
                createSearchDialog();
                searchFab.setImageDrawable(new IconicsDrawable(myContext).icon(FontAwesome.Icon.faw_search).color(Color.WHITE));
                searchFab.setVisibility(View.VISIBLE);
            }
        } else if (type.equalsIgnoreCase("notice")) {
            if (Utils.loadIsAdmin(myContext)) {
                searchFab.setVisibility(View.VISIBLE);
                searchFab.setImageDrawable(new IconicsDrawable(myContext).icon(FontAwesome.Icon.faw_plus).color(Color.WHITE));
            } else {
                // Non-admins load notices once here. Admins load them in onResume instead, so
                // their list reloads each time they come back from the form.
                getNotices();
            }
            searchFab.setImageDrawable(new IconicsDrawable(myContext).icon(FontAwesome.Icon.faw_plus).color(Color.WHITE));
        } else if (type.equalsIgnoreCase("utility")) {
            selectedAssetsCategory = "All Category";
            selectedAssetsBlock = "All Block";
            selectedAssetsPanchayat = "All Panchayat";
            searchFab.setVisibility(View.VISIBLE);
            searchFab.setImageDrawable(new IconicsDrawable(myContext).icon(FontAwesome.Icon.faw_search).color(Color.WHITE));
            // Loads page 0. Its first answer also supplies the filter lists and builds the panel.
            getUtilities(0);
        } else if (type.equalsIgnoreCase("feedback")) {
            // Admins get the comments from the intent. Other users fetch their own feedback by
            // mobile number.
            if (Utils.loadIsAdmin(myContext)) {
                genericList.clear();
                projectCommentList = getIntent().getParcelableArrayListExtra("projectCommentList");
                for (ProjectComment pc : projectCommentList) {
                    genericList.add(new Generic("#" + pc.getCommentId(), pc.getProjectName(), pc.getCommentDate(), ""));
                }
            } else {
                getMyFeedbacks();
            }
        } else if (type.equalsIgnoreCase("dynamic")) {
            menu = getIntent().getParcelableExtra("menu");
            // Only project menus get a search panel.
            if (menu.getSlug().equalsIgnoreCase("project")) {
                createSearchDialog();
            }
        }

        MyRecyclerView recyclerView = findViewById(R.id.master_list);
        recyclerView.setEmptyView(findViewById(R.id.master_list_emptylist));

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        adapter = new GenericAdapter(myContext, genericList);
        adapter.setCallback(new GenericAdapter.Callback() {
            @Override
            public void onItemClicked(int i) {
                // Row i opens item i of the list that matches the type. So each loader must add to
                // that list and to genericList in the same order.
                if (type.equalsIgnoreCase("project") || type.equalsIgnoreCase("search")) {
                    Intent intent = new Intent(myContext, ProjectDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", type);
                    intent.putExtra("project", schemeList.get(i));
                    startActivity(intent);
                } else if (type.equalsIgnoreCase("utility")) {
                    Intent intent = new Intent(myContext, DetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", type);
                    intent.putExtra("utility", utilityList.get(i));
                    startActivity(intent);
                } else if (type.equalsIgnoreCase("notice") || type.equalsIgnoreCase("feedback") || type.equalsIgnoreCase("Report")) {
                    Intent intent = new Intent(myContext, DetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", type);
                    if (type.equalsIgnoreCase("feedback")) {
                        intent.putExtra("comment", projectCommentList.get(i));
                    } else if (type.equalsIgnoreCase("notice")) {
                        intent.putExtra("notice", noticeList.get(i));
                    } else if (type.equalsIgnoreCase("report")) {
                        intent.putExtra("project", schemeList.get(i));
                    }
                    startActivity(intent);
                } else if (type.equalsIgnoreCase("dynamic")) {
                    Intent intent = new Intent(myContext, DetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", type);
                    // Dynamic rows carry their own JSON text, so no separate model list is needed
                    // for them.
                    intent.putExtra("jsonObject", genericList.get(i).getJsonObject());
                    intent.putExtra("menu", (Parcelable) getIntent().getParcelableExtra("menu"));
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Only these three types load page by page, and they are also the only ones that call
        // resetList.
        if (type.equalsIgnoreCase("dynamic") || type.equalsIgnoreCase("search") || type.equalsIgnoreCase("utility")) {
            scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    Utils.logger("ON LOAD MORE");
                    Utils.logger("page: " + page);
                    // Remembered so that scrollToLastPosition can tell whether the page open
                    // before the pause has been reached again.
                    currentPage = page;
                    if (type.equalsIgnoreCase("dynamic")) {
                        getDynamicItems(menu, page);
                    } else if (type.equalsIgnoreCase("search")) {
                        getSearchProjects(page);
                    } else if (type.equalsIgnoreCase("utility")) {
                        getUtilities(page);
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onPause() {
        if (layoutManager != null) {
            // The last visible row is saved so the view can return to it after the list reloads.
            lastScrollPosition = layoutManager.findLastVisibleItemPosition();
            Utils.logger("lastScrollPosition: " + lastScrollPosition);
        }
        lastPage = currentPage;
        // currentPage goes back to 0 because paged lists restart from page 0 on resume.
        currentPage = 0;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (type.equalsIgnoreCase("notice")) {
            if (Utils.loadIsAdmin(myContext)) {
                getNotices();
            }
        } else if (type.equalsIgnoreCase("dynamic")) {
            // Dynamic and search lists are cleared and reloaded from page 0 each time the screen
            // resumes, including right after onCreate. scrollToLastPosition then brings the view
            // back.
            resetList();
            getDynamicItems(menu, 0);
        }
        if (type.equalsIgnoreCase("search")) {
            resetList();
            getSearchProjects(0);
        }
    }

    private void getDynamicItems(final Menu menu, final int page) {
        String endpoint = menu.getEndpoint();
        final String slug = menu.getSlug();
        // The listener counts pages from 0 and the server from 1, so page 0 asks for paged=1. The
        // endpoint must already hold a query string, because paging is appended with &.
        endpoint += "&paged=" + (page + 1);
        Utils.logger(endpoint);
        RESTClient.post(myContext, endpoint, null, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), endpoint) {
            @Override
            protected void action(JSONObject response) {
                // Items sit under a key named after the slug. Without that array, nothing changes
                // and nothing is scrolled.
                JSONArray jsonArray = response.optJSONArray(menu.getSlug());
                if (jsonArray != null) {
                    Utils.logger(response.toString());
                    // Rows are appended after the ones already shown. start is where the new ones
                    // begin.
                    int start = genericList.size();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // The title key is built from the slug; for example, slug notice reads
                        // notice_title. The subtitles depend on the slug, and any other slug
                        // leaves them empty.
                        String title = jsonObject.optString(slug + "_title");
                        String subtitle1 = "";
                        String subtitle2 = "";
                        String count = "";
                        if (slug.equalsIgnoreCase("project")) {
                            subtitle1 = jsonObject.optString("status");
                            subtitle2 = "Scheme: " + jsonObject.optString("scheme");
                        }
                        if (slug.equalsIgnoreCase("notice")) {
                            subtitle1 = "Dept: " + jsonObject.optString("department");
                        }
                        if (slug.equalsIgnoreCase("telephone_directory")) {
                            subtitle1 = jsonObject.optString("designation");
                        }
                        Generic generic = new Generic(title, subtitle1, subtitle2, count);
                        generic.setIcon1(menu.getIcon());
                        if (slug.equalsIgnoreCase("project") && jsonObject.has("longitude") && jsonObject.has("latitude")) {
                            String longitude = jsonObject.optString("longitude");
                            String latitude = jsonObject.optString("latitude");
                            // The marker needs both coordinates present, not empty and not the
                            // literal text null.
                            if (!longitude.isEmpty() && !longitude.equalsIgnoreCase("null") &&
                                    !latitude.isEmpty() && !latitude.equalsIgnoreCase("null")) {
                                generic.setIcon2("faw-map-marker");
                            }
                        }

                        generic.setJsonObject(jsonObject.toString());
                        genericList.add(generic);
                    }
                    // Page 0 redraws the whole list, and later pages only announce the appended
                    // rows. For example, with 20 rows before and 10 new ones, the insert starts at
                    // 20 with a count of 10.
                    if (page == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRangeInserted(start, genericList.size() - start);
                    }

                    scrollToLastPosition();
                }
            }
        });
    }

    private void getMyFeedbacks() {
        // Feedback is fetched for the mobile number stored on the device. The answer is handled as
        // a bare JSON array.
        RequestParams params = new RequestParams("mobilenumber", Utils.loadMobileNumber(myContext));
        String endpoint = "commentsByUser/v2/feedback";
        RESTClient.post(this, endpoint, params, new MyJsonHttpResponseHandler(this, getProgressDialog(), endpoint, true) {
            @Override
            protected void action(JSONArray response) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // Comments replace the list and the rows as a whole, which keeps row i and comment
                // i together for clicks.
                projectCommentList = gson.fromJson(response.toString(), new TypeToken<ArrayList<ProjectComment>>() {
                }.getType());

                genericList.clear();
                for (ProjectComment pc : projectCommentList) {
                    genericList.add(new Generic("#" + pc.getCommentId(), pc.getProjectName(), pc.getCommentDate(), ""));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getNotices() {
        RequestParams params = new RequestParams("mobilenumber", Utils.loadMobileNumber(myContext));
        String endpoint = "listAndAddNotice/v2/notice";
        RESTClient.post(this, endpoint, params, new MyJsonHttpResponseHandler(this, getProgressDialog(), endpoint) {
            @Override
            protected void action(JSONObject response) {
                // Notices come under the notices key. Each load replaces the whole list and all
                // rows.
                JSONArray noticesJsonArray = response.optJSONArray("notices");

                Gson gson = new GsonBuilder().serializeNulls().create();
                noticeList = gson.fromJson(noticesJsonArray.toString(), new TypeToken<ArrayList<Notice>>() {
                }.getType());

                genericList.clear();
                for (Notice notice : noticeList) {
                    // A row shows the title, the department and the notice id after a # sign.
                    genericList.add(new Generic(notice.getTitle(), notice.getDept(), "#" + notice.getNoticeId(), ""));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getUtilities(final int page) {
        RequestParams params = new RequestParams();
        params.add("mobilenumber", Utils.loadMobileNumber(myContext));
        // The search is around the position from the lat and lng extras, within the radius stored
        // on the device, and uses the three current filters.
        params.add("search_radius", "" + Utils.loadDistance(myContext));
        params.add("mylat", getIntent().getStringExtra("lat"));
        params.add("mylong", getIntent().getStringExtra("lng"));
        params.add("block_name", selectedAssetsBlock);
        params.add("assets_category", selectedAssetsCategory);
        params.add("panchayat_name", selectedAssetsPanchayat);
        // The page number is one more than the listener's 0-based page.
        params.add("pagenumber", "" + (page + 1));

        Utils.logger(params.toString());
        String endpoint = "nearbyUtility/v2/choice";
        RESTClient.post(this, endpoint, params, new MyJsonHttpResponseHandler(this, getProgressDialog(), endpoint, true) {
            @Override
            protected void action(JSONArray response) {
                // The answer is an array whose first object holds both searchfilters and
                // searcheddata.
                JSONObject root = response.optJSONObject(0);
                JSONObject searchFilters = root.optJSONObject("searchfilters");
                // The filter lists are read only from the first answer. Later pages and new
                // searches keep them unchanged.
                if (!loadedFirstTime) {
                    JSONArray assetsCategory = searchFilters.optJSONArray("assets_category");
                    JSONArray blockNames = searchFilters.optJSONArray("block_name");
                    JSONArray panchayatNames = searchFilters.optJSONArray("panchayat_name");
                    assetsCategoryList.clear();
                    assetsBlockList.clear();
                    assetsPanchayatList.clear();
                    for (int i = 0; i < assetsCategory.length(); i++) {
                        String category = assetsCategory.optString(i);
                        assetsCategoryList.add(category);
                    }
                    for (int i = 0; i < blockNames.length(); i++) {
                        String block = blockNames.optString(i);
                        // Blocks and panchayats drop entries that are the literal text null.
                        // Categories are kept as given.
                        if (!block.equalsIgnoreCase("null")) {
                            assetsBlockList.add(block);
                        }
                    }
                    for (int i = 0; i < panchayatNames.length(); i++) {
                        String panchayat = panchayatNames.optString(i);
                        if (!panchayat.equalsIgnoreCase("null")) {
                            assetsPanchayatList.add(panchayat);
                        }
                    }

                    createSearchDialog();
                    loadedFirstTime = true;
                }


                JSONObject searchedData = root.optJSONObject("searcheddata");
                JSONArray values = searchedData.optJSONArray("values");
                Gson gson = new GsonBuilder().serializeNulls().create();
                int start = genericList.size();
                for (int i = 0; i < values.length(); i++) {
                    // Each value becomes a Utility with its meta_data object attached. It is added
                    // to utilityList in step with its row, so row i opens utility i.
                    Utility utility = gson.fromJson(values.optJSONObject(i).toString(), new TypeToken<Utility>() {
                    }.getType());
                    utility.setMeta(values.optJSONObject(i).optJSONObject("meta_data"));
                    utilityList.add(utility);

                    JSONObject meta = utility.getMeta();
                    String telephone = meta.optString("telephone_no");
                    String category = meta.optString("assets_category");
                    String subCategory = meta.optString("asset_sub_category");
                    String distance = "";
                    try {
                        // The distance is cut at the first dot, so "12.75" shows as "12", and "12"
                        // as it is. A missing distance is caught and stays empty.
                        distance = utility.getDistance().split("\\.")[0];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A row shows the name, the category, the telephone or the subcategory when
                    // there is no telephone, and the shortened distance.
                    genericList.add(new Generic(
                            utility.getName(),
                            category,
                            telephone.isEmpty() ? subCategory : telephone,
                            distance));
                }
                Utils.logger("utilityList: " + utilityList.size());
                // Same update rule as the other paged loaders: a full redraw for page 0 and a
                // range insert for later pages.
                if (page == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(start, genericList.size() - start);
                }

                scrollToLastPosition();
            }
        });
    }

    /**
     * Empties the rows and the model lists before a reload from page 0.
     */
    private void resetList() {
        genericList.clear();
        // The lists that rows open are cleared with the rows, so row i keeps opening item i.
        utilityList.clear();
        if (schemeList != null) schemeList.clear();
        // Resetting the scroll listener lets paging count from page 0 again. scrollListener exists
        // only for the dynamic, search and utility types, and those are the only ones that reach
        // this.
        scrollListener.resetState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the filter panel from three spinners and wires its search and cancel actions. Search
     * uses category, department and status; report uses financial year, department and category;
     * utility uses category, block and panchayat. Each call replaces slideUp with a new panel.
     */
    private void createSearchDialog() {
        findViewById(R.id.slide_up_view).setVisibility(View.VISIBLE);
        MySliderView mySliderView = new MySliderView(this, R.id.dialog_search_slideview);
        mySliderView.setCallback(new MySliderView.Callback() {
            @Override
            public void onSearch(int i, int j, int k) {
                slideUp.hide();
                if (type.equalsIgnoreCase("utility")) {
                    // For utility i, j and k pick category, block and panchayat.
                    selectedAssetsCategory = assetsCategoryList.get(i);
                    selectedAssetsBlock = assetsBlockList.get(j);
                    selectedAssetsPanchayat = assetsPanchayatList.get(k);
                } else {
                    // Search and report share the middle department spinner but differ on the
                    // first and third.
                    if (type.equalsIgnoreCase("search")) {
                        selectedCategory = categoryList.get(i);
                    } else {
                        selectedFinancialYear = financialYearList.get(i);
                    }
                    selectedDept = deptList.get(j);
                    if (type.equalsIgnoreCase("search")) {
                        selectedStatus = statusList.get(k);
                    } else {
                        selectedCategory = categoryList.get(k);
                    }
                }
                if (type.equalsIgnoreCase("utility")) {
                    // Utility and search start over from page 0 with the new filters.
                    resetList();
                    getUtilities(0);
                } else if (type.equalsIgnoreCase("search")) {
                    resetList();
                    getSearchProjects(0);
                } else if (type.equalsIgnoreCase("report")) {
                    // Report makes no resetList call, because the report loader clears its own
                    // lists before filling them.
                    getProjectProgressReport();
                }
            }

            @Override
            public void onCancel() {
                slideUp.hide();
            }
        });
        if (type.equalsIgnoreCase("dynamic")) {
            mySliderView.setupSpinner1(new ArrayList<String>(), assetsCategoryList.indexOf(selectedAssetsCategory));
            mySliderView.setupSpinner2(assetsBlockList, assetsBlockList.indexOf(selectedAssetsBlock));
            mySliderView.setupSpinner3(assetsPanchayatList, assetsPanchayatList.indexOf(selectedAssetsPanchayat));
        } else if (type.equalsIgnoreCase("utility")) {
            // Each spinner gets its labels and the index of the current choice. indexOf gives -1
            // when that choice isn't in the list.
            mySliderView.setupSpinner1(assetsCategoryList, assetsCategoryList.indexOf(selectedAssetsCategory));
            mySliderView.setupSpinner2(assetsBlockList, assetsBlockList.indexOf(selectedAssetsBlock));
            mySliderView.setupSpinner3(assetsPanchayatList, assetsPanchayatList.indexOf(selectedAssetsPanchayat));
        } else {
            if (type.equalsIgnoreCase("search")) {
                // Spinner labels are the names of the SearchParam entries in list order, so a
                // picked index maps straight back to the matching entry.
                List<String> list1 = new ArrayList<String>();
                for (SearchParam sp : categoryList) {
                    list1.add(sp.getName());
                }
                mySliderView.setupSpinner1(list1, categoryList.indexOf(selectedCategory));
            } else {
                List<String> list1 = new ArrayList<String>();
                for (SearchParam sp : financialYearList) {
                    list1.add(sp.getName());
                }
                mySliderView.setupSpinner1(list1, financialYearList.indexOf(selectedFinancialYear));
            }
            List<String> list2 = new ArrayList<String>();
            for (SearchParam sp : deptList) {
                list2.add(sp.getName());
            }
            mySliderView.setupSpinner2(list2, deptList.indexOf(selectedDept));

            if (type.equalsIgnoreCase("search")) {
                mySliderView.setupSpinner3(statusList, statusList.indexOf(selectedStatus));
            } else {
                List<String> list3 = new ArrayList<String>();
                for (SearchParam sp : categoryList) {
                    list3.add(sp.getName());
                }
                mySliderView.setupSpinner3(list3, categoryList.indexOf(selectedCategory));
            }
        }

        // The panel starts hidden at the bottom with gestures on. The button and onCreate's search
        // branch open it.
        slideUp = new SlideUp.Builder(mySliderView.getView())
                .withListeners(new SlideUp.Listener.Events() {
                    @Override
                    public void onSlide(float percent) {
                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        // When the panel closes, the search button comes back for utility, search
                        // and report. Those are the types that hid it on opening.
                        if (visibility == View.GONE) {
                            if (type.equalsIgnoreCase("utility") || type.equalsIgnoreCase("search") || type.equalsIgnoreCase("report")) {
                                searchFab.show();
                            }
                        }
                    }
                })
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withGesturesEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .build();
    }

    private void getSearchProjects(final int page) {
        RequestParams params = new RequestParams();
        // Search sends the ids of the selected category and department, the status text and the
        // stored mobile number.
        params.add("category_id", "" + selectedCategory.getId());
        params.add("department_id", "" + selectedDept.getId());
        params.add("status", selectedStatus);
        params.add("mobilenumber", Utils.loadMobileNumber(myContext));
        // paged is one more than the listener's 0-based page.
        params.put("paged", page + 1);

        Utils.logger(params.toString());
        String endpoint = "projectByCatDeptStatus/v2/projects";
        RESTClient.post(this, endpoint, params, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), endpoint) {
            @Override
            protected void action(JSONObject response) {
                JSONArray projectJSONArray = response.optJSONArray("projects");
                if (projectJSONArray != null) {
                    int start = genericList.size();
                    for (int i = 0; i < projectJSONArray.length(); i++) {
                        JSONObject jsonObject = projectJSONArray.optJSONObject(i);
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        Project project = gson.fromJson(jsonObject.toString(), new TypeToken<Project>() {
                        }.getType());
                        // The raw JSON is kept on the project next to its parsed fields.
                        project.setJsonObject(jsonObject.toString());
                        // Projects and rows are added in the same order, so row i opens schemeList
                        // item i.
                        schemeList.add(project);

                        Generic generic = getGenericItem(project);
                        try {
                            double latitude = project.getProjectInfo().getLatitude();
                            double longitude = project.getProjectInfo().getLongitude();
                            // The marker rule matches the project type: both coordinates must be
                            // positive, and an exception only skips the marker.
                            if (latitude > 0 && longitude > 0) {
                                generic.setIcon2("gmd-place");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        generic.setObject(project);
                        genericList.add(generic);
                    }
                    if (page == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRangeInserted(start, genericList.size() - start);
                    }

                    scrollToLastPosition();
                }
            }
        });
    }

    private void getProjectProgressReport() {
        RequestParams params = new RequestParams();
        params.add("categoryId", "" + selectedCategory.getId());
        params.add("departmentId", "" + selectedDept.getId());
        // The report is fetched in one request for the selected category, department and financial
        // year ids, without paging.
        params.add("financialyear", "" + selectedFinancialYear.getId());
        params.add("mobilenumber", Utils.loadMobileNumber(myContext));

        String endpoint = "projetProgressByFyDpeStatus/v2/foradmin";
        RESTClient.post(this, endpoint, params, new MyJsonHttpResponseHandler(myContext, getProgressDialog(), endpoint) {
            @Override
            protected void action(JSONObject response) {
                JSONArray projectJSONArray = response.optJSONArray("projects");
                // Both lists are cleared before adding, so each answer replaces the previous
                // report.
                schemeList.clear();
                genericList.clear();
                // An answer without a projects array is an empty report.
                for (int i = 0; projectJSONArray != null && i < projectJSONArray.length(); i++) {
                    JSONObject jsonObject = projectJSONArray.optJSONObject(i);
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    Project project = gson.fromJson(jsonObject.toString(), new TypeToken<Project>() {
                    }.getType());
                    schemeList.add(project);
                }

                for (Project project : schemeList) {
                    ProjectInfo projectInfo = projectInfoOf(project);
                    // A row shows the name, then department and sector joined by a bar, then the
                    // contractor. projectInfoOf keeps a missing info from failing here.
                    genericList.add(new Generic(project.getName(), projectInfo.getDepartment() + " | " + projectInfo.getSector(), projectInfo.getContractorName(), ""));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns a project into a row showing name, category and scheme, with the banner image as its
     * icon.
     */
    private Generic getGenericItem(Project project) {
        // A project without project info gets its row, with no scheme, status or verified mark.
        ProjectInfo projectInfo = projectInfoOf(project);
        Generic generic = new Generic(project.getName(), project.getCategory(), projectInfo.getScheme(), "");
        generic.setIcon1(project.getBannerImage());
        // Status is shown capitalized, and only when present.
        if (projectInfo.getStatus() != null) generic.setDesc2(Utils.capitalize(projectInfo.getStatus()));
        // A project counts as verified only when its verified field is "1", compared without case.
        if (projectInfo.getVerified().equalsIgnoreCase("1")) {
            generic.setVerfied(true);
        }
        return generic;
    }

    /**
     * The project's info, or an empty one for a project that came without it.
     */
    private static ProjectInfo projectInfoOf(Project project) {
        return project.getProjectInfo() == null ? new ProjectInfo() : project.getProjectInfo();
    }

    // Restores the scroll position saved in onPause once the list has been reloaded
    private void scrollToLastPosition() {
        Utils.logger("lastPage: " + lastPage + ", currentPage: " + currentPage);
        // Nothing happens until the first pause has set lastPage. Take lastScrollPosition 45 and
        // lastPage 2, with 20 rows per page. After page 0 only 20 rows exist, so the view goes to
        // row 19; after page 1 it goes to row 39. When page 2 arrives, the pages match, and it
        // goes to row 45.
        if (lastPage >= 0) {
            if (currentPage < lastPage) {
                if (adapter.getItemCount() >= lastScrollPosition) {
                    layoutManager.scrollToPosition(lastScrollPosition);
                } else {
                    // With fewer rows than the saved position, the view stays at the last row
                    // loaded so far.
                    layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                }
            } else if (currentPage == lastPage) {
                // Once the paused page is back, the saved row is shown. Later pages have
                // currentPage past lastPage and leave the scroll alone.
                layoutManager.scrollToPosition(lastScrollPosition);
            }
        }
    }

}
