/*
 * Holds four views of a preview screen as public final fields: a background image, a preview
 * image, a ProgressWheel from the materialish progress library, and the FrameLayout container. A
 * subclass locates them in the inflated layout and hands them to the protected constructor.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;

abstract public class PreviewProgressBinding
        extends ViewDataBinding {

    public final ImageView bgImage;
    public final ImageView preview;
    public final FrameLayout container;
    public final ProgressWheel progress;

    protected PreviewProgressBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView bgImage
        , ImageView preview
        , FrameLayout container
        , ProgressWheel progress
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bgImage = bgImage;
        this.preview = preview;
        this.container = container;
        this.progress = progress;
    }
}
