/*
 * Shows a full-screen menu over the watch face, with a clock, a weather readout that loads on tap,
 * and six wedge-shaped tap zones that open other screens. onCreate builds everything through
 * setupValues, but only when the watch face engine is running: it picks a layout by screen width,
 * fills the clock and weather, then builds the touch regions. A tap inside a zone turns its index
 * into a component name through getCompoent. Screens from this app are started for a result, so a
 * RESULT_OK can close the menu; others start in a new task. The actionStart flag is shared by the
 * touch handler and onResume to block double launches and to skip the entrance animation on
 * return.
 */
package dd.solverio.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dd.solverio.R;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.Cons;
import dd.solverio.common.weather.WeatherInfo;
import dd.solverio.service.WatchFaceService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class MenuActivity extends Activity {
    private int width, height;
    private ArrayList<Region> regionList;
    /**
     * True while a launched screen is being opened or shown; it blocks further zone taps and
     * suppresses the grow-in animation on the next resume.
     */
    private boolean actionStart;
    /**
     * Registered only while waiting for a weather reply after a clock tap; each new request
     * replaces it, and onPause unregisters it.
     */
    private BroadcastReceiver currentWeatherBroadcastReceiver;
    /**
     * Time of the last accepted clock tap; a tap less than RETRY_DELAY (2000 ms) later is ignored,
     * so a tap 1500 ms after the last does nothing.
     */
    private long retryTime;
    private static final long RETRY_DELAY = 2000;

    private boolean isRound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the animation when coming back from a screen this menu launched; the flag is
        // cleared right after, so the next ordinary resume animates again.
        if (!actionStart) {
            // Scales from half to full size about the view's own centre, and setFillAfter keeps
            // the final full size once the 250 ms run ends.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(250);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
            View menu = findViewById(R.id.menu);
            // The menu view is absent when setupValues set no layout because no engine was
            // running.
            if (menu != null) {
                menu.startAnimation(scaleAnimation);
            }
        }
        actionStart = false;
    }

    private void setupValues() {
        // Without a running engine no layout, clock or touch regions are set up, so the activity
        // stays blank.
        if (WatchFaceService.getEngine() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


            width = displayMetrics.widthPixels;
            height = displayMetrics.widthPixels;
            isRound = WatchFaceService.getEngine().getAmbientMode().isRound();

            // Widths 320, 400 and 280 have their own layouts; any other width reuses the 400
            // layout and then rescales the clock in setupSize.
            switch (width) {
                case 320:
                    setContentView(R.layout.activity_menu_320);
                    break;
                case 400:
                    setContentView(R.layout.activity_menu_400);
                    break;
                case 280:
                    setContentView(R.layout.activity_menu_280);
                    break;
                default:
                    setContentView(R.layout.activity_menu_400);
                    setupSize();
                    break;
            }
            setupClock();
            setupClickRegion();
        }
    }

    private void setupSize() {
        // The clock is 43.75% of the width and sits 28.125% of the width from the top; at width
        // 360 that gives a 157-pixel square with a 101-pixel top margin, centred horizontally.
        int size = (int) (width * 0.4375f);
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(size, size);
        params0.topMargin = (int) (width * 0.28125f);
        params0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.clock).setLayoutParams(params0);
    }

    // Splits the screen into six wedge-shaped tap regions around the centre;
    // the region index selects the component from getCompoent().
    private void setupClickRegion() {
        // Every path starts at the centre and uses width for both axes, so the zones cover a
        // width-by-width square, and each is clipped to that square. Integer division sets the
        // corners: at width 320 the top-middle wedge runs from (80,0) to (240,0).
        regionList = new ArrayList<>();

        // List order is index order: 0 top-left, 1 top-middle, 2 top-right, 3 bottom-right, 4
        // bottom-middle, 5 bottom-left. The touch handler passes this index to getCompoent, so
        // reordering changes which screen each zone opens.
        Path path1 = new Path();
        path1.moveTo(width / 2, width / 2);
        path1.lineTo(0, width / 2);
        path1.lineTo(0, 0);
        path1.lineTo(width / 4, 0);
        path1.close();
        Region region1 = new Region();
        region1.setPath(path1, new Region(0, 0, width, width));
        regionList.add(region1);

        Path path2 = new Path();
        path2.moveTo(width / 2, width / 2);
        path2.lineTo(width / 4, 0);
        path2.lineTo(width / 4 * 3, 0);
        path2.close();
        Region region2 = new Region();
        region2.setPath(path2, new Region(0, 0, width, width));
        regionList.add(region2);

        Path path3 = new Path();
        path3.moveTo(width / 2, width / 2);
        path3.lineTo(width / 4 * 3, 0);
        path3.lineTo(width, 0);
        path3.lineTo(width, width / 2);
        path3.close();
        Region region3 = new Region();
        region3.setPath(path3, new Region(0, 0, width, width));
        regionList.add(region3);

        Path path4 = new Path();
        path4.moveTo(width / 2, width / 2);
        path4.lineTo(width, width / 2);
        path4.lineTo(width, width);
        path4.lineTo(width / 4 * 3, width);
        path4.close();
        Region region4 = new Region();
        region4.setPath(path4, new Region(0, 0, width, width));
        regionList.add(region4);

        Path path5 = new Path();
        path5.moveTo(width / 2, width / 2);
        path5.lineTo(width / 4 * 3, width);
        path5.lineTo(width / 4 * 1, width);
        path5.close();
        Region region5 = new Region();
        region5.setPath(path5, new Region(0, 0, width, width));
        regionList.add(region5);

        Path path6 = new Path();
        path6.moveTo(width / 2, width / 2);
        path6.lineTo(0, width / 2);
        path6.lineTo(0, width);
        path6.lineTo(width / 4, width);
        path6.close();
        Region region6 = new Region();
        region6.setPath(path6, new Region(0, 0, width, width));
        regionList.add(region6);

        // Returning true consumes every event, so ACTION_UP reaches this listener. Only ACTION_UP
        // acts: it tests the regions in list order and stops at the first one that contains the
        // point.
        findViewById(R.id.menu).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        for (int i = 0; i < regionList.size(); i++) {
                            if (regionList.get(i).contains((int) event.getX(), (int) event.getY())) {
                                if (!actionStart) {
                                    String component = getCompoent(i);
                                    // Index 4 maps to no component, so tapping the bottom-middle
                                    // wedge closes the menu with no transition animation.
                                    if (component == null) {
                                        finish();
                                        overridePendingTransition(0, 0);
                                        break;
                                    }
                                    actionStart = true;
                                    Intent intent = new Intent();
                                    ComponentName componentName = ComponentName.unflattenFromString(component);
                                    intent.setComponent(componentName);
                                    try {
                                        // Own screens report back so the menu can close itself
                                        if (StringUtils.startsWith(componentName.getPackageName(), "dd.solverio")) {
                                            startActivityForResult(intent, 0);
                                        } else {
                                            // Components from other packages start in their own
                                            // task and send no result back.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        Toast.makeText(MenuActivity.this, "Application not found", Toast.LENGTH_SHORT).show();
                                        // Clearing the flag lets the user tap another zone after
                                        // the failed launch.
                                        actionStart = false;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                }
                return true;
            }
        });

        findViewById(R.id.clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - retryTime < RETRY_DELAY) {
                    return;
                }
                retryTime = System.currentTimeMillis();

                // A visible weather holder means data is already shown, so no new request is made.
                if (findViewById(R.id.weather_holder).getVisibility() != View.VISIBLE) {
                    // Any receiver from an earlier tap is dropped before a new one is registered;
                    // the catch covers a receiver that onPause already removed.
                    if (currentWeatherBroadcastReceiver != null) {
                        try {
                            unregisterReceiver(currentWeatherBroadcastReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // On the broadcast, the receiver refreshes from the shared weather data and
                    // reveals the holder; it stays registered until the next request or onPause.
                    currentWeatherBroadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            updateWeatherInfo();
                            findViewById(R.id.weather_holder).setVisibility(View.VISIBLE);
                        }
                    };
                    registerReceiver(currentWeatherBroadcastReceiver, new IntentFilter(Cons.ACTION_CURRENT_WEATHER_RECEIVED));

                    // Asks the engine for current weather; the reply arrives as the broadcast
                    // registered above.
                    WatchFaceService.getEngine().requestCurWeatherStatus(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only launches of this app's own screens use request code 0, so only they can close the
        // menu by returning RESULT_OK.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Maps a region index to a flattened package/class name, where a leading dot makes the class
     * relative to the package; index 4 and any other unlisted index give null.
     */
    private String getCompoent(int i) {
        switch (i) {
            case 0:
                return "com.google.android.wearable.app/com.google.android.clockwork.home.search.apps.weather.WeatherActivity";
            case 1:
                return "dd.solverio/.ui.WatchFaceListActivity";
            case 2:
                return "dd.solverio/.ui.CustomActivity";
            case 3:
                return "com.google.android.gms/.mdm.RingMyPhoneActivity";
            case 5:
                return "com.google.android.deskclock/.SetTimerActivity";
            default:
                return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reference is kept after unregistering, so a later pause can call unregisterReceiver
        // again on it; the catch absorbs that.
        if (currentWeatherBroadcastReceiver != null) {
            try {
                unregisterReceiver(currentWeatherBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupClock() {
        Date date = new Date();
        // The date and time are rendered once at creation and never refreshed, for example "Mon,
        // 5" and a 12-hour "03:07".
        SimpleDateFormat sdfDay = new SimpleDateFormat("E, d");
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm");

        ((TextView) findViewById(R.id.day)).setText(sdfDay.format(date));
        ((TextView) findViewById(R.id.time)).setText(sdfTime.format(date));

        updateWeatherInfo();
    }

    private void updateWeatherInfo() {
        // Any failure, such as a view missing from the chosen layout, is printed and the display
        // is left as it was.
        try {
            WeatherInfo weatherInfo = InstantData.getInstance().getWeatherCurrent();
            if (weatherInfo != null) {
                TextView temp = (TextView) findViewById(R.id.temp);
                temp.setText(String.valueOf(weatherInfo.getTemp()));

                // The drawable name is the icon prefix plus "400", so icon code 9.0 gives
                // w_rainy_400; getIdentifier returns 0 when no drawable has that name.
                int resID = getResources().getIdentifier("drawable/" + getIcon(weatherInfo.getIconCode()) + "400", null, getPackageName());
                ((ImageView) findViewById(R.id.weather_icon)).setImageResource(resID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getIcon(double icon) {
        // The code is truncated to an int and its sign is ignored: -10.7 becomes -10 and maps to
        // rainy, while unlisted codes such as 5 fall back to cloudy.
        switch ((int) icon) {
            case 1:
            case -1:
                return "w_sunny_";
            case 2:
            case -2:
                return "w_cloudy_";
            case 3:
            case -3:
            case 4:
            case -4:
                return "w_overcast_";
            case 9:
            case -9:
            case 10:
            case -10:
                return "w_rainy_";
            case -11:
            case 11:
                return "w_thunder_";
            case 13:
            case -13:
                return "w_snow_";
            case 50:
            case -50:
                return "w_fog_";
            default:
                return "w_cloudy_";
        }
    }
}
