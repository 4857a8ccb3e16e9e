/*
 * Holds the three views of a live-watch screen as public final fields: a content text, an icon
 * image and a title frame. A subclass fills them in through the protected constructor after
 * finding them in the inflated layout.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

abstract public class LiveWatchBinding
        extends ViewDataBinding {

    public final TextView contentText;
    public final ImageView liveWatchIcon;
    public final FrameLayout titleLayout;

    protected LiveWatchBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView contentText
        , ImageView liveWatchIcon
        , FrameLayout titleLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentText = contentText;
        this.liveWatchIcon = liveWatchIcon;
        this.titleLayout = titleLayout;
    }
}
