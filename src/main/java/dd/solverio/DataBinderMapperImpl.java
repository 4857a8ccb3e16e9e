/*
 * Turns an inflated layout's root view into its matching data-binding object by mapping the layout
 * resource id to a small local index and then checking the view's tag. The static table and the
 * switch in the single-view method must agree on those indices. A layout not in the table yields
 * null. A known layout whose view has a missing or unexpected tag throws. The array overload only
 * checks the first view's tag and then returns null.
 */
package dd.solverio;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import dd.solverio.databinding.ChoiceBindingImpl;
import dd.solverio.databinding.LiveWatchBindingImpl;
import dd.solverio.databinding.LiveWatchContentBindingImpl;
import dd.solverio.databinding.PreviewProgressBindingImpl;
import dd.solverio.databinding.SettingsFragmentBindingImpl;
import dd.solverio.databinding.WelcomeBindingImpl;
import dd.solverio.databinding.WelcomeCheckBindingImpl;
import dd.solverio.databinding.WelcomeDeviceBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Holds eight entries, one per bound layout. SparseIntArray.get returns 0 for a missing key, so
   * index 0 is reserved to mean "not ours".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);
  static {
    // Each index here must have a case with the same number in getDataBinder, or a known layout
    // would fall through to null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_welcome_choice, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_welcome_pager, 3);
  INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_welcome_guide1, 4);
  INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_welcome_guide2, 5);
  INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_welcome_device, 6);
  INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_watchface_review, 7);
  INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_welcome_finish, 8);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: R.layout.fragment_settings gives 2, while an unrelated layout id gives 0 and skips
    // straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Without a tag, no branch below could tell which layout variant was inflated, so this fails
      // early instead.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The literal is on the left of equals, so a tag that is not a String just fails the
          // match and reaches the throw. Each layout is paired with a fixed binding class that
          // does not share its name.
          if ("layout/fragment_welcome_choice_0".equals(tag)) {
            return new ChoiceBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_welcome_choice is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new SettingsFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/fragment_welcome_pager_0".equals(tag)) {
            return new WelcomeBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_welcome_pager is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/fragment_welcome_guide1_0".equals(tag)) {
            return new LiveWatchBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_welcome_guide1 is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/fragment_welcome_guide2_0".equals(tag)) {
            return new LiveWatchContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_welcome_guide2 is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/fragment_welcome_device_0".equals(tag)) {
            return new WelcomeDeviceBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_welcome_device is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/activity_watchface_review_0".equals(tag)) {
            return new PreviewProgressBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_watchface_review is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/fragment_welcome_finish_0".equals(tag)) {
            return new WelcomeCheckBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_welcome_finish is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is absent from the lookup table.
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Guarding null and empty arrays first keeps views[0] below from failing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // After the tag check this returns null, whether or not the layout was found.
    return null;
  }
}
