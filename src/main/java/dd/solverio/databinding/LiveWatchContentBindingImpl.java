/*
 * Binds a ConstraintLayout-rooted layout to LiveWatchContentBinding. mapBindings collects its
 * views into a four-slot array, and the constructor casts each slot into the matching parent
 * field. The class declares no variables, so setVariable rejects every id. Its single dirty flag
 * only tracks whether the initial rebind requested by invalidateAll has run.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LiveWatchContentBindingImpl extends LiveWatchContentBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 is reserved for the root view, so the three ids take slots 1 to 3. For example,
     * content_ll in slot 2 becomes contentLayout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(dd.solverio.R.id.title_layout, 1);
        sViewsWithIds.put(dd.solverio.R.id.content_ll, 2);
        sViewsWithIds.put(dd.solverio.R.id.iv_livewatch, 3);
    }
    // views
    private final android.support.constraint.ConstraintLayout rootLayout;
    // -1 marks every binding as dirty until the first invalidate
    private long mDirtyFlags = -1L;

    public LiveWatchContentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three registered ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LiveWatchContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[2]
            , (ImageView) bindings[3]
            , (FrameLayout) bindings[1]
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
            // Resetting to 0 under the lock makes hasPendingBindings return false until
            // invalidateAll runs again. No view is written here.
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
