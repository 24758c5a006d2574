/*
 * Drives the account-info screen end to end under Robolectric against the stub account server that
 * TestHost starts. Each test seeds an account, logs it in and opens UserInfoActivity with a
 * matching Account extra. It then taps a row and plays the screen that row opens: nickname editor,
 * gender or date dialog, country list, or portrait upload and crop. Results go back by hand
 * through receiveResult, server state is read with server.account(PHONE), and asynchronous work is
 * waited on with TestHost.await.
 */
package com.transsion.xuanniao.lib.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.TestHost;
import com.transsion.xuanniao.lib.account.center.view.EditNicknameActivity;
import com.transsion.xuanniao.lib.account.center.view.UploadPortraitActivity;
import com.transsion.xuanniao.lib.account.center.view.UserInfoActivity;
import com.transsion.xuanniao.lib.comm.widget.crop.CropImageActivity;
import com.transsion.xuanniao.lib.comm.widget.wheel.WheelPicker;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ui.dialog.DateSelectDialog;
import app.ui.dialog.GenderSelectDialog;
import app.ui.dialog.TwoButtonDialog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    /**
     * The stub server keys accounts by this exact string, so seeding, login and every later
     * server.account lookup must use it unchanged.
     */
    static final String PHONE = "86-13800000000";
    /**
     * Granted to the application before an upload screen opens in the tests that need camera or
     * album access; the permission test leaves them out so the screen has to ask.
     */
    static final String[] PERMISSIONS = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Set only by open, so a test may read it only after calling open.
     */
    AccountServer server;

    /** The info screen of a logged-in account, opened with it as the user center opens it. */
    UserInfoActivity open(int gender) throws Exception {
        // The server's account and the Account extra get the same nickname and gender, so the
        // screen starts from what the server holds and later asserts can compare the two.
        server = TestHost.start();
        AccountServer.Account seeded = server.addAccount(PHONE, null, null, "pw");
        seeded.nickname = "Ann";
        seeded.gender = gender;
        TestHost.login("phone", PHONE);
        Account account = new Account();
        account.phone = PHONE;
        account.nickname = "Ann";
        account.gender = gender;
        Intent intent = new Intent().putExtra("params", account);
        // setup() takes the activity through create, start and resume, so its views exist and
        // clicks reach their listeners.
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    static Intent started(Activity a) {
        // Takes the next queued start-for-result off the shadow's list; if nothing was started
        // this is null and reading .intent throws NullPointerException.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags a wheel by a number of rows (positive: to later items) and lets go slowly. */
    static void drag(WheelPicker<?> wheel, int rows) {
        long t = SystemClock.uptimeMillis();
        // Moving the finger up by rows times itemHeight scrolls toward later items; for example
        // rows 2 with an itemHeight of 40 ends the move at y 420, and a negative rows value moves
        // down to earlier items.
        float y = 500, to = y - rows * wheel.itemHeight;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Down, move and up are spaced 500 ms apart so the gesture reads as a slow drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, to, 0));
    }

    static int shown(WheelPicker<?> wheel) {
        // The cast holds only for wheels whose data are Integers, as the year, month and day
        // wheels here are.
        return (Integer) wheel.dataList.get(wheel.currentPosition);
    }

    @Test
    public void nicknameIsSavedAndShown() throws Exception {
        UserInfoActivity info = open(0);
        info.findViewById(R.id.nicknameL).performClick();
        Intent toEdit = started(info);
        EditNicknameActivity edit = Robolectric.buildActivity(EditNicknameActivity.class, toEdit).setup().get();
        assertEquals("Ann", edit.getNickname());
        // A blank nickname must be refused with a toast while the editor stays open, so the later
        // valid save is the one that reaches the server.
        edit.nicknameInput.editText.setText(" ");
        edit.findViewById(R.id.save).performClick();
        assertEquals(edit.getString(R.string.xn_nickName_empty_note), ShadowToast.getTextOfLatestToast());
        edit.nicknameInput.editText.setText("Neo");
        TestHost.click(edit.findViewById(R.id.save));
        TestHost.await(edit::isFinishing);
        assertEquals("Neo", server.account(PHONE).nickname);
        // Robolectric does not pass results between activities itself, so the editor's result code
        // and intent are handed to the info screen by hand.
        shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Neo", text(info, R.id.nickname));
    }

    @Test
    public void genderDialogChecksTheCurrentOneAndAPickIsSent() throws Exception {
        // Seeded as gender 2, shown as the dialog's second item; picking item 0 must store gender
        // 1 and show the male label, so item index 0 maps to gender 1 and index 1 to gender 2.
        UserInfoActivity info = open(2);
        info.findViewById(R.id.genderL).performClick();
        GenderSelectDialog dialog = (GenderSelectDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.items.get(0).isSelect);
        assertTrue(dialog.items.get(1).isSelect);
        dialog.listView.performItemClick(dialog.listView.getChildAt(0), 0, 0);
        // The presenter's account changes only after the server call returns, so the test waits on
        // it before reading the server.
        TestHost.await(() -> info.presenter.account.gender == 1);
        assertEquals(1, server.account(PHONE).gender);
        assertEquals(info.getString(R.string.xn_male), text(info, R.id.gender));
        // reopened, the dialog checks the pick only
        TestHost.click(info.findViewById(R.id.genderL));
        dialog = (GenderSelectDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.selectedIndex);
        assertTrue(dialog.items.get(0).isSelect);
        assertFalse(dialog.items.get(1).isSelect);
    }

    @Test
    public void birthdayOpensOnTodayClampsTheDayAndIsSent() throws Exception {
        UserInfoActivity info = open(0);
        info.findViewById(R.id.birthdayL).performClick();
        DateSelectDialog dialog = (DateSelectDialog) ShadowDialog.getLatestDialog();
        // Today's date from the default calendar; Calendar.MONTH is zero based, hence the +1 when
        // comparing with the month wheel.
        Calendar now = Calendar.getInstance();
        List<?> years = dialog.yearPicker.dataList;
        assertEquals(now.get(Calendar.YEAR), shown(dialog.yearPicker));
        // The current year is the last entry, so the wheel offers no future year.
        assertEquals(now.get(Calendar.YEAR), years.get(years.size() - 1));
        assertEquals(now.get(Calendar.MONTH) + 1, shown(dialog.monthPicker));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), shown(dialog.dayPicker));
        // Each drag moves by the difference to its target, giving 31 January 2024; a target before
        // the shown value makes the row count negative.
        drag(dialog.yearPicker, 2024 - shown(dialog.yearPicker));
        drag(dialog.monthPicker, 1 - shown(dialog.monthPicker));
        drag(dialog.dayPicker, 31 - shown(dialog.dayPicker));
        // One row on from 31 January lands on February of the leap year 2024, so the day must
        // clamp to 29; one year back, 2023, must clamp it again to 28.
        drag(dialog.monthPicker, 1);
        assertEquals(29, shown(dialog.dayPicker));
        drag(dialog.yearPicker, -1);
        assertEquals(28, shown(dialog.dayPicker));
        dialog.findViewById(R.id.submit).performClick();
        // The submitted date reaches the server and the screen as yyyy-MM-dd.
        TestHost.await(() -> "2023-02-28".equals(server.account(PHONE).birthday));
        assertEquals("2023-02-28", text(info, R.id.birthday));
        // reopened, it starts on the date picked
        TestHost.click(info.findViewById(R.id.birthdayL));
        dialog = (DateSelectDialog) ShadowDialog.getLatestDialog();
        assertEquals(2023, shown(dialog.yearPicker));
        assertEquals(2, shown(dialog.monthPicker));
        assertEquals(28, shown(dialog.dayPicker));
        // any listener of the year wheel's own interface hears a scroll
        List<Integer> heard = new ArrayList<>();
        dialog.yearPicker.setOnYearSelectedListener(heard::add);
        // From 2023, one row back is 2022, and the listener must hear exactly that one value.
        drag(dialog.yearPicker, -1);
        assertEquals(List.of(2022), heard);
    }

    @Test
    public void regionPickIsSentAndShown() throws Exception {
        UserInfoActivity info = open(0);
        info.findViewById(R.id.regionL).performClick();
        Intent toCountry = started(info);
        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class, toCountry).setup().get();
        ExpandableListView list = select.countryList;
        // Position 0 is the first group header and 1 its first country.
        View row = list.getChildAt(1);
        // The calling-code view is hidden on country rows opened from the info screen.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.cc_view).getVisibility());
        String name = ((TextView) row.findViewById(R.id.country_view)).getText().toString();
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        shadowOf(info).receiveResult(toCountry, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The region label changes only after the server call, so the test waits for it before
        // checking the stored country.
        TestHost.await(() -> name.equals(text(info, R.id.region)));
        assertEquals(name, server.account(PHONE).country);
    }

    @Test
    public void cameraPhotoIsCroppedShrunkAndUploaded() throws Exception {
        // Granted before the upload screen opens so it can go straight to the camera without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        UserInfoActivity info = open(0);
        info.findViewById(R.id.portraitL).performClick();
        Intent toUpload = started(info);
        ActivityController<UploadPortraitActivity> controller =
                Robolectric.buildActivity(UploadPortraitActivity.class, toUpload).setup();
        controller.get().findViewById(R.id.takePhoto).performClick();
        // The camera intent carries the EXTRA_OUTPUT Uri the photo must be written to.
        Intent camera = started(controller.get());
        // the system recreates the screen while the camera, and later the crop, is open
        UploadPortraitActivity upload = controller.recreate().get();
        // the camera app writes a 1200x900 photo where it was asked to
        try (OutputStream out = upload.getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A landscape 1200 by 900 image, so the square crop and the later size limit both have
            // work to do.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result has no data, so the screen must read the photo from the Uri it chose,
        // which has to survive the recreation above.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult toCrop = shadowOf(upload).getNextStartedActivityForResult();
        // The request code the upload screen uses to start the crop.
        assertEquals(6709, toCrop.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        crop.findViewById(R.id.ok).performClick();
        // Recreated again before the crop result arrives, so whatever the screen keeps about the
        // crop output must survive this second recreation too.
        UploadPortraitActivity cropped = controller.recreate().get();
        shadowOf(cropped).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        TestHost.await(cropped::isFinishing);

        String avatar = server.account(PHONE).avatar;
        // Fetches the uploaded avatar from the URL the server stored for the account.
        byte[] jpeg = new OkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute().body().bytes();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the width and height are read, not the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        // Every JPEG stream begins with the bytes FF D8.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertEquals(bounds.outWidth, bounds.outHeight);
        // The uploaded image must be square and at most 450 pixels wide; the width is the failure
        // message.
        assertTrue(bounds.outWidth + "", bounds.outWidth <= 450);
        // Handing the upload screen's result back must leave the presenter's account with the same
        // avatar URL the server holds.
        shadowOf(info).receiveResult(toUpload, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
        assertEquals(avatar, info.presenter.account.avatar);
    }

    @Test
    public void unreadableCropOrRefusedUploadIsReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        UserInfoActivity info = open(0);
        info.findViewById(R.id.portraitL).performClick();
        UploadPortraitActivity upload = Robolectric.buildActivity(UploadPortraitActivity.class, started(info)).setup().get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // the crop wrote no image, which decodes to null as on a device: nothing is uploaded
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // cropImage starts the crop request that started(upload) then reads, and the test writes
        // the crop's output file in the crop's place.
        upload.cropImage(picked);
        Files.write(upload.portraitFile.toPath(), "no image".getBytes());
        shadowOf(upload).receiveResult(started(upload), Activity.RESULT_OK, null);
        assertEquals(upload.getString(R.string.xn_upload_img_failed), ShadowToast.getTextOfLatestToast());
        // No upload began, so the loading dialog was never created.
        assertNull(upload.loadingDialog);

        // the upload target refuses the file: loading ends
        TestHost.intercept(chain -> {
            Response answer = chain.proceed(chain.request());
            String body = answer.body().string().replace("/files/", "/refused/");
            // string() consumes the original body, so a new body is built from the edited text,
            // keeping the original content type.
            return answer.newBuilder().body(ResponseBody.create(answer.body().contentType(), body)).build();
        });
        upload.cropImage(picked);
        try (OutputStream out = new FileOutputStream(upload.portraitFile)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(upload).receiveResult(started(upload), Activity.RESULT_OK, null);
        // The dialog exists this time, since an upload started, and must close once the upload
        // fails.
        TestHost.await(() -> !upload.loadingDialog.isShowing());
    }

    @Test
    public void deniedPermissionsShowSettingsDialogThenAlbumPickGoesToCrop() throws Exception {
        // No permissions are granted here, so opening the upload screen makes it request them.
        UserInfoActivity info = open(0);
        info.findViewById(R.id.portraitL).performClick();
        UploadPortraitActivity upload = Robolectric.buildActivity(UploadPortraitActivity.class, started(info)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        // All three permissions are reported denied, which must bring up the settings dialog.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied, denied});
        TwoButtonDialog dialog = (TwoButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals(upload.getString(R.string.xn_authorization_note), dialog.message);
        dialog.findViewById(R.id.ok).performClick();
        // The dialog's OK opens the system's app-details settings screen.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(upload).getNextStartedActivity().getAction());

        // Granted now, so the album tap goes ahead without another request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        upload.findViewById(R.id.album).performClick();
        Intent album = started(upload);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The album result carries the picked image as its data Uri, which must become the crop
        // intent's data.
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent toCrop = started(upload);
        assertEquals(picked, toCrop.getData());
        // The crop asks for a square, so aspect_x divided by aspect_y is 1; a missing aspect_y
        // would default to 0 and the division would throw ArithmeticException.
        assertEquals(1, toCrop.getIntExtra("aspect_x", 0) / toCrop.getIntExtra("aspect_y", 0));
    }
}
