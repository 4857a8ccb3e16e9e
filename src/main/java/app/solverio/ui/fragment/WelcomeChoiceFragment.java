/*
 * Welcome page where the user picks phone or watch use. Tapping an image stores the choice in
 * WatchSettings (2 for phone, 1 for watch), swaps the on/off images and logs an analytics action.
 * It then posts UpdateIndicateEvent so the hosting WelcomeFragment refreshes its arrows. When the
 * page is recreated, onActivityCreated restores the highlight from the stored choice.
 */
package app.solverio.ui.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.WatchDevice;
import dd.solverio.databinding.ChoiceBinding;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;

public class WelcomeChoiceFragment extends WelcomePageFragment implements View.OnClickListener {

    private ChoiceBinding binding;

    @Override
    public String getPageName() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_welcome_choice, null, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A stored choice of 0 means none has been made yet, so both images keep their layout
        // defaults. Otherwise, isTypeChoice() true shows the watch as selected and false shows the
        // phone.
        if (WatchSettings.getTypeChoice() > 0) {
            if (WatchSettings.isTypeChoice() == false) {
                binding.choicePhone.setImageResource(R.drawable.ic_welcome_phone_on);
                binding.choiceWatch.setImageResource(R.drawable.ic_welcome_watch_off);
            } else if (WatchSettings.isTypeChoice() == true) {
                binding.choicePhone.setImageResource(R.drawable.ic_welcome_phone_off);
                binding.choiceWatch.setImageResource(R.drawable.ic_welcome_watch_on);
            }
        }

        binding.choicePhone.setOnClickListener(this);
        binding.choiceWatch.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (binding != null) binding.unbind();
        } catch (Exception e) {
            if (SolveRioApp2.DEBUG) e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.choice_phone:
                selectDeviceType(2);
                break;

            case R.id.choice_watch:
                selectDeviceType(1);
                break;
        }
        // Posted after either tap so the host re-evaluates whether Next is allowed on this page,
        // which requires a nonzero choice.
        postIndicatorUpdate();
    }

    private void postIndicatorUpdate() {
        SolveRioApp2.getBus().post(new WelcomeFragment.UpdateIndicateEvent());
    }

    private void selectDeviceType(int type) {
        switch (type) {
            case 1:
                binding.choicePhone.setImageResource(R.drawable.ic_welcome_phone_off);
                binding.choiceWatch.setImageResource(R.drawable.ic_welcome_watch_on);

                WatchSettings.setTypeChoice(type);
                GaTracker.trackAction(GaActionEnum.DEVICETYPE_WATCH);
                break;

            case 2:
                binding.choicePhone.setImageResource(R.drawable.ic_welcome_phone_on);
                binding.choiceWatch.setImageResource(R.drawable.ic_welcome_watch_off);

                WatchSettings.setTypeChoice(type);
                GaTracker.trackAction(GaActionEnum.DEVICETYPE_PHONE);

                // Choosing phone clears any stored wear device. After a later switch back to
                // watch, hasWearDevice() is therefore false, and WelcomeFragment blocks Next on
                // page 2 until a device is set again.
                if (WatchSettings.hasWearDevice()) WatchSettings.setWearDevice((WatchDevice.Device) null);
                break;
        }
    }
}
