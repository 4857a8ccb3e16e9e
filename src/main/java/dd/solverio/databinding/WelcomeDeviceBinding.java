/*
 * Holds the views of a welcome device-selection step as public final fields: a content text, a
 * title frame, and for each of Android and Tizen a row layout paired with a check image. A
 * subclass locates the views in the inflated layout and passes them to the protected constructor,
 * which assigns each one once.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract public class WelcomeDeviceBinding
        extends ViewDataBinding {

    public final TextView contentText;
    public final FrameLayout titleLayout;
    public final LinearLayout deviceAndroidLayout;
    public final ImageView deviceAndroidCheck;
    public final LinearLayout deviceTizenLayout;
    public final ImageView deviceTizenCheck;

    /**
     * Each layout parameter is followed by its check image, the same pairing the subclass uses for
     * adjacent slots.
     */
    protected WelcomeDeviceBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView contentText
        , FrameLayout titleLayout
        , LinearLayout deviceAndroidLayout
        , ImageView deviceAndroidCheck
        , LinearLayout deviceTizenLayout
        , ImageView deviceTizenCheck
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentText = contentText;
        this.titleLayout = titleLayout;
        this.deviceAndroidLayout = deviceAndroidLayout;
        this.deviceAndroidCheck = deviceAndroidCheck;
        this.deviceTizenLayout = deviceTizenLayout;
        this.deviceTizenCheck = deviceTizenCheck;
    }
}
