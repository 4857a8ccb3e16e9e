/*
 * Welcome page that explains how to use the app on the chosen watch. onCreateView caches the
 * views. onActivityCreated shows the Tizen or Android section for the stored device, picks a round
 * or square setup image, and may show a watch-app link. A click either logs an event or opens a
 * store page in another app.
 */
package app.solverio.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dd.solverio.R;
import dd.solverio.WatchDevice;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;

public class WelcomeUsageFragment extends WelcomePageFragment implements View.OnClickListener {
    private LinearLayout tizenLayout;
    private LinearLayout androidLayout;
    private TextView appForWatchText;
    private TextView solverioForS2Text;
    private ImageView usageImage;


    @Override
    public String getPageName() {
        return this.getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_welcome_usage, null);
        // Cached here because onActivityCreated and onClick both use them.
        tizenLayout = (LinearLayout)rootView.findViewById(R.id.welcome_usage_tizen);
        androidLayout = (LinearLayout)rootView.findViewById(R.id.welcome_usage_android);
        appForWatchText = (TextView) rootView.findViewById(R.id.welcome_get_app_for_watch);
        solverioForS2Text = (TextView) rootView.findViewById(R.id.welcome_get_solverio_for_s2);
        usageImage = (ImageView)rootView.findViewById(R.id.welcome_usage_image);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no stored device, the page keeps its inflated layout, and this return also skips
        // wiring the click listener on solverioForS2Text.
        if (!WatchSettings.hasWearDevice()) {
            return;
        }

        if (WatchSettings.getWearDevice().getDeviceOs() == WatchDevice.DeviceOs.Tizen) {
            tizenLayout.setVisibility(View.VISIBLE);
            androidLayout.setVisibility(View.GONE);
        } else {
            androidLayout.setVisibility(View.VISIBLE);
            tizenLayout.setVisibility(View.GONE);

            // isDeviceReady() true picks the round image and false picks the square one.
            usageImage.setImageResource(WatchSettings.isDeviceReady() ? R.drawable.intro_setting_round : R.drawable.intro_setting_square );

            // The link is shown only when the stored NEED_WEAR_APP value is 2; a missing key reads
            // as 1 and keeps it hidden.
            if(SolveRioApp2.getPreferences().getInt("NEED_WEAR_APP", 1) == 2){
                appForWatchText.setVisibility(View.VISIBLE);
                appForWatchText.setOnClickListener(this);
            }
        }


        solverioForS2Text.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Uri uri;
        switch (v.getId()) {
            case R.id.welcome_get_app_for_watch:
                // This link only logs an event; it starts no activity.
                SolveRioApp2.logEvent(getContext(), "wear_install");
                break;
            case R.id.welcome_get_solverio_for_s2:
                uri = Uri.parse("http://apps.samsung.com/gear/appDetail.as?appId=dd.solverio");

                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setData(uri);
                // INCLUDE_STOPPED_PACKAGES lets the intent also resolve to apps that are in the
                // stopped state.
                intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                // If no installed app can handle the URL, a short toast is shown instead.
                try {
                    startActivity(intentUrl);
                } catch (ActivityNotFoundException e) {
                    // NOT FOUND SAMSUNG APPS
                    Toast.makeText(getActivity(), "Not found Samsung Apps application.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
