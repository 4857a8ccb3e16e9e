// Stand-in for CircledImageView of the Android Wear support library (com.google.android.support:wearable,
// not served): the round image button of the watch screens, here a plain ImageView.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
    public CircledImageView(Context context) {
        super(context);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
