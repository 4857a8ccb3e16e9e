package android.databinding;

import android.view.View;

/**
 * The mapper that DataBindingUtil creates: it hands each layout to the app's
 * dd.solverio.DataBinderMapperImpl, which builds the binding for it.
 */
public class DataBinderMapper {

    /** The app's minSdkVersion, which ViewDataBinding reads. */
    public static final int TARGET_MIN_SDK = 21;

    private DataBinderMapper appMapper;

    private DataBinderMapper appMapper() {
        if (appMapper == null) {
            appMapper = new dd.solverio.DataBinderMapperImpl();
        }
        return appMapper;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return appMapper().getDataBinder(bindingComponent, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return appMapper().getDataBinder(bindingComponent, views, layoutId);
    }

    /** Layouts are only inflated through DataBindingUtil here, never bound by tag. */
    public int getLayoutId(String tag) {
        return 0;
    }

    /** The app's layouts declare no variables. */
    public String convertBrIdToString(int id) {
        return null;
    }
}
