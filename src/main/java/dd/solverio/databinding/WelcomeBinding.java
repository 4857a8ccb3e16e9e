/*
 * Abstract binding for the welcome layout that exposes its views as public final fields. The
 * constructor only stores the views it is handed, and WelcomeBindingImpl finds them in the
 * inflated layout and passes them in.
 */
package dd.solverio.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class WelcomeBinding extends ViewDataBinding
{
    public final AppCompatImageView btnBack;
    public final AppCompatImageView btnNext;
    public final TextView btnStart;
    /**
     * Receives the root view of the layout itself.
     */
    public final FrameLayout rootLayout;
    /**
     * Filled from the view with id dot_holder.
     */
    public final LinearLayout indicatorLayout;
    /**
     * The three ripple fields come from ripple_action_back, ripple_action_next and
     * ripple_action_start, in that order.
     */
    public final MaterialRippleLayout backRipple;
    public final MaterialRippleLayout nextRipple;
    public final MaterialRippleLayout startRipple;
    public final FrameLayout welcomeContainer;
    public final ProgressWheel welcomeProgress;
    public final LinearLayout navigationLayout;
    /**
     * Declared as plain View, so a view of any type at arrow_layout binds here.
     */
    public final View arrowLayout;
    /**
     * Views are passed by position, so the argument order must match the casts in
     * WelcomeBindingImpl's constructor.
     */
    protected WelcomeBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , AppCompatImageView btnBack
        , AppCompatImageView btnNext
        , TextView btnStart
        , FrameLayout rootLayout
        , LinearLayout indicatorLayout
        , MaterialRippleLayout backRipple
        , MaterialRippleLayout nextRipple
        , MaterialRippleLayout startRipple
        , FrameLayout welcomeContainer
        , ProgressWheel welcomeProgress
        , LinearLayout navigationLayout
        , View arrowLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.btnNext = btnNext;
        this.btnStart = btnStart;
        this.rootLayout = rootLayout;
        this.indicatorLayout = indicatorLayout;
        this.backRipple = backRipple;
        this.nextRipple = nextRipple;
        this.startRipple = startRipple;
        this.welcomeContainer = welcomeContainer;
        this.welcomeProgress = welcomeProgress;
        this.navigationLayout = navigationLayout;
        this.arrowLayout = arrowLayout;
    }
}
