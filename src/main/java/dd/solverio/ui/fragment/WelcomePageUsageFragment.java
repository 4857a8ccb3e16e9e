/*
 * Shows usage instructions for the saved watch platform: the Tizen section when the device OS is
 * Tizen, otherwise the Android section with a round or square settings image. A button opens the
 * main page of the Samsung app store through its URI scheme. If no app handles that URI, a toast
 * is shown instead.
 */
package dd.solverio.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.WatchDevice;

public class WelcomePageUsageFragment extends WelcomeBaseFragment implements View.OnClickListener {
  @Override
  public String getFragmentTag() {
    return getClass().getName();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_usage, null);

    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Expects Pref to hold a device here; a null device would throw when getDeviceOs is called.
    if (Pref.getWearDevice().getDeviceOs() == WatchDevice.DeviceOs.Tizen) {
      getView().findViewById(R.id.welcom_usage_tizen).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.welcom_usage_android).setVisibility(View.GONE);
    } else {
      // The settings image is picked by display shape only in this non-Tizen branch.
      getView().findViewById(R.id.welcom_usage_android).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.welcom_usage_tizen).setVisibility(View.GONE);

      ((ImageView) getView().findViewById(R.id.welcom_usage_image))
          .setImageResource(Pref.isRound() ? R.drawable.intro_setting_round : R.drawable.intro_setting_square);
    }
    // The listener is attached in both branches.
    getView().findViewById(R.id.welcom_get_watchmaste_for_s2).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.welcom_get_watchmaste_for_s2) {
      // This custom scheme resolves only if an app that handles it is installed.
      Uri samsungappsUri = Uri.parse("samsungapps://MainPage/");
      Intent intent = new Intent();
      intent.setData(samsungappsUri);
      // NEW_TASK, CLEAR_TOP and INCLUDE_STOPPED_PACKAGES are combined bitwise into the intent's
      // flags.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      try {
        // With no app to handle the URI, startActivity throws, and the catch shows a toast instead
        // of crashing.
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // Samsung App is not available
        Toast.makeText(getActivity(), "Not found Samsung Apps application.", Toast.LENGTH_SHORT).show();
      }
    }
  }
}
