/*
 * Holds the views of a live-watch content screen as public final fields: a content LinearLayout,
 * an icon image and a title frame. They are set once by the protected constructor, after a
 * subclass locates them and passes them in.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

abstract public class LiveWatchContentBinding
        extends ViewDataBinding {

    public final LinearLayout contentLayout;
    public final ImageView liveWatchIcon;
    public final FrameLayout titleLayout;

    protected LiveWatchContentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LinearLayout contentLayout
        , ImageView liveWatchIcon
        , FrameLayout titleLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.liveWatchIcon = liveWatchIcon;
        this.titleLayout = titleLayout;
    }
}
