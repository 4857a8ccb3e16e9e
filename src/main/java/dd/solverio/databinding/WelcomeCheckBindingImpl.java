/*
 * Binds a ConstraintLayout-rooted welcome check layout to WelcomeCheckBinding. mapBindings gathers
 * the root and five id-registered views into a six-slot array, and the private constructor casts
 * them into the parent's fields. There are no variables or observed fields, so the dirty flag only
 * marks the rebind that invalidateAll requests. executeBindings clears that flag without changing
 * any view.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class WelcomeCheckBindingImpl extends WelcomeCheckBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Checkbox slots follow the layout id order, not the field order: terms of service is slot 3,
     * privacy policy slot 4 and push slot 5.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(dd.solverio.R.id.title_layout, 1);
        sViewsWithIds.put(dd.solverio.R.id.content_tv, 2);
        sViewsWithIds.put(dd.solverio.R.id.welcome_check_terms_of_service, 3);
        sViewsWithIds.put(dd.solverio.R.id.welcome_check_privacy_policy, 4);
        sViewsWithIds.put(dd.solverio.R.id.welcome_check_push, 5);
    }
    // views
    private final android.support.constraint.ConstraintLayout rootLayout;
    // -1 marks every binding as dirty until the first invalidate
    private long mDirtyFlags = -1L;

    public WelcomeCheckBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private WelcomeCheckBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Check the pairing when editing: checkTermsOfService is the last parameter but reads slot
        // 3, while checkPrivacyPolicy reads slot 4.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (FrameLayout) bindings[1]
            , (AppCompatCheckBox) bindings[4]
            , (AppCompatCheckBox) bindings[5]
            , (AppCompatCheckBox) bindings[3]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings, because invalidateAll leaves 0x1
        // set.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Every variable id is rejected, because this binding declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
