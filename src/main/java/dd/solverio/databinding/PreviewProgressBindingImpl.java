/*
 * Binds a preview layout whose root is itself a FrameLayout, so the root slot is kept as the
 * container field instead of a private root field. mapBindings fills four slots from the id table
 * and the constructor casts them. The dirty flag set by invalidateAll is cleared by
 * executeBindings without touching any view.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;

public class PreviewProgressBindingImpl extends PreviewProgressBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * progress takes slot 1, bgimage slot 2 and preview slot 3; slot 0 stays for the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(dd.solverio.R.id.progress, 1);
        sViewsWithIds.put(dd.solverio.R.id.bgimage, 2);
        sViewsWithIds.put(dd.solverio.R.id.preview, 3);
    }
    // -1 marks every binding as dirty until the first invalidate
    private long mDirtyFlags = -1L;

    public PreviewProgressBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PreviewProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the inflated root, also serves as the container field, so the parent receives
        // the root view there.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (FrameLayout) bindings[0]
            , (ProgressWheel) bindings[1]
            );
        // The container is the root view, so this clears the root's tag before setRootTag attaches
        // the binding to it.
        this.container.setTag(null);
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
