/*
 * Shows one of two forms, chosen by the "type" extra: a feedback form or a notice form. It posts
 * the form to the server as multipart request parameters. Storage permission grants open either a
 * file picker or a camera/gallery chooser. The picker callbacks keep the chosen file in
 * selectedAttachmentFile or selectedImageFile, and onSubmit validates the text fields and sends
 * those files with them. The field type is only assigned in getToolbarTitle, so that method must
 * have run before onCreate branches on it after super.onCreate. A successful post shows a dialog
 * whose OK button finishes the activity.
 */
package com.taltavex.android;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.taltavex.android.custom.MyActivity;
import com.taltavex.android.custom.MyJsonHttpResponseHandler;
import com.taltavex.android.helper.RESTClient;
import com.taltavex.android.helper.Utils;
import com.taltavex.android.model.SearchParam;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class FormActivity extends MyActivity
        implements DatePickerDialog.OnDateSetListener, FilePickerCallback, ImagePickerCallback {

    /**
     * Request codes passed to requestAppPermissions. onPermissionsGranted uses them to tell which
     * button asked, so they must stay distinct from each other.
     */
    private final int PERMISSION_READ_EXTERNAL_STORAGE = 777;
    private final int PERMISSION_WRITE_EXTERNAL_STORAGE = 7777;
    /**
     * Compared ignoring case against "feedback" and "notice". onSubmit treats every value other
     * than feedback as a notice, but onCreate binds views only for the two known values.
     */
    String type;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_form;
    }

    /**
     * Besides building the title, this sets type and, for feedback, projectId, which onCreate and
     * postFeedback read later. For example "feedback" gives the title "feedback Form". A missing
     * extra leaves type null, and equalsIgnoreCase then throws a NullPointerException.
     */
    @Override
    protected String getToolbarTitle() {
        type = getIntent().getStringExtra("type");
        if (type.equalsIgnoreCase("feedback")) {
            // Only feedback forms read projectId, which both callers put as a String.
            projectId = getIntent().getStringExtra("projectId");
        }

        return type + " Form";
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // The two checks are independent, so each code opens only its own picker and an unknown
        // code opens nothing.
        if(requestCode == PERMISSION_READ_EXTERNAL_STORAGE){
            showFilePickerDialog();
        }
        if(requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE){
            showImagePickerDialog();
        }
    }

    // Feedback
    MaterialEditText nameEditText;
    MaterialEditText emailEditText;
    MaterialEditText addressEditText;
    MaterialEditText commentEditText;
    /**
     * Set only for feedback forms and sent as "post_ID" in postFeedback.
     */
    String projectId;
    /**
     * Both forms store their image preview and remove button in these shared fields, each pointing
     * at its own view id, so the image callbacks and onDeattachImage work for either form.
     */
    ImageView selectedImageView;
    TextView removeImageView;

    // Notice
    String[] allowedMimeTypes = new String[]{
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
            "image/jpeg",
            "image/png",
            "text/csv",
            "text/plain"
    };

    MaterialEditText titleEditText;
    MaterialEditText noticeEditText;
    /**
     * Holds the same order as the spinner items, so a spinner position indexes straight into this
     * list.
     */
    ArrayList<SearchParam> deptList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A camera picture taken while the screen was recreated is found again by its path.
        if (savedInstanceState != null) {
            // Restored before the form branch so that onActivityResult can reinitialize the camera
            // picker with it.
            pickerPath = savedInstanceState.getString("picker_path");
        }

        // Only the chosen form's layout is shown, and only its views are looked up. Fields of the
        // other form stay null.
        if (type.equalsIgnoreCase("feedback")) {
            findViewById(R.id.form_feedback_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.form_notice_layout).setVisibility(View.GONE);

            nameEditText = findViewById(R.id.form_name);
            emailEditText = findViewById(R.id.form_email);
            addressEditText = findViewById(R.id.form_address);
            commentEditText = findViewById(R.id.form_comment);

            removeImageView = findViewById(R.id.form_image_cross1);
            // The remove button stays hidden until onImagesChosen loads a picture.
            removeImageView.setVisibility(View.GONE);
            selectedImageView = findViewById(R.id.form_image1);

        } else if (type.equalsIgnoreCase("notice")) {
            findViewById(R.id.form_feedback_layout).setVisibility(View.GONE);
            findViewById(R.id.form_notice_layout).setVisibility(View.VISIBLE);

            removeImageView = findViewById(R.id.form_image_cross);
            removeImageView.setVisibility(View.GONE);
            selectedImageView = findViewById(R.id.form_image);

            titleEditText = findViewById(R.id.form_notice_title);
            noticeEditText = findViewById(R.id.form_notice_content);

            deptList = getIntent().getParcelableArrayListExtra("deptList");
            MaterialSpinner deptSpinner = findViewById(R.id.form_notice_dept);
            List<String> list = new ArrayList<>();
            // Names are added in list order, so spinner position i matches deptList.get(i).
            for (SearchParam searchParam : deptList) {
                list.add(searchParam.getName());
            }

            deptSpinner.setItems(list);
            // The first department is preselected so postNotice has one even if the spinner is
            // never touched. An empty list throws IndexOutOfBoundsException here.
            selectedDept = deptList.get(0);
            deptSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    selectedDept = deptList.get(position);
                }
            });

            deptSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The keyboard is hidden on touch down. Returning false lets the spinner still
                    // handle the touch and open.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Utils.hideKeyboard(FormActivity.this);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A date picker shown with dismissOnPause(false) can survive recreation. It is found by
        // the tag used in onDate and pointed back at this activity so that onDateSet still runs.
        DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across recreation. onCreate reads it back under the same
        // key.
        outState.putString("picker_path", pickerPath);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based. For example, day 5 with monthOfYear 2 is written as
        // "5/3/" followed by the year.
        monthOfYear = monthOfYear + 1;
        String date = dayOfMonth + "/" + monthOfYear + "/" + year;
        ((TextView) findViewById(R.id.form_valid_upto_date)).setText(date);
    }

    public void onDate(View view) {
        Calendar now = Calendar.getInstance();
        // The picker opens at today's date. It is kept over pauses so that onResume can reconnect
        // it.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.dismissOnPause(false);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    FilePicker filePicker;
    File selectedAttachmentFile;

    public void onFile(View view) {
        // Both storage permissions are asked under the read code. Granting them leads to
        // showFilePickerDialog through onPermissionsGranted.
        requestAppPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.permissions_storage, PERMISSION_READ_EXTERNAL_STORAGE);
    }

    private void showFilePickerDialog() {
        filePicker = getFilePicker();
        filePicker.setMimeType("application/*");
        filePicker.pickFile();
    }

    /**
     * Assigns the field as well as returning it. onActivityResult calls this only for that side
     * effect.
     */
    private FilePicker getFilePicker() {
        filePicker = new FilePicker(this);
        filePicker.setFilePickerCallback(this);
        filePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
        return filePicker;
    }

    @Override
    public void onFilesChosen(List<ChosenFile> list) {
        Utils.logger("onFilesChosen");
        for (ChosenFile c : list) {
            Utils.logger("onFilesChosen: " + c);
        }
        // Only the first file is used. An empty list leaves the current attachment and label
        // unchanged.
        if (list.size() > 0) {
            Utils.logger("file chosen");
            ChosenFile chosenFile = list.get(0);
            String path = chosenFile.getOriginalPath();
            String mimetype = getMimeType(path);
            Utils.logger("Extension: " + mimetype);
            // The check needs an exact string match. An extension the map doesn't know gives a
            // null type, so such a file is rejected and any earlier attachment is cleared.
            if (Arrays.asList(allowedMimeTypes).contains(mimetype)) {
                selectedAttachmentFile = new File(chosenFile.getOriginalPath());
                ((TextView) findViewById(R.id.form_choose_file)).setText(selectedAttachmentFile.getName());
            } else {
                Utils.toaster(myContext, "Unsupported file type");
                selectedAttachmentFile = null;
                ((TextView) findViewById(R.id.form_choose_file)).setText(getResources().getString(R.string.form_file_choose));
            }
        }
    }

    /**
     * Takes the type from the path's extension alone. For example "report.pdf" gives "pdf" and
     * then "application/pdf". "unknown" is returned only when no extension is extracted.
     */
    public String getMimeType(String url) {
        String type = "unknown";
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    public void onError(String s) {
        Utils.toaster(myContext, s);
        Utils.toaster(myContext, s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored. Each request code is routed to the matching
        // picker's submit, which then calls onFilesChosen or onImagesChosen.
        if (resultCode == RESULT_OK) {
            // Request codes used by the multipicker library: file, gallery image, camera image
            if (requestCode == Picker.PICK_FILE) {
                // After recreation the picker field is null, so a new one takes the result.
                if (filePicker == null) {
                    // After recreation the field is null, so a new picker is made to take the
                    // result.
                    getFilePicker();
                }
                filePicker.submit(data);

            } else if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);

            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    // A new camera picker doesn't know where the photo was written. The path saved
                    // in onSaveInstanceState tells it.
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    /**
     * Kept as fields so that the result in onActivityResult goes to the picker that started the
     * pick.
     */
    ImagePicker imagePicker;
    CameraImagePicker cameraPicker;
    String pickerPath;
    File selectedImageFile;

    public void onAttachImage(View view) {
        // Granting the permission opens the camera/gallery chooser through onPermissionsGranted.
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.permissions_storage, PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    public void onDeattachImage(View view) {
        // Clearing the file means the next submit omits the image. The preview goes back to the
        // plus icon and the remove button is hidden.
        selectedImageFile = null;
        Picasso.with(myContext).load(R.drawable.ic_plus).fit().centerCrop().into(selectedImageView);
        removeImageView.setVisibility(View.GONE);
    }

    private void showImagePickerDialog() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("Please pick an image")
                .items("Camera", "Gallery")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Item 0 is "Camera"; any other item opens the gallery.
                        if (which == 0) {
                            takePicture();
                        } else {
                            pickImageSingle();
                        }
                    }
                }).build();

        // Divider lines are added between the chooser items on the dialog's list.
        RecyclerView recycler = materialDialog.getRecyclerView();
        RecyclerView.ItemDecoration dividerItemDecoration =
                new DividerItemDecoration(recycler.getContext(), DividerItemDecoration.VERTICAL);
        recycler.addItemDecoration(dividerItemDecoration);

        materialDialog.show();
    }

    private void pickImageSingle() {
        imagePicker = new ImagePicker(this);
        imagePicker.setFolderName("TempImages");
        imagePicker.setRequestId(1234);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(this);
        imagePicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
        imagePicker.pickImage();
    }

    private void takePicture() {
        cameraPicker = new CameraImagePicker(this);
        cameraPicker.setDebugglable(true);
        cameraPicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
        cameraPicker.setImagePickerCallback(this);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        // pickImage returns the path the camera will write to. It is kept so the result can be
        // found again after recreation.
        pickerPath = cameraPicker.pickImage();
    }

    /**
     * Set to the first department in onCreate and updated by the spinner listener. postNotice
     * sends its id.
     */
    SearchParam selectedDept;

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        Utils.logger("Chosen Images: " + list.size());
        if (list.size() > 0) {
            ChosenImage ci = list.get(0);
            // The small thumbnail, not the original image, is previewed and uploaded. An image
            // with no thumbnail path changes nothing.
            if (ci.getThumbnailSmallPath() != null) {
                selectedImageFile = new File(ci.getThumbnailSmallPath());
                Picasso.with(myContext).load(selectedImageFile).fit().centerCrop().into(selectedImageView);
                removeImageView.setVisibility(View.VISIBLE);
            }
        }
    }


    public void onSubmit(View view) {
        // Every type other than "feedback" is posted as a notice.
        if (type.equalsIgnoreCase("feedback")) {
            postFeedback();
        } else {
            postNotice();
        }
    }

    private void postFeedback() {
        // Only address and comment are required. The check stops at the first empty field, so that
        // field gets the error and the focus.
        if (validateEmpty(addressEditText) && validateEmpty(commentEditText)) {
            RequestParams params = new RequestParams();
            // Concatenation turns projectId into a string for the request.
            params.put("post_ID", "" + projectId);
            params.put("address", addressEditText.getText().toString());
            params.put("comment", commentEditText.getText().toString());
            params.put("mobilenumber", Utils.loadMobileNumber(myContext));

            // Adding a file fails with FileNotFoundException if the file is gone. The post is then
            // skipped after a toast.
            try {
                if (selectedImageFile != null) {
                    params.put("comment_image", selectedImageFile);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Utils.toaster(myContext, "Selected file not found");
                return;
            }

            RESTClient.post(this, "registerComplainByUser/v2/feedback", params,
                    new MyJsonHttpResponseHandler(this, getProgressDialog()) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The dialog can't be cancelled, so the activity closes only through
                            // OK.
                            new MaterialDialog.Builder(myContext)
                                    .content("Your feedback was successfully submitted. Thank you.")
                                    .positiveText(android.R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            finish();
                                        }
                                    }).cancelable(false).show();
                        }
                    });
        }
    }

    private void postNotice() {
        // Title and content are required. Department and author are taken from state, not from
        // text fields.
        if (validateEmpty(titleEditText) && validateEmpty(noticeEditText)) {
            RequestParams params = new RequestParams();
            params.put("post_title", titleEditText.getText().toString());
            params.put("post_content", noticeEditText.getText().toString());
            params.put("post_type", "notice");
            // The department is whichever one is selected in the spinner, or the first in the list
            // if it was never changed.
            params.put("department", "" + selectedDept.getId());
            params.put("post_author", "" + Utils.loadUserId(myContext));
            params.put("mobilenumber", Utils.loadMobileNumber(myContext));

            // Image and attachment share one try block, so if either file is missing the whole
            // notice is skipped.
            try {
                if (selectedImageFile != null) {
                    params.put("notice_image", selectedImageFile);
                }
                if (selectedAttachmentFile != null) {
                    params.put("downloadable_link", selectedAttachmentFile);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Utils.toaster(myContext, "Selected file not found");
                return;
            }

            Utils.logger(params.toString());
            RESTClient.post(this, "listAndAddNotice/v2/notice", params,
                    new MyJsonHttpResponseHandler(this, getProgressDialog()) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            new MaterialDialog.Builder(myContext)
                                    .content("Notice was successfully posted. Thank you.")
                                    .positiveText(android.R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            finish();
                                        }
                                    }).cancelable(false).show();
                        }
                    });
        }
    }

    /**
     * Returns true when the text is non-empty after trimming and clears any earlier error.
     * Otherwise it sets the empty-field error and moves focus to the field.
     */
    private boolean validateEmpty(MaterialEditText editText) {
        // Whitespace-only text counts as empty. Setting the error to null clears an earlier one.
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(getString(R.string.error_empty_field));
            requestFocus(editText);
            return false;
        } else {
            editText.setError(null);
            return true;
        }
    }

    /**
     * Returns true only for non-empty text that matches Patterns.EMAIL_ADDRESS after trimming.
     * Empty and invalid input get different error messages, and both move focus to the field.
     */
    private boolean validateEmail(MaterialEditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(getString(R.string.error_empty_field));
            requestFocus(editText);
        } else {
            if (!isValidEmail(editText.getText().toString().trim())) {
                editText.setError(getString(R.string.error_invalid_email));
                requestFocus(editText);
            } else {
                editText.setError(null);
                return true;
            }
        }

        return false;
    }

    private boolean isValidEmail(String email) {
        // An empty string gives false without running the pattern.
        return email.length() > 0 ? Patterns.EMAIL_ADDRESS.matcher(email).matches() : false;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
