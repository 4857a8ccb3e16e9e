/*
 * Applies a custom font, loaded from an asset file named by the TypefacedTextView styled
 * attribute, to an auto-complete field. It shares TypefacedTextView's static cache and lock, so a
 * font file used by either widget is read from assets once and the same Typeface is reused after
 * that.
 */
package dd.solverio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import dd.solverio.R;

import java.util.HashMap;

public class TypefacedAutoCompleteTextView extends AutoCompleteTextView {
  /**
   * These are aliases of TypefacedTextView's map and lock, not copies, so both widget types fill
   * and read one cache and synchronize on one monitor.
   */
  static HashMap<String, Typeface> typefaceCache = TypefacedTextView.typefaceCache;
  static Object cacheLock = TypefacedTextView.cacheLock;

  public TypefacedAutoCompleteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Skipped when the view is drawn in the layout editor, where asset fonts are not loaded.
    if (!isInEditMode()) {
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
      // Index 0 is the first attribute of R.styleable.TypefacedTextView. It is null when unset,
      // which leaves the default typeface.
      String fontFileName = array.getString(0);
      array.recycle();
      if (fontFileName != null) {
        // The lock covers the lookup, creation and put together, so two views built at the same
        // time cannot both create the same font.
        synchronized (cacheLock) {
          // Cache this typeface
          if (typefaceCache.containsKey(fontFileName)) {
            setTypeface(typefaceCache.get(fontFileName));
          } else {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
            setTypeface(typeface);
            // The put runs only after createFromAsset returns, so a file that fails to load is
            // never stored.
            typefaceCache.put(fontFileName, typeface);
          }
        }
      }
    }
  }
}
