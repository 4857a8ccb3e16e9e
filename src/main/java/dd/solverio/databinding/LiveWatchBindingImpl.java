/*
 * Connects a ConstraintLayout-rooted live-watch layout to LiveWatchBinding. mapBindings fills a
 * four-slot array using the id table below, and the private constructor casts the slots into the
 * parent's fields. There are no variables or observed fields, so the only state is a dirty flag.
 * invalidateAll raises it, executeBindings clears it, and hasPendingBindings checks nothing else.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class LiveWatchBindingImpl extends LiveWatchBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers start at 1 because slot 0 holds the root. For example, iv_livewatch maps to
     * slot 2, which the constructor passes as liveWatchIcon.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(dd.solverio.R.id.title_layout, 1);
        sViewsWithIds.put(dd.solverio.R.id.iv_livewatch, 2);
        sViewsWithIds.put(dd.solverio.R.id.content_tv, 3);
    }
    // views
    private final android.support.constraint.ConstraintLayout rootLayout;
    // -1 marks every binding as dirty until the first invalidate
    private long mDirtyFlags = -1L;

    public LiveWatchBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LiveWatchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent's parameter order, not in slot order, so the content text
        // from slot 3 comes first.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (ImageView) bindings[2]
            , (FrameLayout) bindings[1]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, so the first rebind sees every view already assigned.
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
