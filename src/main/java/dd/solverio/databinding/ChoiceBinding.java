/*
 * Exposes the six views of a choice screen as public final fields: two text views, a group layout,
 * two image views named for phone and watch, and a title frame. A subclass finds these views in
 * the inflated layout and passes them to the protected constructor.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract public class ChoiceBinding
        extends ViewDataBinding {

    public final TextView bottomText;
    public final LinearLayout choiceGroup;
    public final AppCompatImageView choicePhone;
    public final AppCompatImageView choiceWatch;
    public final TextView contentText;
    public final FrameLayout titleLayout;

    /**
     * Passes the component, root and observable field count to ViewDataBinding first. Each view
     * argument is then stored once and never reassigned.
     */
    protected ChoiceBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView bottomText
        , LinearLayout choiceGroup
        , AppCompatImageView choicePhone
        , AppCompatImageView choiceWatch
        , TextView contentText
        , FrameLayout titleLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomText = bottomText;
        this.choiceGroup = choiceGroup;
        this.choicePhone = choicePhone;
        this.choiceWatch = choiceWatch;
        this.contentText = contentText;
        this.titleLayout = titleLayout;
    }
}
