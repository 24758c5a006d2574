/*
 * Lets the user replace their avatar with a camera photo or an album image. Either source goes to
 * CropImageActivity for a square crop into portraitFile. The crop result is downscaled, re-encoded
 * as JPEG over the same file and handed to UploadPortraitPresenter with its size, and
 * onAvatarSaved deletes the working folder and returns the new avatar URL. Request codes tie the
 * steps together: 1001 album, 1002 camera, 6709 crop, 1003 permissions. tempPhotoFile and
 * portraitFile carry the paths between these steps and are stored in the saved state.
 */
package com.transsion.xuanniao.lib.account.center.view;

import app.account.presenter.UploadPortraitPresenter;
import app.account.presenter.UploadPortraitView;
import util.helper.ApiHelper;
import app.ui.dialog.DebouncedClickListener;
import app.ui.dialog.TwoButtonDialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.crop.CropImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadPortraitActivity extends BaseActivity implements UploadPortraitView {

    public UploadPortraitPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_upload_portrait);
        presenter = new UploadPortraitPresenter();
        // Links the presenter to this activity; onDestroy clears the link.
        presenter.contextProvider = this;

        findViewById(R.id.takePhoto).setOnClickListener(new PortraitClickListener());
        findViewById(R.id.album).setOnClickListener(new PortraitClickListener());
        findViewById(R.id.back).setOnClickListener(new PortraitClickListener());
        // Every captured and cropped image goes into this one folder, which onAvatarSaved later
        // hands to ApiHelper.deleteDirectory as a whole.
        imageDirectory = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture";
        // A screen recreated while the camera or the crop was open gets its files back.
        if (savedInstanceState != null) {
            tempPhotoFile = (File) savedInstanceState.getSerializable("tempPhotoFile");
            portraitFile = (File) savedInstanceState.getSerializable("portraitFile");
        }
        // Asking at start means the permission prompt shows before any button is tapped; a denial
        // leads to the dialog in onRequestPermissionsResult.
        checkAndRequestPermissions();
        String avatar = getIntent().getStringExtra("avatar");
        ImageView portrait = findViewById(R.id.portrait);
        // Shows the current avatar from the "avatar" extra, with the default contact image while
        // loading and for a null or failed URL.
        Glide.with(this).load(avatar)
                .apply(new RequestOptions().placeholder(R.drawable.contact_normal)
                        .fallback(R.drawable.contact_normal).error(R.drawable.contact_normal))
                .into(portrait);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.contextProvider = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either may be null here, for example before any photo was taken; onCreate then restores
        // null.
        outState.putSerializable("tempPhotoFile", tempPhotoFile);
        outState.putSerializable("portraitFile", portraitFile);
    }

    /**
     * Returns true only when all three permissions are already granted; otherwise a request is
     * started and the click does nothing, so the user taps again after granting.
     */
    public static boolean ensurePermissions(UploadPortraitActivity activity) {
        return activity.checkAndRequestPermissions();
    }

    public class PortraitClickListener extends DebouncedClickListener{

        public final UploadPortraitActivity activity;

        public PortraitClickListener() {
            activity = UploadPortraitActivity.this;
        }
        @Override
        public void onDebouncedClick(View view) {
            if( view.getId() == R.id.takePhoto){
                if(ensurePermissions(activity)) {
                    activity.takePhoto();
                }
            }else if( view.getId() == R.id.album){
                if(ensurePermissions(activity)) {
                    activity.chooseFromAlbum();
                }
            }else if( view.getId() == R.id.back) {
                activity.finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1003 is the code checkAndRequestPermissions passes. An empty grantResults, as when the
        // request is interrupted, is handled like a denial; the early return happens only when
        // every result is granted.
        if (requestCode == 1003) {
            if (grantResults.length != 0) {
                boolean denied = false;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        denied = true;
                        break;
                    }
                }

                if (!denied) {
                    return;
                }
            }

            // The dialog can't be dismissed by touching outside, so the user must choose: OK leads
            // to the system settings, Cancel closes this screen.
            TwoButtonDialog dialog = new TwoButtonDialog(this);
            dialog.message = this.getString(R.string.xn_authorization_note);
            dialog.setCanceledOnTouchOutside(false);
            dialog.listener = new TwoButtonDialog.ButtonListener() {

                @Override
                public void onOk() {
                    // open this app's settings page so the user can grant the permissions
                    Context context = UploadPortraitActivity.this;
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On GINGERBREAD and later the app-details settings action is used with a
                    // package: URI; the older branch opens the settings app's InstalledAppDetails
                    // screen by class name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                    }

                    UploadPortraitActivity.this.startActivity(intent);
                }

                @Override
                public void onCancel() {

                    UploadPortraitActivity.this.finish();
                }
            };
            dialog.show();

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed album picks, captures and crops are ignored.
        if (resultCode != RESULT_OK){
            return;
        }
        switch (requestCode) {

            case 1001://choose from album
                if (data != null) {
                    Uri uri = data.getData();
                    this.cropImage(uri);
                }
                break;
            case 1002:
                // The camera wrote into tempPhotoFile through EXTRA_OUTPUT; the same URI form is
                // passed on to the crop.
                Uri srcUri = toUri(tempPhotoFile);
                this.cropImage(srcUri);

                break;
            case 6709:
                ImageView portrait = findViewById(R.id.portrait);
                Glide.with(this).load(Uri.fromFile(portraitFile)).into(portrait);
                String sourcePath = portraitFile.getPath();

                // Finds the smallest integer sampleSize that brings each side to at most 1.4 times
                // 300, i.e. 420, after integer division. For a 1000x800 crop: size 1 gives 1000,
                // size 2 gives 500, size 3 gives 333 and 266, so sampleSize is 3. Only bounds are
                // read in this first pass, so no pixels are decoded yet.
                int width = 300, height = 300;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(sourcePath, options);
                int sampleSize = 1;
                for(int i = 0; i < Integer.MAX_VALUE; i++ ) {
                    if(options.outWidth /sampleSize > width && options.outWidth /sampleSize > 1.4*width
                            || options.outHeight /sampleSize > height && options.outHeight /sampleSize > 1.4*height) {
                        sampleSize++;
                    } else{
                        break;
                    }
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel and drops alpha, which a JPEG doesn't keep
                // anyway.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFile(sourcePath, options);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The downscaled bitmap replaces the cropped file at the same path, which is why
                // it is decoded before this delete.
                String filePath = portraitFile.getPath();
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                boolean saved = false;
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 100; a null bitmap from a failed decode leaves saved false.
                    if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        out.flush();
                        out.close();
                        saved = true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An image that can't be decoded or written is reported and not uploaded.
                if (!saved) {
                    showToast(getString(R.string.xn_upload_img_failed));
                    break;
                }

                showLoading();
                // The size is taken from the re-encoded file, the same file getAvatarFile returns.
                presenter.uploadAvatar("jpg", portraitFile.length());

                break;
        }
    }

    public String imageDirectory = "";
    public File tempPhotoFile;

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        // Prefix "HomePic_" plus a local timestamp; createTempFile appends its own random digits
        // and ".jpg", so two photos in the same second still get different names.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = timeStampFormat.format(new Date());
        String fileName = "HomePic_" + timeStamp;
        File pictureFileDir = new File(imageDirectory);
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        try {
            photoFile = File.createTempFile(
                    fileName,  // prefix
                    ".jpg",         // suffix
                    pictureFileDir        // directory
            );
        } catch (Exception e) {
            e.printStackTrace();

        }
        // If the file couldn't be created, tempPhotoFile becomes null and the camera is not
        // started, with no message to the user.
        tempPhotoFile = photoFile;
        if (photoFile != null) {
            // The camera app writes the full image to this URI instead of returning a thumbnail in
            // the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(photoFile));
            startActivityForResult(intent, 1002);
        }
    }

    public void chooseFromAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Select Image "), 1001);
        } else {
            startActivityForResult(
                    new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);
        }
    }

    public File portraitFile;

    public final void cropImage(Uri uri) {
        File pictureFileDir = new File(imageDirectory);
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        // Each crop gets a new millisecond-stamped name in the same folder, so a second crop
        // doesn't reuse the first file.
        String fileName = imageDirectory + File.separator + "portrait_" +  System.currentTimeMillis()+".jpg";
        portraitFile = new File(fileName);
        Uri imageUri = Uri.fromFile(portraitFile);
        //start cropping activity for pre-acquired image saved on the device
        Intent cropIntent = new Intent();
        cropIntent.setData(uri);
        // set crop properties here
        cropIntent.putExtra("output", imageUri);
        // Together with the "output" extra, the crop is asked for a 1:1 ratio written to
        // portraitFile, which onActivityResult reads under 6709.
        cropIntent.putExtra("aspect_x", 1);
        cropIntent.putExtra("aspect_y", 1);
        cropIntent.setClass(this, CropImageActivity.class);
        startActivityForResult(cropIntent, 6709);
    }

    @Override
    public File getAvatarFile() {
        return portraitFile;
    }

    @Override
    public void onAvatarSaved() {
        // Runs only after the save is reported, since getAvatarFile points into this folder.
        File file = new File(imageDirectory + File.separator);
        ApiHelper.deleteDirectory(file);

        hideLoading();
        Intent intent = new Intent();
        // The caller gets the URL held by the presenter, under the same "avatar" key it passed in.
        intent.putExtra("avatar", presenter.avatarUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public final boolean checkAndRequestPermissions() {
        String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // If any one of the three is missing, all three are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1003);
            return false;
        }
        return true;

    }

    public final Uri toUri(File file)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
    }
}
