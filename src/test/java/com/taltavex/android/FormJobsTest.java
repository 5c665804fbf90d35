/*
 * Fills in FormActivity as a user would, for a citizen's feedback on a project and an admin's
 * notice, then reads back through fetch what the backend stored. Camera and picker results are
 * delivered through Robolectric's shadows, answering the intent the form just started. The helpers
 * wait on the main looper because dialogs and previews can appear after loopj answers. Two tests
 * recreate the activity while a picker is open, so the result must reach the new instance.
 */
package com.taltavex.android;

import static com.taltavex.android.MasterListJobsTest.fetch;
import static com.taltavex.android.MasterListJobsTest.departments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kbeanie.multipicker.api.Picker;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The feedback form and the admin's notice form. */
public class FormJobsTest extends AppTest {

    private static void submit(Activity form) {
        // The button is found by its visible label, so a renamed or hidden SUBMIT button leaves
        // viewWithText returning null.
        viewWithText(form.getWindow().getDecorView(), "SUBMIT").performClick();
    }

    /** Waits for the dialog with this text, then taps its OK. */
    private static void confirm(String content) {
        // Checking the text as well as the type keeps an earlier dialog still on screen from
        // counting, and waitFor gives the server's answer up to 200 rounds to arrive.
        assertTrue(content, waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && content.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()))));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Adapter positions of the camera and gallery items in the source dialog's list.
     */
    private static final int CAMERA = 0, GALLERY = 1;

    /** Writes a picture where the camera or the device keeps it. */
    private File picture(File file) throws Exception {
        try (InputStream png = getClass().getResourceAsStream("/placeholder.png")) {
            // REPLACE_EXISTING lets a test write the same name again, and every picture holds the
            // PNG resource's bytes whatever its name.
            Files.copy(png, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The picker the form just started hands back this file from the device. */
    private void pickerReturns(Activity form, String name) throws Exception {
        // The file lives in the app's external files directory. next(form) takes the picker intent
        // off the queue of started activities, so this must follow the tap that started the
        // picker.
        File file = picture(new File(app.getExternalFilesDir(null), name));
        shadowOf(form).receiveResult(next(form), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps the image button, storage granted, and chooses the camera or the gallery. */
    private static void chooseSource(FormActivity form, int imageButton, int source) {
        // Storage is granted first, so the tap shows the source dialog rather than a permission
        // request, and idle lets that dialog appear before its row is tapped.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(imageButton).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(source).itemView.performClick();
    }

    /** Waits for the chosen picture's preview and its file. */
    private static void pictureChosen(FormActivity form, int removeButton) {
        assertTrue("picture chosen", waitFor(() -> form.findViewById(removeButton).getVisibility() == View.VISIBLE));
        assertTrue(form.selectedImageFile.length() > 0);
    }

    @Test
    public void feedbackFormRequiresFieldsAndPostsForTheProject() throws Exception {
        // A number of its own keeps this feedback list empty before the submit, which the "[]"
        // check below relies on.
        String mobile = "9876518018";
        loggedInAs(mobile);
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class,
                new Intent(app, FormActivity.class).putExtra("type", "Feedback").putExtra("projectId", "101")).setup();
        // A picture taken with the camera reaches the form even when the screen is recreated (e.g.
        // turned) while the camera is open.
        chooseSource(controller.get(), R.id.form_image1, CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next(controller.get()).getAction());
        // The picture is written to pickerPath, where the camera would put it, before recreating.
        // The new instance finds it only if pickerPath survives the recreation.
        picture(new File(controller.get().pickerPath));
        FormActivity form = controller.recreate().get();
        // A camera result carries no data intent, so null is passed with the camera request code.
        shadowOf(form).callOnActivityResult(Picker.PICK_IMAGE_CAMERA, Activity.RESULT_OK, null);
        pictureChosen(form, R.id.form_image_cross1);

        MaterialEditText address = form.findViewById(R.id.form_address);
        MaterialEditText comment = form.findViewById(R.id.form_comment);
        // With both fields empty, the address is flagged first. The comment's error is checked
        // only once the address is filled.
        submit(form);
        assertEquals(form.getString(R.string.error_empty_field), String.valueOf(address.getError()));
        address.setText("Kanke Chowk, ward 4");
        submit(form);
        assertEquals(form.getString(R.string.error_empty_field), String.valueOf(comment.getError()));
        idle();
        assertEquals("[]", fetch("commentsByUser/v2/feedback?mobilenumber=" + mobile));

        comment.setText("Streetlights on the new road are off.");
        submit(form);
        confirm("Your feedback was successfully submitted. Thank you.");
        assertTrue(form.isFinishing());

        JSONArray mine = new JSONArray(fetch("commentsByUser/v2/feedback?mobilenumber=" + mobile));
        assertEquals(1, mine.length());
        JSONObject posted = mine.getJSONObject(0);
        // The post id is the projectId extra, and the server fills in the project's title from it.
        assertEquals("101", posted.getString("comment_post_ID"));
        assertEquals("Kanke Road Widening", posted.getString("comment_post_title"));
        assertEquals("Streetlights on the new road are off.", posted.getString("commenter_comment"));
        assertFalse(posted.getString("comment_image").isEmpty());
    }

    @Test
    public void adminPostsANoticeWithDepartmentDateAndAttachment() throws Exception {
        loggedInAs(ADMIN);
        FormActivity form = start(FormActivity.class,
                new Intent(app, FormActivity.class).putExtra("type", "Notice").putExtra("deptList", departments()));
        MaterialEditText title = form.findViewById(R.id.form_notice_title);
        submit(form);
        assertEquals(form.getString(R.string.error_empty_field), String.valueOf(title.getError()));

        // nanoTime makes the title unique, so entry finds this notice among those other tests have
        // posted to the same backend.
        String heading = "Vaccination drive " + System.nanoTime();
        title.setText(heading);
        ((TextView) form.findViewById(R.id.form_notice_content)).setText("<p>All health centres, 9 AM to 4 PM.</p>");
        pick(form.findViewById(R.id.form_notice_dept), "Health");
        chooseSource(form, R.id.form_image, GALLERY);
        pickerReturns(form, "photo.png");
        pictureChosen(form, R.id.form_image_cross);

        // The attachment: a type the form does not take is refused, a PDF is kept.
        TextView file = form.findViewById(R.id.form_choose_file);
        String unchosen = file.getText().toString();
        file.performClick();
        // An .apk name is refused with a toast, and waitFor covers the toast arriving after the
        // picked file is handled.
        pickerReturns(form, "setup.apk");
        assertTrue(waitFor(() -> "Unsupported file type".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(unchosen, file.getText().toString());
        file.performClick();
        pickerReturns(form, "schedule.pdf");
        assertTrue(waitFor(() -> file.getText().toString().equals("schedule.pdf")));

        form.findViewById(R.id.form_valid_upto_date).performClick();
        idle();
        // The form shows its date picker under the tag "Datepickerdialog". onDayOfMonthSelected
        // sets the day and notifyOnDateListener hands it to the form.
        DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(2030, 2, 5);
        picker.notifyOnDateListener();
        // The text shows month 3 for the picker's month argument 2.
        assertEquals("5/3/2030", ((TextView) form.findViewById(R.id.form_valid_upto_date)).getText().toString());

        submit(form);
        confirm("Notice was successfully posted. Thank you.");
        assertTrue(form.isFinishing());
        JSONObject notice = DetailsJobTest.entry(new JSONObject(fetch("listAndAddNotice/v2/notice?mobilenumber=" + ADMIN))
                .getJSONArray("notices"), "notice_title", heading);
        assertEquals("Health", notice.getString("department"));
        // The attachment link ends with the PDF's name, and the banner image was uploaded as well.
        assertTrue(notice.getString("downloadable_link").endsWith("schedule.pdf"));
        assertFalse(notice.getString("notice_banner_image").isEmpty());
    }

    @Test
    public void aFileReachesANoticeFormRecreatedWhilePicking() throws Exception {
        loggedInAs(ADMIN);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class,
                new Intent(app, FormActivity.class).putExtra("type", "Notice").putExtra("deptList", departments())).setup();
        // The file picker is opened and the activity recreated before any result, so the answer
        // must reach an instance that never started the picker.
        controller.get().findViewById(R.id.form_choose_file).performClick();
        FormActivity recreated = controller.recreate().get();
        // The file holds PNG bytes, and only its name ends in .pdf.
        File pdf = picture(new File(app.getExternalFilesDir(null), "minutes.pdf"));
        shadowOf(recreated).callOnActivityResult(Picker.PICK_FILE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        TextView file = recreated.findViewById(R.id.form_choose_file);
        assertTrue(waitFor(() -> file.getText().toString().equals("minutes.pdf")));
    }
}
