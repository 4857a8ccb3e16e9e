package dd.solverio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import dd.solverio.R;

import java.util.HashMap;

public class TypefacedTextView extends TextView {
  /**
   * Process-wide cache keyed by asset file name. Entries are never removed.
   */
  static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
  static Object cacheLock = new Object();

  public TypefacedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Custom fonts are not loaded in the layout editor
    if (!isInEditMode()) {
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
      // Index 0 is the first attribute of R.styleable.TypefacedTextView. It is null when unset,
      // which leaves the default typeface.
      String fontFileName = array.getString(0);
      array.recycle();
      if (fontFileName != null) {
        // Holds the lock across check and put so each font file is created from assets once.
        synchronized (cacheLock) {
          // Cache this typeface
          if (typefaceCache.containsKey(fontFileName)) {
            setTypeface(typefaceCache.get(fontFileName));
          } else {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
            setTypeface(typeface);
            typefaceCache.put(fontFileName, typeface);
          }
        }
      }
    }
  }
}
