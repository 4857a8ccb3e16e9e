/*
 * Welcome page where the user picks a watch OS. Each option row opens DeviceSelectDialog with that
 * OS preselected. When the dialog reports a change, the page redraws its check icons from
 * WatchSettings, posts an UpdateIndicateEvent on the app bus and requests a permission. The
 * Android option is hidden when SolveRioApp2.shouldHideAndroidOption() is true. The layout is
 * inflated through data binding and unbound in onDestroy.
 */
package app.solverio.ui.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dd.solverio.R;
import dd.solverio.WatchDevice;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.databinding.WelcomeDeviceBinding;
import dd.solverio.service.SamsungPermissionHelper;
import dd.solverio.ui.dialog.DeviceSelectDialog;

public class WelcomeDeviceFragment extends WelcomePageFragment implements View.OnClickListener {
    private WelcomeDeviceBinding binding;

    @Override
    public String getPageName() {
        // Uses the fully qualified class name, so each page subclass reports its own name.
        return this.getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the returned root is not added to container here.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_welcome_device, container, false);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        binding.deviceTizenLayout.setOnClickListener(this);
        // When the Android row is hidden, it also gets no click listener.
        if (SolveRioApp2.shouldHideAndroidOption()) {
            binding.deviceAndroidLayout.setVisibility(View.GONE);
        } else {
            binding.deviceAndroidLayout.setOnClickListener(this);
        }
        onLoaded();
    }

    private void onLoaded() {
        try {
            if (WatchSettings.hasWearDevice()) {
                final WatchDevice.Device watchDevice = WatchSettings.getWearDevice();
                // Only the two OS values listed change the icons; any other value leaves them as
                // inflated.
                switch (watchDevice.getDeviceOs()) {
                    case AndroidWear:
                        binding.deviceTizenCheck.setImageResource(R.drawable.ic_device_tizen_off);
                        binding.deviceAndroidCheck.setImageResource(R.drawable.ic_device_android_on);
                        SolveRioApp2.logEvent(getContext(), "check_installed_on_wear");
                        break;
                    case Tizen:
                        binding.deviceTizenCheck.setImageResource(R.drawable.ic_device_tizen_on);
                        binding.deviceAndroidCheck.setImageResource(R.drawable.ic_device_android_off);
                        break;
                }
            }

        } catch (Exception e) {
            // Any failure while reading the stored device is swallowed; the stack trace prints
            // only when SolveRioApp2.debug is set.
            if (SolveRioApp2.debug) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (binding != null) {
                binding.unbind();
            }

        } catch (Exception e) {
            if (SolveRioApp2.debug) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        final DeviceSelectDialog deviceDialog = new DeviceSelectDialog();
        final Bundle args = new Bundle();

        if (v.getId() == R.id.welcome_device_android) {
            // The OS travels as its enum ordinal, so the dialog must read it back with the same
            // DeviceOs order; reordering the enum changes which OS is preselected.
            args.putInt(DeviceSelectDialog.selectedOsKey, WatchDevice.DeviceOs.AndroidWear.ordinal());
        } else if (v.getId() == R.id.welcome_device_tizen) {
            args.putInt(DeviceSelectDialog.selectedOsKey, WatchDevice.DeviceOs.Tizen.ordinal());
        }

        // If the clicked id matches neither option, args stay empty and no OS is passed to the
        // dialog.
        deviceDialog.setListener(new DeviceSelectDialog.DeviceSelectListener() {
            @Override
            public void onDeviceSelected(boolean isChanged) {

                // Nothing happens when the choice is unchanged or the page is no longer attached.
                if (isChanged && isAdded()) {
                    onLoaded();
                    postIndicateEvent();

                    SamsungPermissionHelper.getInstance().requestTizenPermission(getActivity());
                }
            }
        });

        deviceDialog.setArguments(args);
        deviceDialog.show(getFragmentManager(), "SelectDevice");
    }

    private void postIndicateEvent() {
        SolveRioApp2.getBus().post(new WelcomeFragment.UpdateIndicateEvent());
    }
}
