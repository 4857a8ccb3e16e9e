/*
 * Shows one full-size, zoomable preview of an image taken from a list passed in the intent, and
 * returns that same list to the caller when the user confirms. onCreate reads the "images" extra
 * and hands it to loadImage, which picks a URL and has Glide draw it into the PhotoView while a
 * progress wheel shows. Either Glide outcome hides the wheel. Select sends the list back under
 * "images" with RESULT_OK, while back finishes without setting a result.
 */
package dd.solverio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import dd.solverio.LiveWatchUtil.ImageViewUtil;
import dd.solverio.LiveWatchUtil.OgqImage;
import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class OgqBackPreviewActivity extends BaseActivity implements View.OnClickListener {
    private PhotoView photoView;
    private ProgressWheel progressWheel;
    private String imageUrl;

    /**
     * This field may become null, because getParcelableArrayListExtra returns null when the extra
     * is absent and onDestroy nulls the field; loadImage checks for null.
     */
    private ArrayList<OgqImage> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchface_ogqback_preview);
        photoView = (PhotoView) findViewById(R.id.iv_preview);
        progressWheel = (ProgressWheel) findViewById(R.id.progress);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_select).setOnClickListener(this);

        if (getIntent() != null) {
            images = getIntent().getParcelableArrayListExtra("images");
        }

        loadImage(images);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoView != null) {
            ImageViewUtil.recycle(photoView);
        }

        if (images != null) {
            images.clear();
        }
        images = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_select:
                Intent intent = new Intent();
                // The whole list received in the intent goes back, not just the shown image. It
                // uses the same "images" key that OgqBackActivity.onActivityResult reads and
                // forwards.
                intent.putParcelableArrayListExtra("images", images);
                setResult(Activity.RESULT_OK, intent);

                finish();
                break;
        }
    }

    private void loadImage(ArrayList<OgqImage> arrayList) {
        try {
            if (arrayList != null) {
                // The loop does not stop at a match, so with several entries of type "image" the
                // last one's URL is shown. With no such entry, imageUrl keeps its prior value,
                // which is null on the first load.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).getType().equals("image")) {
                        imageUrl = arrayList.get(i).getUrl();
                    }
                }

                RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        hideView(progressWheel);
                        // Both callbacks return false, so Glide continues its normal handling of
                        // the target; the listener only hides the wheel.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        hideView(progressWheel);
                        return false;
                    }
                };

                RequestOptions options = new RequestOptions();

                // DATA caches the downloaded source data. SIZE_ORIGINAL decodes at full resolution
                // so zooming keeps detail, and ARGB_8888 asks for full colour depth.
                options.diskCacheStrategy(DiskCacheStrategy.DATA);
                options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                options.format(DecodeFormat.PREFER_ARGB_8888);

                Glide.with(this)
                        .asBitmap()
                        .load(imageUrl)
                        .apply(options)
                        .listener(listener)
                        .into(photoView);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    private void hideView(View targetView) {
        if (targetView != null) {
            // Any running animation is stopped before the view is set to GONE.
            if (targetView.getAnimation() != null) {
                targetView.clearAnimation();
            }
            targetView.setVisibility(View.GONE);
        }
    }

    private void logError(Exception e) {
        try {
            // Debug builds print the stack trace; other builds log under the OGQ tag and report to
            // Crashlytics. Any exception thrown while logging is swallowed.
            if (SolveRioApp2.isDebug) {
                e.printStackTrace();
            } else {
                WmLogger.e(WmLogger.TAG.OGQ, "[OgqBackPreviewActivity] " + e);
                Crashlytics.logException(e);
            }
        } catch (Exception ex) {
        }
    }
}
