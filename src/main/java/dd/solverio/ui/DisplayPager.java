/*
 * A ViewPager with only the constructor that layout inflation calls, passing the context and
 * attributes to the superclass.
 */
package dd.solverio.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DisplayPager extends ViewPager {
    public DisplayPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
