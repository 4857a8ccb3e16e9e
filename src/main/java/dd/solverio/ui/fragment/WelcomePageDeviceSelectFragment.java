/*
 * Lets the user choose the watch platform and shows the saved choice with check-mark animations.
 * Tapping the Android Wear entry opens a device dialog, and the page refreshes only when the
 * dialog reports a valid result. Tapping the Tizen entry saves a fixed device at once. After
 * either change the page re-reads the preference to animate the checks and posts an
 * indicator-update event on the shared bus.
 */
package dd.solverio.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.WatchDevice;
import dd.solverio.service.WatchServiceFacetory;
import dd.solverio.ui.dialog.DialogDeviceSelect;

public class WelcomePageDeviceSelectFragment extends WelcomeBaseFragment implements View.OnClickListener {
  /**
   * The tag is the fully qualified class name.
   */
  @Override public String getFragmentTag() {
    return getClass().getName();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_device, null);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Listeners are attached here, not in onCreateView, because getView() returns the inflated
    // view by this point.
    getView().findViewById(R.id.welcom_device_androidwear).setOnClickListener(this);
    getView().findViewById(R.id.welcom_device_tizen).setOnClickListener(this);

    // Reflects a device that was already saved.
    updateDeviceCheck();
  }

  /**
   * Does nothing when no device is saved; a device whose OS is neither value leaves both checks as
   * they are.
   */
  private void updateDeviceCheck() {
    if (Pref.getWearDevice() != null) {
      View checkAndroid = getView().findViewById(R.id.welcome_device_android_check);
      View checkTizen = getView().findViewById(R.id.welcome_device_tizen_check);
      if (Pref.getWearDevice().getDeviceOs() == WatchDevice.DeviceOs.AndroidWear) {
        // The chosen entry's view collapses and the other one is restored; getCheckAnimation
        // describes both motions.
        checkAndroid.startAnimation(getCheckAnimation(true));
        checkTizen.startAnimation(getCheckAnimation(false));
      } else if (Pref.getWearDevice().getDeviceOs() == WatchDevice.DeviceOs.Tizen) {
        checkAndroid.startAnimation(getCheckAnimation(false));
        checkTizen.startAnimation(getCheckAnimation(true));
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.welcom_device_androidwear) {
      DialogDeviceSelect dialog = new DialogDeviceSelect();
      Bundle bundle = new Bundle();
      // The dialog learns which OS to offer from the enum ordinal stored in its arguments.
      bundle.putInt(DialogDeviceSelect.KEY_OS, WatchDevice.DeviceOs.AndroidWear.ordinal());
      dialog.setDissmissListener(new DialogDeviceSelect.DissmissListener() {
        @Override public void onDissmiss(boolean isValid) {
          if (isValid) {
            updateDeviceCheck();
            updateIndicator();
            // The permission request runs only after a valid selection.
            WatchServiceFacetory.getInstance().requestTizenPermissionIfNeed(getActivity());
          }
        }
      });
      dialog.setArguments(bundle);
      dialog.show(getFragmentManager(), "SelectDevice");
    } else if (v.getId() == R.id.welcom_device_tizen) {
      // Tizen has no dialog; the saved device is always GearS2.
      Pref.setWearDevice(WatchDevice.Device.GearS2);
      updateDeviceCheck();
      updateIndicator();
    }
  }

  private void updateIndicator() {
    // The event goes through the bus, so this page holds no reference to the receiver.
    Cons.getBusInstance().post(new WelcomeFragment.UpdateIndicateEvent());
  }

  /**
   * When selected, the view shrinks horizontally to zero width toward its right edge over 100 ms.
   * Otherwise it expands from zero to full width, and since no duration is set that happens at
   * once. fillAfter keeps either end state.
   */
  private Animation getCheckAnimation(boolean selected) {
    ScaleAnimation scale;
    if (!selected) {
      scale = new ScaleAnimation(-0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    } else {
      scale = new ScaleAnimation(1, -0, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
      scale.setDuration(100);
    }
    scale.setFillAfter(true);
    return scale;
  }

  /**
   * Fades between 70% and full opacity over 500 ms; the duration set on the set applies to the
   * alpha child, and fillAfter keeps the end alpha.
   */
  public Animation getAlphaAnim(boolean active) {
    AnimationSet set = new AnimationSet(true);
    set.setFillAfter(true);
    set.setDuration(500);

    AlphaAnimation alpha;
    if (active) {
      alpha = new AlphaAnimation(0.7f, 1);
    } else {
      alpha = new AlphaAnimation(1, 0.7f);
    }
    set.addAnimation(alpha);
    set.setInterpolator(new DecelerateInterpolator());
    return set;
  }
}
