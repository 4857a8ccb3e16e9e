/*
 * Binds a choice layout whose root is a ConstraintLayout. mapBindings walks the inflated tree into
 * a seven-slot array, and the private constructor casts each slot to the view the parent class
 * expects. The binding has no variables and no observed fields, so its dirty flag only records
 * that a full rebind is pending. invalidateAll sets the flag, hasPendingBindings reports it, and
 * executeBindings clears it without writing to any view.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChoiceBindingImpl extends ChoiceBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each layout view id to its slot in the bindings array. Slot 0 is kept for the root, so
     * title_layout lands in slot 1 and becomes titleLayout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(dd.solverio.R.id.title_layout, 1);
        sViewsWithIds.put(dd.solverio.R.id.content_tv, 2);
        sViewsWithIds.put(dd.solverio.R.id.choice_group, 3);
        sViewsWithIds.put(dd.solverio.R.id.choice_phone, 4);
        sViewsWithIds.put(dd.solverio.R.id.choice_watch, 5);
        sViewsWithIds.put(dd.solverio.R.id.bottom_text, 6);
    }
    // views
    private final android.support.constraint.ConstraintLayout rootLayout;
    // -1 marks every binding as dirty until the first invalidate
    private long mDirtyFlags = -1L;

    public ChoiceBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 7 is one root slot plus the six ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ChoiceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[6]
            , (LinearLayout) bindings[3]
            , (AppCompatImageView) bindings[4]
            , (AppCompatImageView) bindings[5]
            , (TextView) bindings[2]
            , (FrameLayout) bindings[1]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the root's tag once the root has been captured; setRootTag then attaches this
        // binding to the root view.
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
