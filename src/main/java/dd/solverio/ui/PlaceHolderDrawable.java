/*
 * Draws a resource bitmap scaled into a square the size of the shorter bounds side, optionally
 * clipped to a circle. The static factory decodes the image and resolves the color before calling
 * the private constructor. onBoundsChange renders the scaled, possibly round, copy into a cached
 * bitmap and paint. draw then copies that cache to the bounds' top-left corner, so the drawing
 * work happens once per size rather than on every frame.
 */
package dd.solverio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PlaceHolderDrawable extends Drawable {
  Bitmap oriBitmap;
  boolean isRound;
  int backgroundColor;
  Context context;

  /**
   * Decodes with default options, so the bitmap is density-scaled like any resource image. The
   * color is looked up from a color resource id, not passed as a raw ARGB value.
   */
  public static PlaceHolderDrawable create(Context context, int resId, boolean isRound, int backgroundColorResId) {
    BitmapFactory.Options option = new BitmapFactory.Options();
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, option);
    int backgroundColor = context.getResources().getColor(backgroundColorResId);
    return new PlaceHolderDrawable(context, bitmap, isRound, backgroundColor);
  }

  private PlaceHolderDrawable(Context context, Bitmap bitmap, boolean isRound, int backgroundColor) {
    this.context = context;
    this.oriBitmap = bitmap;
    this.isRound = isRound;
    this.backgroundColor = backgroundColor;
  }

  private Bitmap bitmap;
  private Paint paint;

  @Override
  protected void onBoundsChange(Rect rect) {
    super.onBoundsChange(rect);
    int w = rect.width();
    int h = rect.height();
    // The cache is a square of the shorter side: bounds of 200x120 give a 120x120 bitmap, and the
    // whole source image is stretched into it whatever its own aspect ratio.
    int s = Math.min(w, h);

    bitmap = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bitmap);
    paint = new Paint();
    paint.setDither(true);
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);

    Rect src = new Rect(0, 0, oriBitmap.getWidth(), oriBitmap.getHeight());
    RectF dst = new RectF(0, 0, s, s);

    if (isRound) {
      // Clip the image to a circle by drawing it over a filled circle
      Path path = new Path();
      path.addArc(dst, 0, 360);
      paint.setStyle(Paint.Style.FILL);
      c.drawPath(path, paint);
      // SRC_ATOP keeps only source pixels that land on already painted pixels, so the image shows
      // only inside the filled circle and the corners stay transparent.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }
    c.drawBitmap(oriBitmap, src, dst, paint);
    if (isRound) {
      // The same paint is used later by draw, so the transfer mode is cleared here or the final
      // copy onto the target canvas would be masked too.
      paint.setXfermode(null);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // If drawn before any bounds were set, the cache is built from the full canvas size instead.
    if (bitmap == null) {
      onBoundsChange(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
    }
    canvas.drawBitmap(bitmap, getBounds().left, getBounds().top, paint);
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter(ColorFilter cf) {

  }

  @Override
  public int getOpacity() {
    // Reported as translucent because the round variant leaves transparent corners.
    return PixelFormat.TRANSLUCENT;
  }
}
