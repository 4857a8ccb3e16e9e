package dd.solverio.LiveWatchUtil;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;

/**
 * Lets image views drop their images when a screen closes, so the screen can recycle the bitmaps
 * it decoded itself without a view still drawing them.
 */
public final class ImageViewUtil {

    public static void clear(ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public static void clearImage(ImageView imageView) {
        clear(imageView);
    }

    public static void releaseImageView(ImageView imageView) {
        clear(imageView);
    }

    public static void recycle(PhotoView photoView) {
        clear(photoView);
    }
}
