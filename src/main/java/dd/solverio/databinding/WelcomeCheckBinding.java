/*
 * Holds the views of a welcome check step as public final fields: a content text, a title frame,
 * and three AppCompatCheckBox views named for privacy policy, push and terms of service. A
 * subclass finds them in the inflated layout and passes them to the protected constructor, which
 * assigns each field once.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

abstract public class WelcomeCheckBinding
        extends ViewDataBinding {

    public final TextView contentText;
    public final FrameLayout titleLayout;
    public final AppCompatCheckBox checkPrivacyPolicy;
    public final AppCompatCheckBox checkPush;
    public final AppCompatCheckBox checkTermsOfService;

    protected WelcomeCheckBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView contentText
        , FrameLayout titleLayout
        , AppCompatCheckBox checkPrivacyPolicy
        , AppCompatCheckBox checkPush
        , AppCompatCheckBox checkTermsOfService
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentText = contentText;
        this.titleLayout = titleLayout;
        this.checkPrivacyPolicy = checkPrivacyPolicy;
        this.checkPush = checkPush;
        this.checkTermsOfService = checkTermsOfService;
    }
}
