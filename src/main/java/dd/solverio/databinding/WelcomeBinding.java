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
    public final AppCompatImageView backButton;
    public final AppCompatImageView nextButton;
    public final TextView startButton;
    public final FrameLayout rootLayout;
    public final LinearLayout dotHolder;
    public final MaterialRippleLayout backRipple;
    public final MaterialRippleLayout nextRipple;
    public final MaterialRippleLayout startRipple;
    public final FrameLayout welcomeContainer;
    public final ProgressWheel welcomeProgress;
    protected WelcomeBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , AppCompatImageView backButton
        , AppCompatImageView nextButton
        , TextView startButton
        , FrameLayout rootLayout
        , LinearLayout dotHolder
        , MaterialRippleLayout backRipple
        , MaterialRippleLayout nextRipple
        , MaterialRippleLayout startRipple
        , FrameLayout welcomeContainer
        , ProgressWheel welcomeProgress
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.nextButton = nextButton;
        this.startButton = startButton;
        this.rootLayout = rootLayout;
        this.dotHolder = dotHolder;
        this.backRipple = backRipple;
        this.nextRipple = nextRipple;
        this.startRipple = startRipple;
        this.welcomeContainer = welcomeContainer;
        this.welcomeProgress = welcomeProgress;
    }
}
