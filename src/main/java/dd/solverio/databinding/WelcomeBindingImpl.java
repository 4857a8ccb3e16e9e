/*
 * Concrete binding for the welcome layout. A static table maps each view id to a slot, mapBindings
 * fills a 12-slot array from the inflated root, and the constructor casts each slot into the
 * matching field of WelcomeBinding. The layout has no variables, so setVariable and onFieldChange
 * always return false and executeBindings only clears the dirty flags.
 */
package dd.solverio.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class WelcomeBindingImpl extends WelcomeBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // These slot numbers must agree with the bindings[] indexes in the private constructor;
        // slot 0 is the root and has no entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(dd.solverio.R.id.welcome_container, 1);
        sViewsWithIds.put(dd.solverio.R.id.welcome_progress, 2);
        sViewsWithIds.put(dd.solverio.R.id.ripple_action_back, 3);
        sViewsWithIds.put(dd.solverio.R.id.btn_back, 4);
        sViewsWithIds.put(dd.solverio.R.id.dot_holder, 5);
        sViewsWithIds.put(dd.solverio.R.id.ripple_action_next, 6);
        sViewsWithIds.put(dd.solverio.R.id.btn_next, 7);
        sViewsWithIds.put(dd.solverio.R.id.ripple_action_start, 8);
        sViewsWithIds.put(dd.solverio.R.id.btn_start, 9);
        sViewsWithIds.put(dd.solverio.R.id.navigation_layout, 10);
        sViewsWithIds.put(dd.solverio.R.id.arrow_layout, 11);
    }

    public WelcomeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 12 slots cover the root plus the eleven ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private WelcomeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.support.v7.widget.AppCompatImageView) bindings[4]
            , (android.support.v7.widget.AppCompatImageView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[5]
            , (com.balysv.materialripple.MaterialRippleLayout) bindings[3]
            , (com.balysv.materialripple.MaterialRippleLayout) bindings[6]
            , (com.balysv.materialripple.MaterialRippleLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[1]
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[2]
            , (android.widget.LinearLayout) bindings[10]
            , (android.view.View) bindings[11]
            );
        // Clears the root's layout tag, which mapBindings has already used, before setRootTag
        // attaches this binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Any non-zero value marks a rebind as pending, and requestRebind schedules
            // executeBindings, which clears it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and reset together under the lock so an invalidateAll from
            // another thread lands either before or after, and no views need updating because the
            // layout has no variables.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // non-zero while a rebind is pending
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
