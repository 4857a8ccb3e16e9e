/*
 * Final welcome page with three checkboxes: privacy policy, terms of service and push
 * notifications. Each tap flips a boolean, reapplies all three check states and sets the shared
 * flag in WatchSettings to true only when both policy and terms are checked. It then posts
 * UpdateIndicateEvent so WelcomeFragment enables or greys the Start button. The fragment registers
 * itself as a WelcomeActivity listener on attach, and its onLoaded sends the saved choices to
 * ApiStore.
 */
package app.solverio.ui.fragment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.databinding.WelcomeCheckBinding;
import dd.solverio.store.ApiStore;
import dd.solverio.ui.activity.WelcomeActivity;

public class WelcomeFinishFragment extends WelcomePageFragment implements View.OnClickListener, WelcomeActivity.WelcomeListener {

    private WelcomeCheckBinding binding;

    /**
     * These start false for each new instance. onActivityCreated writes them through
     * updateCheckboxes, which resets the shared flag to false until both policy and terms are
     * tapped.
     */
    private boolean termsChecked = false;
    private boolean policyChecked = false;
    private boolean pushChecked = false;

    /**
     * Set in onDetach so onLoaded skips the uploads once the fragment has left its activity.
     */
    private boolean detached = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_welcome_finish, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        binding.checkPrivacyPolicy.setOnClickListener(this);
        binding.checkTermsOfService.setOnClickListener(this);
        binding.checkPush.setOnClickListener(this);

        updateCheckboxes();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detached = false;
        ((WelcomeActivity) getActivity()).addWelcomeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getPageName() {
        return getClass().getName();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_check_privacy_policy:
                policyChecked = !policyChecked;
                binding.checkPrivacyPolicy.setChecked(policyChecked);
                break;

            case R.id.welcome_check_terms_of_service:
                termsChecked = !termsChecked;
                binding.checkTermsOfService.setChecked(termsChecked);
                break;

            case R.id.welcome_check_push:
                pushChecked = !pushChecked;
                binding.checkPush.setChecked(pushChecked);
                break;
        }

        updateCheckboxes();
    }

    private void updateCheckboxes() {
        binding.checkPrivacyPolicy.setChecked(policyChecked);
        binding.checkTermsOfService.setChecked(termsChecked);
        // Start in WelcomeFragment requires this flag, so both policy and terms must be checked
        // while push stays optional; for example, policy on and terms off gives false.
        WatchSettings.setSharedFlag(policyChecked && termsChecked);
        binding.checkPush.setChecked(pushChecked);

        SolveRioApp2.getBus().post(new WelcomeFragment.UpdateIndicateEvent());
    }

    /**
     * Runs the three saves in order, each in its own try block, so an exception in one upload does
     * not stop the next.
     */
    @Override
    public void onLoaded() {
        if (detached) return;
        savePolicyChoice();
        savePushChoice();
        saveMarketingChoice();
    }

    private void savePolicyChoice() {
        try {
            // Persists the agreement from the shared flag rather than from the local booleans,
            // then sends it.
            WatchSettings.setPolicyChecked(WatchSettings.getSharedFlag());
            ApiStore.getInstance().sendPolicy();
        } catch (Exception e) {
            if (SolveRioApp2.DEBUG) e.printStackTrace();
        }
    }

    private void savePushChoice() {
        try {
            WatchSettings.setPushEnabled(pushChecked);
            ApiStore.getInstance().setPushEnabled(pushChecked, null);
        } catch (Exception e) {
            if (SolveRioApp2.DEBUG) e.printStackTrace();
        }
    }

    private void saveMarketingChoice() {
        try {
            ApiStore.getInstance().sendUserChoiceInfo(WatchSettings.isTypeChoice());
        } catch (Exception e) {
            if (SolveRioApp2.DEBUG) e.printStackTrace();
        }
    }
}
