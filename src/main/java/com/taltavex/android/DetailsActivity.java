/*
 * Shows one record as a two-column table, chosen by the "type" extra: notice, feedback, report,
 * utility or dynamic JSON. getToolbarTitle reads the type and some parcelables. onCreate turns the
 * record into an insertion-ordered label-to-value map, and populateTable sends each entry either
 * to a table row or to a special view: image, map, HTML content, title or download button.
 * Coordinates found in the map wait in fields until onMapReady places a marker. Downloads run from
 * onDownload through the storage permission grant to startDownload and then the completion
 * receiver, which share downloadUrl and downloadId.
 */
package com.taltavex.android;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.Menu;
import com.taltavex.android.model.Notice;
import com.taltavex.android.model.Project;
import com.taltavex.android.model.ProjectComment;
import com.taltavex.android.model.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends MyActivity implements OnMapReadyCallback {

    TableLayout tableLayout;
    /**
     * Request code passed with the storage permission request and checked in onPermissionsGranted
     * before the download starts.
     */
    private final int PERMISSION_READ_EXTERNAL_STORAGE = 7771;
    String type;
    /**
     * Last http(s) link accepted by setDownloadButton; startDownload fetches it, and the receiver
     * derives the MIME type from it.
     */
    String downloadUrl;
    /**
     * Id returned by DownloadManager.enqueue; the receiver's pre-N branch queries only this
     * download.
     */
    long downloadId;
    DownloadManager downloadManager;
    /**
     * Both start at 0 and are set while the table is populated; onMapReady reads them, and a value
     * of exactly 0 counts as not yet known.
     */
    double latitude, longitude;
    Notice notice;
    ProjectComment comment;
    /**
     * Set only for dynamic records whose menu slug is "project"; otherwise onFeedback passes null.
     */
    String projectId;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_details;
    }

    @Override
    protected String getToolbarTitle() {
        // type, notice and comment are assigned only here, and onCreate reads them right after
        // super.onCreate, so it relies on this method having run by then.
        type = getIntent().getStringExtra("type");

        if (type.equalsIgnoreCase("feedback"))
            comment = getIntent().getParcelableExtra("comment");
        else if (type.equalsIgnoreCase("notice"))
            notice = getIntent().getParcelableExtra("notice");
        else if (type.equalsIgnoreCase("dynamic")) {
            Menu menu = getIntent().getParcelableExtra("menu");
            return menu.getName() + " Details";
        }
        // For example, type "report" gives "report Details"; the extra's own case is kept.
        return type + " Details";
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE)
            startDownload();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.logger("type: " + type);

        TextView titleTextView = findViewById(R.id.details_name);
        tableLayout = findViewById(R.id.details_table);
        // A LinkedHashMap keeps insertion order, and that order becomes the row order of the
        // table.
        LinkedHashMap<String, String> infoMap = new LinkedHashMap<>();
        if (type.equalsIgnoreCase("notice")) {
            // The banner image and download link go straight to their views, so populateTable only
            // sees the text fields of a notice.
            String imageUrl = notice.getBannerImage();
            setImage(imageUrl);
            String url = notice.getDownloadLink();
            setDownloadButton(url);
            infoMap.put("Notice ID", "#" + notice.getNoticeId());
            infoMap.put("Department", notice.getDept());
            infoMap.put("Subject", notice.getTitle());
            infoMap.put("Message", notice.getContent());
        } else if (type.equalsIgnoreCase("feedback")) {
            setImage(comment.getImage());
            infoMap.put("Feedback ID", "#" + comment.getCommentId());
            infoMap.put("Project", "#" + comment.getProjectName());
            infoMap.put("Date", comment.getCommentDate());
            infoMap.put("Message", comment.getUserComment());
        } else if (type.equalsIgnoreCase("report")) {
            // Every value is put as is; populateTable later drops empty values and the literal
            // text "null".
            Project project = getIntent().getParcelableExtra("project");

            infoMap.put("Work Name", project.getName());
            infoMap.put("Department", project.getProjectInfo().getDepartment());
            infoMap.put("Scheme", project.getProjectInfo().getScheme());
            infoMap.put("Scheme Head", project.getProjectInfo().getSector());
            // Latitude and longitude are joined into one "GIS" value whose key matches none of
            // populateTable's special rules, so it shows as a plain row and no map is set up.
            infoMap.put("GIS", project.getProjectInfo().getLatitude() + ", " + project.getProjectInfo().getLongitude());
            infoMap.put("Contractor Name", project.getProjectInfo().getContractorName());
            infoMap.put("Contractor Address", project.getProjectInfo().getContractorAddress());
            infoMap.put("Contractor Mobile", project.getProjectInfo().getContractorMobile());
            infoMap.put("Financial Year (of work)", project.getProjectInfo().getFinancialYear());
            infoMap.put("Estimated Value", "Rs " + project.getProjectInfo().getEstimated_value());
            infoMap.put("Agreement Value", "Rs " + project.getProjectInfo().getProjectCost());
        } else if (type.equalsIgnoreCase("utility")) {
            Utility utility = getIntent().getParcelableExtra("utility");
            JSONObject utilityMeta = utility.getMeta();
            titleTextView.setText(utility.getName());
            titleTextView.setVisibility(View.VISIBLE);

            // Each meta key becomes a row, with its label passed through Utils.beautifyString;
            // optString supplies the value as text.
            Iterator<String> iter = utilityMeta.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = utilityMeta.optString(key);
                infoMap.put(Utils.beautifyString(key), value);
            }

        } else if (type.equalsIgnoreCase("dynamic")) {
            try {
                String jsonStr = getIntent().getStringExtra("jsonObject");
                Menu menu = getIntent().getParcelableExtra("menu");
                String slug = menu.getSlug();

                // For example, slug "project" strips "project_" from a key such as "project_name",
                // leaving "name" before beautifying; replaceAll treats the slug as a regular
                // expression and removes every occurrence, not just a leading one.
                String slugWithUnderscore = slug + "_";
                Utils.logger(jsonStr);
                JSONObject jsonObject = new JSONObject(jsonStr);

                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jsonObject.optString(key);
                    if (key.contains(slugWithUnderscore))
                        key = key.replaceAll(slugWithUnderscore, "");

                    infoMap.put(Utils.beautifyString(key), value);
                }

                // projectId comes from the raw JSON key, not the beautified one, and the feedback
                // button appears only for this slug.
                if (slug.equalsIgnoreCase("project")) {
                    projectId = jsonObject.optString("scheme_ID");
                    findViewById(R.id.details_feedback).setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // Only the JSONObject constructor throws here, so on bad JSON the map stays empty
                // and the table gets no rows.
                e.printStackTrace();
            }

        }
        populateTable(infoMap);
    }

    /**
     * Returns the MIME type for the URL's extension, or null when MimeTypeMap knows none; for
     * example, ".../file.pdf" gives "application/pdf".
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Registered in onResume and unregistered in onPause, so completions while paused are not
     * seen. Every completion broadcast hides the progress indicator, not only the one for
     * downloadId.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logger("onReceive Download\n" + DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            hideProgress();
            String action = intent.getAction();
            Utils.logger(action);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // Below N the finished file is opened directly. Only the download whose id is
                // downloadId is queried, and only a successful one is opened.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    // The cursor is closed after the status check, whether or not a row matched.
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Intent newintent = new Intent(Intent.ACTION_VIEW);
                            // The type comes from the extension of downloadUrl, not the saved
                            // file; if no app matches, the catch below shows a toast.
                            String mimeType = getMimeType(downloadUrl);
                            newintent.setDataAndType(Uri.parse(uriString), mimeType);
                            newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(newintent);
                            } catch (ActivityNotFoundException e) {
                                Utils.toaster(myContext, "No handler for this type of file.");
                            }
                        }
                    }
                    c.close();
                } else {
                    // From N on, the user is offered the system download list instead of the file.
                    // This branch runs for any completed download, not just downloadId.
                    new MaterialDialog.Builder(myContext)
                            .content("Download complete")
                            .positiveText(android.R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                                }
                            })
                            .cancelable(true)
                            .show();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with unregisterReceiver in onPause; unregistering a receiver that isn't registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    private void populateTable(LinkedHashMap<String, String> linkedHashMap) {
        // The label column keeps its natural width, while the value column takes the remaining
        // space.
        tableLayout.setColumnStretchable(0, false);
        tableLayout.setColumnStretchable(1, true);

        for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
            // Empty values and the literal text "null", which optString yields for a JSON null,
            // produce nothing.
            if (!entry.getValue().isEmpty() && !entry.getValue().equalsIgnoreCase("null")) {
                // Rules run in a fixed order and each match ends the entry with continue, so a key
                // is handled by the first rule it hits: image, hidden, latitude, longitude,
                // content, title, link, then a plain row. Matching uses lowercase substrings.
                if (entry.getKey().toLowerCase().contains("image")) {
                    Utils.logger("has image - " + entry.getKey().toLowerCase());
                    // endsWith is case-sensitive and checks the trimmed value; an image key with
                    // any other value is dropped, not shown as a row.
                    if (entry.getValue().trim().endsWith("jpg") ||
                            entry.getValue().trim().endsWith("png") ||
                            entry.getValue().trim().endsWith("jpeg")) {
                        Utils.logger("has valid image");
                        setImage(entry.getValue());
                    }
                    continue;
                }

                // These are substring tests, so any key containing "id", "pic" or "verified"
                // anywhere is hidden; the five exact personal labels are hidden only when type is
                // "project".
                if (entry.getKey().toLowerCase().contains("id") || entry.getKey().toLowerCase().contains("pic") || entry.getKey().toLowerCase().contains("verified") ||
                        (type.equalsIgnoreCase("project") && (entry.getKey().toLowerCase().equalsIgnoreCase("publish date") || entry.getKey().toLowerCase().equalsIgnoreCase("email") || entry.getKey().toLowerCase().equalsIgnoreCase("name") || entry.getKey().toLowerCase().equalsIgnoreCase("mobile") || entry.getKey().toLowerCase().equalsIgnoreCase("designation")))) {
                    continue;
                }

                if (entry.getKey().toLowerCase().contains("latitude")) {
                    try {
                        latitude = Double.parseDouble(entry.getValue());
                    } catch (NumberFormatException e) {
                        latitude = 0;
                        e.printStackTrace();
                    }
                    // Map setup waits until both coordinates are nonzero, so the order of the two
                    // keys doesn't matter; a failed parse resets the value to 0 and keeps the map
                    // off.
                    if (latitude != 0 && longitude != 0)
                        setMap();
                    continue;
                }
                if (entry.getKey().toLowerCase().contains("longitude")) {
                    try {
                        longitude = Double.parseDouble(entry.getValue());
                    } catch (NumberFormatException e) {
                        longitude = 0;
                        e.printStackTrace();
                    }
                    if (latitude != 0 && longitude != 0)
                        setMap();
                    continue;
                }

                if (entry.getKey().toLowerCase().contains("content")) {
                    setContent(entry.getValue());
                    continue;
                }

                if (entry.getKey().toLowerCase().contains("title")) {
                    setTitle(entry.getValue());
                    continue;
                }

                if (entry.getKey().toLowerCase().contains("link")) {
                    setDownloadButton(entry.getValue());
                    continue;
                }

                // Each remaining entry becomes a two-cell row: a bold, right-aligned label and a
                // wrapping value, both padded by the _6sdp dimension.
                int padding = getResources().getDimensionPixelSize(R.dimen._6sdp);
                TableRow tr = new TableRow(this);
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                tr.setLayoutParams(lp);


                TextView tv1 = new TextView(this);
                String key = entry.getKey();
                if (key.toLowerCase().contains("phone") || key.toLowerCase().contains("mobile") || key.toLowerCase().contains("telephone") || key.toLowerCase().contains("email")) {
                    Utils.logger("before: " + key);
                    // Contact labels keep only their first word; for example, "Mobile No" becomes
                    // "Mobile". The link type below is still chosen from the full key.
                    key = key.split("\\s")[0];
                    Utils.logger("after: " + key);
                }
                tv1.setText(key);
                tv1.setGravity(Gravity.RIGHT);
                tv1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tv1.setPadding(padding, padding, padding, padding);

                tr.addView(tv1);

                TextView tv2 = new TextView(this);
                tv2.setText(entry.getValue());
                tv2.setSingleLine(false);
                // Caps the value cell at about 11 ems, so long text wraps instead of widening the
                // table.
                tv2.setMaxEms(11);
                tv2.setPadding(padding, padding, padding, padding);
                tr.addView(tv2);

                tableLayout.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                if (entry.getKey().toLowerCase().contains("telephone") || entry.getKey().toLowerCase().contains("mobile") || entry.getKey().toLowerCase().contains("phone")) {
                    // The value is stored as the view's tag and read back in the click handler;
                    // phone words are checked before email, so a key containing both dials.
                    tv2.setTag(entry.getValue());
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callNumber(view.getTag().toString());
                        }
                    });
                    tv2.setPaintFlags(tv2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } else if (entry.getKey().toLowerCase().contains("email")) {
                    tv2.setTag(entry.getValue());
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendEmail(view.getTag().toString());
                        }
                    });
                    tv2.setPaintFlags(tv2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
            }
        }
    }

    /**
     * Non-http(s) values hide the image view and return, so a later call with such a value hides
     * an image shown earlier.
     */
    private void setImage(final String imageUrl) {
        if (!(imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
            findViewById(R.id.details_imageview).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.details_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(myContext, ImageViewerActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("imageUrl", imageUrl);
                startActivity(i);
            }
        });

        // Progress shows during the load and is hidden by either Picasso callback; on error the
        // view is hidden again.
        showProgress();
        findViewById(R.id.details_imageview).setVisibility(View.VISIBLE);
        Picasso.with(myContext)
                .load(imageUrl)
                .fit().centerInside()
                .into(findViewById(R.id.details_imageview), new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        hideProgress();
                    }

                    @Override
                    public void onError() {
                        hideProgress();
                        findViewById(R.id.details_imageview).setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Ignores null and non-http(s) values; otherwise the last accepted URL wins and the download
     * view is shown.
     */
    private void setDownloadButton(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
            return;
        downloadUrl = url;
        findViewById(R.id.details_download).setVisibility(View.VISIBLE);
    }

    private void setContent(String content) {
        WebView webView = findViewById(R.id.details_content);
        webView.setVisibility(View.VISIBLE);
        // Loads the value as HTML with no base URL, so relative links and images in it have
        // nothing to resolve against.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.scrollTo(0, 0);
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    /**
     * Because it takes a String, calls with a String pick this overload over
     * Activity.setTitle(CharSequence); it writes the details name view, not the window title.
     */
    private void setTitle(String title) {
        TextView titleTextView = findViewById(R.id.details_name);
        titleTextView.setText(title);
    }


    /**
     * getMapAsync calls back onMapReady on this activity, which reads the latitude and longitude
     * fields at that moment.
     */
    private void setMap() {
        Utils.logger("setMap: " + latitude + ", " + longitude);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.details_map);
        mapFragment.getMapAsync(this);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
     * permission is involved.
     */
    private void callNumber(String number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.toaster(myContext, "Not a valid number");
        }
    }

    /**
     * Uri.fromParts encodes the address into a mailto URI, and the chooser lets the user pick a
     * mail app.
     */
    private void sendEmail(String email) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", email, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact From App");
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (Exception e) {
            e.printStackTrace();
            Utils.toaster(myContext, e.getLocalizedMessage());
        }
    }

    public void onDownload(View view) {

        // When the grant comes back through onPermissionsGranted with
        // PERMISSION_READ_EXTERNAL_STORAGE, startDownload runs.
        requestAppPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.permissions_storage, PERMISSION_READ_EXTERNAL_STORAGE);
    }

    private void startDownload() {
        // The progress shown here is hidden only by the completion receiver.
        showProgress();
        Utils.logger("download url: " + downloadUrl);
        DownloadManager.Request r = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The name is guessed from the URL alone; for example, ".../docs/report.pdf" gives
        // "report.pdf", saved as Downloads/report.pdf.
        String filename = URLUtil.guessFileName(downloadUrl, null, null);
        Utils.logger("filename: " + filename);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String file = folder.getPath() + "/" + filename;
        File myFile = new File(file);
        if (myFile.exists()) {
            Utils.logger("file deleted");
            myFile.delete();
        }
        r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        r.allowScanningByMediaScanner();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is kept for the receiver's pre-N status query.
        downloadId = downloadManager.enqueue(r);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            LatLng loc = new LatLng(latitude, longitude);
            googleMap.addMarker(new MarkerOptions().position(loc));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
            // The second move replaces the first, leaving the camera centred on the marker at zoom
            // level 10.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 10));
            googleMap.getUiSettings().setMapToolbarEnabled(true);

            // The map's container becomes visible only after the map is ready; any failure leaves
            // it hidden and is only logged.
            findViewById(R.id.details_utility_layout).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFeedback(View view) {
        // FormActivity receives type "Feedback" and projectId, which is null unless a dynamic
        // "project" record set it.
        Intent i = new Intent(myContext, FormActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("type", "Feedback");
        i.putExtra ( "projectId", projectId );
        startActivity(i);
    }
}
