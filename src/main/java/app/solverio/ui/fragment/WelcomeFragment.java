/*
 * Hosts the five-step welcome flow: Back, Next and Start buttons around a container into which
 * showPage swaps one WelcomePageFragment per position. Position 0 is the logo, 1 the device-type
 * choice, 2 and 3 pages chosen by the watch/phone setting, and 4 the agreements. The current
 * position survives recreation through the saved instance state. Child pages post
 * UpdateIndicateEvent on the bus, and updateIndicators redraws the arrows, dots and Start button
 * from the position and WatchSettings. Start checks those same conditions, notifies
 * WelcomeActivity, opens MainActivity and finishes the welcome activity.
 */
package app.solverio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.AppContextHolder;
import dd.solverio.databinding.WelcomeBinding;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.activity.WelcomeActivity;

/**
 * 웰컴 시작 화면
 */
public class WelcomeFragment extends BaseFragment implements View.OnClickListener, WelcomeActivity.WelcomeListener {

    private WelcomeBinding pagerBinding;

    private final String positionKey = "KeyWelcomePosition";
    /**
     * Index of the page on screen, 0 to 4. showPage updates it only after a page was created, so
     * an out-of-range target leaves it unchanged.
     */
    private int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pagerBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_welcome_pager, container, false);
        return pagerBinding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pagerBinding.btnNext.setOnClickListener(this);
        pagerBinding.btnBack.setOnClickListener(this);
        pagerBinding.btnStart.setOnClickListener(this);

        // A fresh start shows the logo page; after recreation the saved index is reopened, and
        // showPage replaces whatever page sits in the container.
        if (savedInstanceState == null) {
            position = 0;
        } else {
            position = savedInstanceState.getInt(positionKey, 0);
        }
        showPage(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(positionKey, position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((WelcomeActivity) getActivity()).addWelcomeListener(this);
    }

    @Override
    public void onResume() {
        // Refreshes because WatchSettings may have changed while paused, and bus events are not
        // delivered between onStop and onStart.
        super.onResume();
        updateIndicators();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (pagerBinding != null) pagerBinding.unbind();
        } catch (Exception e) {
            if (SolveRioApp2.DEBUG) e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Works on a local copy so showPage can still compare the old this.position with the
        // target to choose the slide direction.
        int position = this.position;
        switch (view.getId()) {
            case R.id.btn_back:
                position--;
                showPage(position);
                break;

            case R.id.btn_next:
                // Next is refused with a toast in two cases: on page 2 when watch use is chosen
                // but no wear device is stored, and on page 1 when no type is chosen yet.
                // updateIndicators greys the arrow under the same conditions.
                if (position == 2) {
                    if (WatchSettings.isTypeChoice() && !WatchSettings.hasWearDevice()) {
                        Toast.makeText(getActivity(), AppContextHolder.getContext().getString(R.string.welcome_choice_footer), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (position == 1) {
                    if (WatchSettings.getTypeChoice() == 0) {
                        Toast.makeText(getActivity(), AppContextHolder.getContext().getString(R.string.welcome_choice_footer), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                position++;
                showPage(position);
                break;

            case R.id.btn_start:
                // Start needs a device type or a stored wear device, plus the shared flag, which
                // WelcomeFinishFragment sets only when policy and terms are both checked.
                if ((WatchSettings.getTypeChoice() > 0 || WatchSettings.hasWearDevice()) && WatchSettings.getSharedFlag()) {
                    WatchSettings.saveStartTime();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // onLoaded tells WelcomeActivity the flow has ended before MainActivity is
                    // launched with NEW_TASK and CLEAR_TOP, and finish() then closes the welcome
                    // activity.
                    onLoaded();
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), AppContextHolder.getContext().getString(R.string.welcome_check_policy_agree), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds the page for pos and puts it in the container; a null page does nothing, for example
     * Back on page 0, which gives pos -1. Going from 3 to 2, position 3 is greater than 2, so the
     * new page slides in from the left.
     */
    private void showPage(int pos) {
        try {
            WelcomePageFragment newPage = createPage(pos);
            if (newPage != null && getFragmentManager() != null) {

                FragmentTransaction ft = getFragmentManager().beginTransaction();

                if (position > pos) {
                    ft.setCustomAnimations(R.anim.slide_in_left_without_alpha, R.anim.slide_out_right_without_alpha);
                } else {
                    ft.setCustomAnimations(R.anim.slide_in_right_without_alpha, R.anim.slide_out_left_without_alpha);
                }
                ft.replace(R.id.welcome_container, newPage, newPage.getPageName());
                // commitAllowingStateLoss lets the swap run even after onSaveInstanceState, at the
                // cost of the transaction being lost if state is later restored.
                ft.commitAllowingStateLoss();
                position = pos;

                updateIndicators();
            }
        } catch (Exception e) {
            if (SolveRioApp2.DEBUG) e.printStackTrace();
        }
    }

    /**
     * Delivered through the bus registration made in BaseFragment.onStart whenever a child page
     * posts UpdateIndicateEvent.
     */
    @Subscribe
    public void updateIndicator(UpdateIndicateEvent event){
        updateIndicators();
    }

    public static class UpdateIndicateEvent {}
    public void updateIndicators() {
        try {
            // Page 0 hides the whole navigation bar. Page 4 swaps the arrows for the Start ripple,
            // red when Start's conditions hold and gray otherwise. Pages 1 to 3 show the arrows,
            // with Next greyed when its click would be refused.
            if (position == 0) {
                pagerBinding.navigationLayout.setVisibility(View.INVISIBLE);
            } else {
                pagerBinding.navigationLayout.setVisibility(View.VISIBLE);
                pagerBinding.arrowLayout.setVisibility(View.VISIBLE);
                pagerBinding.startRipple.setVisibility(View.INVISIBLE);

                if (position == 4) {
                    pagerBinding.arrowLayout.setVisibility(View.INVISIBLE);
                    pagerBinding.startRipple.setVisibility(View.VISIBLE);

                    if ((WatchSettings.getTypeChoice() > 0 || WatchSettings.hasWearDevice()) && WatchSettings.getSharedFlag()) {
                        pagerBinding.btnStart.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_red));
                        pagerBinding.startRipple.setRippleColor(ContextCompat.getColor(getActivity(), R.color.gray44));
                    } else {
                        pagerBinding.btnStart.setTextColor(ContextCompat.getColor(getActivity(), R.color.grayD8));
                        pagerBinding.startRipple.setRippleColor(ContextCompat.getColor(getActivity(), R.color.black));
                    }
                } else if (position >= 1) {
                    pagerBinding.btnBack.setImageResource(R.drawable.ic_arrow_left_long);
                    if ((position == 2 && !WatchSettings.hasWearDevice() && WatchSettings.isTypeChoice()) ||
                            (position == 1 && WatchSettings.getTypeChoice() == 0)) {
                        pagerBinding.btnNext.setImageResource(R.drawable.ic_arrow_right_long_d8);
                    } else {
                        pagerBinding.btnNext.setImageResource(R.drawable.ic_arrow_right_long);
                    }
                } else {
                    pagerBinding.btnNext.setImageResource(R.drawable.ic_arrow_right_long_d8);
                    pagerBinding.btnBack.setImageResource(R.drawable.ic_arrow_left_long_d8);
                }
            }

            // One dot per indicator child: the current page gets an active dot, white on page 0
            // and red afterwards, and all others get the plain circle.
            for(int i = 0; i < pagerBinding.indicatorLayout.getChildCount(); i++) {
                if (i == position) {
                    if (i <= 0) {
                        ((ImageView)pagerBinding.indicatorLayout.getChildAt(i)).setImageResource(R.drawable.welcome_pager_circle_active_white);
                    } else {
                        ((ImageView)pagerBinding.indicatorLayout.getChildAt(i)).setImageResource(R.drawable.welcome_pager_circle_active_red);
                    }
                } else {
                    ((ImageView)pagerBinding.indicatorLayout.getChildAt(i)).setImageResource(R.drawable.welcome_pager_circle);
                }
            }
        } catch (Exception e) {
            if (SolveRioApp2.DEBUG) e.printStackTrace();
        }
    }

    private WelcomePageFragment createPage(int pageNum) {
        WelcomePageFragment page = null;

        switch (pageNum) {
            case 0:
                page = new WelcomeLogoFragment();
                break;
            case 1:
                page = new WelcomeChoiceFragment();
                break;
            case 2:
                // isTypeChoice() true selects the watch pages (device, usage), and false selects
                // the two guide pages.
                if (WatchSettings.isTypeChoice()) {
                    page = new WelcomeDeviceFragment();
                } else {
                    page = new WelcomeGuide1Fragment();
                }
                break;
            case 3:
                if (WatchSettings.isTypeChoice()) {
                    page = new WelcomeUsageFragment();
                } else {
                    page = new WelcomeGuide2Fragment();
                }
                break;
            case 4:
                page = new WelcomeFinishFragment();
                break;
        }

        return page;
    }

    @Override
    public void onLoaded() {
        ((WelcomeActivity) getActivity()).notifyWelcomeFinished();
    }
}
