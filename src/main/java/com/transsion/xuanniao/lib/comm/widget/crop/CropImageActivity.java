/*
 * Decodes the image from the intent data, sampled down so no side exceeds MAX_SIDE. It then cuts
 * the largest centered rect at the requested ratio and shows it. The confirm button writes that
 * bitmap to the "output" Uri. The result is set and the activity finishes on every path: on a
 * missing input, after a write that failed or succeeded, and on cancel.
 */
package com.transsion.xuanniao.lib.comm.widget.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image in the intent data to the largest centered rect at aspect_x : aspect_y, shows
 * it, and on confirm writes it as JPEG to the "output" Uri and returns RESULT_OK.
 * Cancel, back or an unreadable image return RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Longest side the source is decoded at; larger images are sampled down first.
     */
    public static final int MAX_SIDE = 2048;

    /**
     * Taken from the "output" extra. It is required: without it the screen closes at once.
     */
    public Uri outputUri;
    public Bitmap croppedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_crop_image);
        outputUri = getIntent().getParcelableExtra("output");
        // Both ratio parts default to 1, which gives a square crop.
        int aspectX = getIntent().getIntExtra("aspect_x", 1);
        int aspectY = getIntent().getIntExtra("aspect_y", 1);

        Bitmap source = decode(getIntent().getData());
        // An unreadable or missing image, or no output Uri, ends the screen with RESULT_CANCELED
        // before any view is set up.
        if (source == null || outputUri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int width = source.getWidth(), height = source.getHeight();
        // 取该比例下最大的居中区域，例如 1200×900 按 1:1 得到 (150, 0) 起的 900×900
        int cropWidth = width, cropHeight = height;
        // Compares the ratios by cross-multiplying in long to avoid int overflow. For example,
        // 900×1200 at 1:1 gives 900 > 1200, which is false, so cropHeight becomes 900 and the crop
        // starts at (0, 150).
        if ((long) width * aspectY > (long) height * aspectX) {
            // Integer division rounds down, so the crop never exceeds the source.
            cropWidth = height * aspectX / aspectY;
        } else {
            cropHeight = width * aspectY / aspectX;
        }
        croppedBitmap = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        ((ImageView) findViewById(R.id.cropImage)).setImageBitmap(croppedBitmap);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    /**
     * Two passes over the Uri: the first reads only the bounds, the second decodes with the sample
     * size worked out from them.
     */
    public final Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // The sample size doubles until both sides fit. For example, 5000×3000 gives 2500 at
            // 2, still too large, then 1250×750 at 4.
            while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm writes JPEG at quality 100. A failed write sets RESULT_CANCELED, and the screen
        // finishes either way.
        if (v.getId() == R.id.ok) {
            try {
                OutputStream out = getContentResolver().openOutputStream(outputUri);
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                setResult(RESULT_OK);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (v.getId() == R.id.cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
