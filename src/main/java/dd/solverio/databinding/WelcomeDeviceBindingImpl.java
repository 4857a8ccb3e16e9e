/*
 * Binds a ConstraintLayout-rooted welcome device layout to WelcomeDeviceBinding. mapBindings
 * collects the root and six id-registered views into a seven-slot array, and the private
 * constructor casts each one into the parent's fields. The class declares no variables or observed
 * fields, so setVariable and onFieldChange always return false. The dirty flag only tracks whether
 * the initial full rebind is still pending.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WelcomeDeviceBindingImpl extends WelcomeDeviceBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each row and its check image take neighbouring slots: welcome_device_android is slot 3 with
     * its check at 4, and the tizen pair is slots 5 and 6.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(dd.solverio.R.id.title_layout, 1);
        sViewsWithIds.put(dd.solverio.R.id.content_tv, 2);
        sViewsWithIds.put(dd.solverio.R.id.welcome_device_android, 3);
        sViewsWithIds.put(dd.solverio.R.id.welcome_device_android_check, 4);
        sViewsWithIds.put(dd.solverio.R.id.welcome_device_tizen, 5);
        sViewsWithIds.put(dd.solverio.R.id.welcome_device_tizen_check, 6);
    }
    // views
    private final android.support.constraint.ConstraintLayout rootLayout;
    // -1 marks every binding as dirty until the first invalidate
    private long mDirtyFlags = -1L;

    public WelcomeDeviceBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root at 0 plus the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private WelcomeDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (FrameLayout) bindings[1]
            , (LinearLayout) bindings[3]
            , (ImageView) bindings[4]
            , (LinearLayout) bindings[5]
            , (ImageView) bindings[6]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag ties this binding to the root view.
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
            // Clearing the flag is the whole bind. hasPendingBindings reads 0 afterwards until the
            // next invalidateAll.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
