/*
 * Runs a settings screen through data binding. It shows and changes watch or mobile mode, push
 * notifications, the temperature unit, sign-in state and promotion expiry, and it opens the
 * notice, about, feedback, link and device screens. onViewCreated first shows the values stored in
 * WatchSettings, then ApiStore callbacks overwrite them when the server answers, so a slow reply
 * can change the toggles later. Event-bus handlers refresh the connection, login and promotion
 * views, and the login and promotion handlers are also called directly with null at start. The
 * fields watchUser and pushEnabled mirror the toggles so a click can send their opposite.
 */
package app.solverio.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.WatchDevice;
import dd.solverio.SolveRioApp;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.billing.BillingFactory;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.ConfigManager;
import dd.solverio.common.util.WmLogger;
import dd.solverio.databinding.SettingsFragmentBinding;
import dd.solverio.event.DataStoreEvent;
import dd.solverio.event.WearEvent;
import dd.solverio.login.LoginEvent;
import dd.solverio.login.LoginManager;
import dd.solverio.service.SamsungPermissionHelper;
import dd.solverio.store.ApiStore;
import dd.solverio.ui.PromotionManager;
import dd.solverio.ui.activity.LoginActivity;
import dd.solverio.ui.activity.NoticeActivity;
import dd.solverio.ui.dialog.DeviceSelectDialog;
import dd.solverio.ui.dialog.RedeemCodeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for the preference rows, dispatching on view id in onClick; the
 * public show and start methods are reached through the layout, which gets this fragment from
 * setFragment.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set in onCreateView and unbound in onDestroy; every view access below goes through it, so no
     * method may run before onCreateView.
     */
    private SettingsFragmentBinding binding;
    /**
     * Mirrors the stored type choice, where setTypeChoice receives 1 for watch and 2 for mobile;
     * the choice row click flips it through setWatchMode.
     */
    private boolean watchUser;
    /**
     * Last confirmed push state; a click asks the server for its negation, and this field only
     * changes once the server confirms.
     */
    private boolean pushEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
        // Hands this fragment to the layout so its binding expressions can reach the fragment's
        // public methods.
        binding.setFragment(this);
        // Hides the install button for a Tizen device only when watch mode is stored and a device
        // exists; applyWatchState in onViewCreated sets this button's visibility again afterwards.
        if (WatchSettings.isTypeChoice() && WatchSettings.hasWearDevice() )
            binding.wearInstallButton.setVisibility(WatchSettings.getWearDevice().isTizen() ? View.GONE : View.VISIBLE );
        // The blog icon follows the same country test that onClick uses to pick the blog link, so
        // icon and link stay consistent.
        binding.statusIconLeft.setImageResource(isKorean() ? R.drawable.icon_naverblog : R.drawable.icon_blogspot);
        return binding.getRoot();
    }

    private boolean isKorean() {
        // Tests the locale's country code, not its language, so a Korean-language device set to
        // another region returns false.
        return "KR".equals(Locale.getDefault().getCountry());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the unit label from the stored setting; showTemperatureDialog updates it again
        // after the user changes the unit.
        updateTemperatureUnit();
        // The local choice is shown at once so the toggle is correct before the server replies.
        watchUser = WatchSettings.isTypeChoice();
        binding.choiceToggle.setChecked(watchUser);
        applyWatchState(watchUser);
        // choice from server
        ApiStore.getInstance().getUserChoiceInfo(new ApiStore.ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                // The same result can arrive long after the view was built, so applyResult keeps
                // the stored setting and the views apart.
                applyResult(value);
            }
            @Override
            public void onFailed(Throwable e) {
            }
          public void applyResult(Boolean res) {
              // Only a non-null true result is applied; false or null from the server leaves the
              // locally stored choice as it is.
              if (res != null && res) {
                  watchUser = res;
                  // Persisted even when the fragment is detached; only the view updates wait on
                  // isAdded.
                  WatchSettings.setTypeChoice(watchUser ? 1 : 2);
                  if (isAdded()) {
                      binding.choiceToggle.setChecked(watchUser);
                      applyWatchState(watchUser);
                      // Device details are refreshed only when a device is stored; otherwise the
                      // labels stay as applyWatchState left them.
                      if(watchUser && WatchSettings.hasWearDevice()) updateDeviceInfo();
                      else if(!watchUser) {
                          SolveRioApp2.disconnectWear(getActivity());
                          WatchSettings.setWearDevice((WatchDevice.Device) null);
                      }
                  }
              }
          }
        });
        // Calling the subscribers with null sets the sign-in and promotion views the same way a
        // bus event would.
        onSignChanged(null);
        onPromotionChanged(null);
        // The stored push state is shown first and may be replaced by the server value below.
        pushEnabled = WatchSettings.isPushEnabled();
        binding.pushToggle.setChecked(pushEnabled);
        //from api server
        ApiStore.getInstance().getPushEnabled(new ApiStore.ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                applyResult(value);
            }
            @Override
            public void onFailed(Throwable e) {
            }
          public void applyResult(Boolean res) {
            // Unlike the choice callback, both true and false are applied here; only null is
            // ignored.
            if(res != null) {
                pushEnabled = res;
                WatchSettings.setPushEnabled(pushEnabled);
                // The preference is saved regardless, but the toggle is touched only while the
                // fragment is attached.
                if (isAdded()) binding.pushToggle.setChecked(pushEnabled);
              }
          }
        });
    }

    @Subscribe
    public void onCheckedInstall(WearEvent.NeedRemoteInstall message) {
        // A where-install value of 0 records a tracking event; any other value shows the Bluetooth
        // toast instead.
        if(message.getWhereInstall() == 0) SolveRioApp2.trackEvent(getActivity(), "wear_install");
        else Toast.makeText(getActivity(), getResources().getString(R.string.dialog_bluetooth_content), Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onConnectService(WearEvent.ConnectedEvent message) {
        // Text and colour are both picked from isConnect, so the label shows the link colour when
        // connected and the point colour otherwise.
        final String connectedText = getString(message.isConnect() ? R.string.setting_watch_connect : R.string.setting_watch_no_connect);
        final int colorPoint = message.isConnect() ? R.color.linkColor : R.color.colorPoint;
        // updateDeviceInfo hides this label, and it becomes visible again only when the next
        // connection event arrives.
        binding.displayConnectConnected.setVisibility(View.VISIBLE);
        binding.displayConnectConnected.setText(connectedText);
        binding.displayConnectConnected.setTextColor(ContextCompat.getColor(getActivity(), colorPoint));
        // The install button is hidden for a Tizen device and shown for any other stored device;
        // with no device it is left alone.
        if(WatchSettings.hasWearDevice())
            binding.wearInstallButton.setVisibility(WatchSettings.getWearDevice().isTizen() ? View.GONE : View.VISIBLE);
    }

    @Subscribe
    public void onSignChanged(LoginEvent.OnSignChange message) {
        // A signed-in user sees the sign-out row with their name; otherwise only the sign-in row
        // shows.
        if(LoginManager.getInstance().isLoggedIn()) {
            binding.signInButton.setVisibility(View.GONE);
            binding.signOutButton.setVisibility(View.VISIBLE);
            binding.prefSignoutName.setText(LoginManager.getInstance().getUserName());
        } else {
            binding.signInButton.setVisibility(View.VISIBLE);
            binding.signOutButton.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onPromotionChanged(DataStoreEvent.ResponsePromotion message) {
        final String registeredPromotionCode = PromotionManager.getRegisteredPromotionCode();
        // The server check runs only when a code is registered and the user is signed in;
        // otherwise the remaining-days label is hidden.
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(registeredPromotionCode) && LoginManager.getInstance().isLoggedIn()) {
            PromotionManager.checkPromotion(registeredPromotionCode, new PromotionManager.PromotionCallback() {
                @Override
                public void done(PromotionManager.ResultStatus status, String message, Date endDate) {
                    // The status and message are ignored; only endDate matters, and a null end
                    // date hides the label.
                    showPromotion(endDate);
                }
                @Override
                public void failed(Exception e) {
                    // On failure the error is logged and the end date stored earlier is shown
                    // instead, which hides the label when none was saved.
                    WmLogger.e(WmLogger.TAG.API, e);
                    // 저장된 프로모션 만료일(endDate) 표시
                    showPromotion(PromotionManager.getPromotionEndDate());
                }
            });
        } else {
            showPromotion((Date) null);
        }
    }

    private void showPromotion(Date endDate) {
        // Callbacks can arrive after the activity has gone, so the views are left untouched in
        // that case.
        if(SolveRioApp2.isActivityInvalid(getActivity())) return;
        if(endDate == null) {
            binding.promotionRemain.setVisibility(View.GONE);
            return;
        }

        binding.promotionRemain.setVisibility(View.VISIBLE);
        String textSuffix;

        // Milliseconds left until the end date; this is negative once the date has passed.
        long date = endDate.getTime() - System.currentTimeMillis();
        // toDays truncates toward zero: 36 hours left gives 1, which takes the second suffix,
        // while 3.5 days gives 3 with the first suffix; 12 hours past the end also gives 0.
        long remain = TimeUnit.MILLISECONDS.toDays(date);
        if(remain > 1) {
            textSuffix = getActivity().getString(R.string.promotion_remain_text1);
        } else {
            textSuffix = getActivity().getString(R.string.promotion_remain_text2);
        }
        // The day count is joined directly to the chosen suffix string, for example 3 followed by
        // the first suffix.
        binding.promotionRemain.setText(remain + textSuffix);
    }

    private void updateTemperatureUnit() {
        // isWeatherSystem true stands for Celsius and false for Fahrenheit, the same mapping the
        // temperature dialog writes.
        binding.displayCelfah.setText(getString(WatchSettings.isWeatherSystem() ?
                R.string.weather_unit_cel : R.string.weather_unit_fah));

    }

    private void updateDeviceInfo() {
        // Shared guard so a late callback or event does not touch a view whose activity has gone.
        if(SolveRioApp2.isActivityInvalid(getActivity())) return;
        if(WatchSettings.hasWearDevice()) {
            binding.displayConnectDevice.setText(WatchSettings.getWearDevice().getDeviceName());
            // The connection label is hidden while the device name changes and reappears when a
            // ConnectedEvent arrives.
            binding.displayConnectConnected.setVisibility(View.GONE);
        }
        // Runs even when no device is stored, asking the app to refresh the wear connection.
        SolveRioApp2.refreshWearConnection(getActivity());
    }

    private void setPush(final boolean pushState) {
        if(SolveRioApp2.isActivityInvalid(getActivity())) return;
        // Nothing local changes when the request is sent; the stored value, field and toggle
        // change only in the success path.
        ApiStore.getInstance().setPushEnabled(pushState, new ApiStore.ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                applyResult(value);
            }
            @Override
            public void onFailed(Throwable e) {
                // The failure toast needs an attached fragment, but the error is logged in every
                // case.
                if (isAdded()) android.widget.Toast.makeText(getActivity(),
                  getActivity().getString(R.string.push_register_fail), android.widget.Toast.LENGTH_LONG).show();
                WmLogger.e(WmLogger.TAG.API, e);
            }
          public void applyResult(Boolean res) {
            // A null or false reply means the server did not accept the change, so stored and
            // shown state stay as they were.
            if(res == null || !res) return;
            // Saved before the isAdded check so the preference follows the server even if the
            // screen has closed.
            WatchSettings.setPushEnabled(pushState);
            if(!isAdded()) return;
              pushEnabled = pushState;
              binding.pushToggle.setChecked(pushEnabled);
              // Today's date as month/day/year is passed into the message's format placeholder.
              String curDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
              String pushMessage = pushState ? String.format(getActivity().getString(R.string.push_message_enable), curDate) :
                String.format(getActivity().getString(R.string.push_message_not_enable), curDate);
              Toast.makeText(getActivity(), pushMessage, Toast.LENGTH_LONG).show();
          }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is reset on each start so it is correct again when returning from the about
        // screen.
        getActivity().setTitle(R.string.menu_settings);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding errors are swallowed and printed only in debug builds.
        try {if(binding!=null)binding.unbind();
        } catch (Exception e) { if (SolveRioApp2.isDebug) e.printStackTrace(); }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to LoginManager so that the login flow started by startLogin with request
        // code 0 can finish.
        super.onActivityResult(requestCode, resultCode, data);
        // 사용자로그인을 위한 RequestType
        LoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both radio images are reset before the current unit is marked, so exactly one shows the red
     * dot.
     */
    private void updateTempIcons(LinearLayout dialogView) {
        ((ImageView) dialogView.findViewById(R.id.check_celcius)).setImageResource(R.drawable.round_gray);
        ((ImageView) dialogView.findViewById(R.id.check_farenheit)).setImageResource(R.drawable.round_gray);
        if (WatchSettings.isWeatherSystem()) ((ImageView) dialogView.findViewById(R.id.check_celcius)).setImageResource(R.drawable.round_gray_dot_red);
        else ((ImageView) dialogView.findViewById(R.id.check_farenheit)).setImageResource(R.drawable.round_gray_dot_red);
    }

    @Override
    public void onClick(View view) {
        // Any exception thrown by a row's action is swallowed here and printed only in debug
        // builds.
        try {
            switch (view.getId()) {
              case R.id.pref_notice:
                  Intent intent = new Intent(getContext(), NoticeActivity.class);
                  getContext().startActivity(intent);
                  break;
              case R.id.pref_push:
                  // Sends the opposite of the last confirmed state; the toggle changes only after
                  // setPush gets a true reply.
                  setPush(!pushEnabled);
                  break;
              case R.id.pref_choice:
                  setWatchMode(!watchUser);
                  break;
              case R.id.pref_sns_instagram:
                  // The link comes from remote config; an empty value makes openUrl do nothing.
                  final String snsInstagramUrl = ConfigManager.getInstance().getString("snsInstagramUrl");
                  openUrl(snsInstagramUrl);
                  break;
              case R.id.pref_sns_blog:
                  openUrl(isKorean() ? "http://blog.dialhub.example/kr" : "http://blog.dialhub.example");
                  break;
              case R.id.pref_promotion:
                  // With a code already registered the promotion row does nothing, and return
                  // leaves onClick at once.
                  if(org.apache.commons.lang3.StringUtils.isNotEmpty(PromotionManager.getRegisteredPromotionCode())) return;
                  if(LoginManager.getInstance().isLoggedIn()) {
                      // Signed-in users get the redeem dialog; others get the login dialog with
                      // LoginForWhy set to 1.
                      new RedeemCodeDialog().show3(getActivity());
                  } else {
                      DialogFragment newFragment = new LoginDialogFragment();
                      Bundle args = new Bundle();
                      args.putInt("LoginForWhy", 1);
                      newFragment.setArguments(args);
                      FragmentTransaction transaction = getFragmentManager().beginTransaction();
                      transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                      newFragment.show(transaction, "LoginPopup");
                  }
                  break;
              case R.id.pref_about:
                  SettingsAboutFragment frag = new SettingsAboutFragment();
                  FragmentTransaction transaction = getFragmentManager().beginTransaction();
                  // Enter and exit fades are set, and the zero pop animations mean going back has
                  // no animation.
                  transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out, 0,0);
                  // Replace whatever is in the container view with this fragment, and add the transaction to the back stack
                  transaction.replace(R.id.container, frag);
                  // Adding to the back stack lets Back return to settings; commitAllowingStateLoss
                  // avoids an exception if state was already saved.
                  transaction.addToBackStack("about");
                  // Commit the transaction
                  transaction.commitAllowingStateLoss();
                  break;
              default:
                  break;
            }
        } catch (Exception e) { if (SolveRioApp2.isDebug) e.printStackTrace(); }
    }

    /**
     * Saves the choice, clears the device for mobile mode, updates the views, then tells the
     * server without waiting for a reply.
     */
    private synchronized void setWatchMode(final boolean watchMode) {
             WatchSettings.setTypeChoice(watchMode ? 1 : 2);
             if (!watchMode) {
                 // The device is cleared before applyWatchState so that it sees null and blanks
                 // the device labels.
                 SolveRioApp2.disconnectWear(getActivity());
                 WatchSettings.setWearDevice((WatchDevice.Device) null);
             }
             applyWatchState(watchMode);
             // The field is updated only after the views, so the next click sends the opposite of
             // this mode.
             watchUser = watchMode;
             // choice to server
             ApiStore.getInstance().sendUserChoiceInfo(watchMode);
    }

    private void applyWatchState(boolean watchMode) {
         // The toggle, device button and install button all follow the mode.
         binding.choiceToggle.setChecked(watchMode);
         binding.deviceButton.setVisibility(watchMode ? View.VISIBLE : View.GONE);
         binding.wearInstallButton.setVisibility(watchMode ? View.VISIBLE : View.GONE);
         // Mobile with no device clears both labels, and watch mode with a device refreshes them;
         // the other two combinations leave the labels unchanged.
         if((!watchMode && WatchSettings.getWearDevice() == null)) {
             binding.displayConnectConnected.setText(null);
             binding.displayConnectDevice.setText(null);
         } else if (watchMode && WatchSettings.getWearDevice() != null)
           updateDeviceInfo();
    }


    /**
     * Asks whether to attach logs: No sends the mail without the log file, Yes attaches it, and
     * Cancel only closes the dialog.
     */
    public void onLoaded() {
        if(SolveRioApp2.isActivityInvalid(getActivity())) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(
          new ContextThemeWrapper(getActivity(), SolveRioApp2.getAlertTheme()));
        builder
            .setTitle(getActivity().getString(R.string.dialog_send_log_title))
            .setMessage(getActivity().getString(R.string.dialog_send_log_desc))
            .setNegativeButton(getActivity().getString(R.string.dialog_negative_no),
              new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      sendFeedbackEmail(false);
                      dialog.dismiss();
                  }
              })
            .setPositiveButton(getActivity().getString(R.string.dialog_positive_yes),
              new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      sendFeedbackEmail(true);
                      dialog.dismiss();
                  }
              })
            .setNeutralButton(getString(R.string.dialog_negative_cancel),
              new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                  }
              })
            .create().show();
    }

    private void sendFeedbackEmail(boolean attachFile) {
        StringBuffer sb = new StringBuffer();
        // Leading blank lines leave room for the user's text above the diagnostics block.
        sb.append("\n\n");
        sb.append("\n===== Device Info =====");
        // Records the stored device name, or the Not Selected text when none is chosen.
        if (WatchSettings.hasWearDevice())
            sb.append("\n").append("device_info=").append(WatchSettings.getWearDevice().getDeviceName());
        else
            sb.append("\n").append("device_info=").append("Not Selected");
        sb.append("\n").append("isWatchType=").append( WatchSettings.isTypeChoice() ? "Watch User" : "Mobile User");
        sb.append("\n").append("app_version=").append(SolveRioApp2.getAppVersion());
        sb.append("\n").append("os_version=").append(Build.VERSION.SDK_INT);
        sb.append("\n").append("device=").append(SolveRioApp2.getDeviceModel());
        sb.append("\n").append("language=").append(Locale.getDefault().getLanguage());
        sb.append("\n").append("startDate=").append(WatchSettings.getStartTime());
        sb.append("\n").append("flavor=").append("google");
        sb.append("\n").append("deviceId=").append(SolveRioApp2.getDeviceId());

        // The closing separator is chosen by, in order, the saved isSubscribed flag and then a
        // registered promotion; otherwise, or with no device id, the spaced form is used.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(SolveRioApp2.getDeviceId())) {
            if(SolveRioApp2.getPreferences().getBoolean("isSubscribed", false))
                sb.append("\n").append("==============");
            else if (PromotionManager.hasRegisteredPromotion())
                sb.append("\n").append("=================");
            else
                sb.append("\n").append("== == == == == ==");
        } else
            sb.append("\n").append("== == == == == ==");
                sb.append("\n");


        Intent email = new Intent(Intent.ACTION_SEND);
        // Sets the MIME type used with ACTION_SEND for this email intent.
        email.setType("vnd.android.cursor.dir/email");

        String to = "support@dialhub.example";
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});

        if (attachFile) {
            // The log file is shared through FileProvider, whose authority must match a provider
            // declared in the manifest or getUriForFile throws.
            Uri path = FileProvider.getUriForFile(getActivity(), "dd.solverio", WmLogger.makeLogsFile());
            email.putExtra(Intent.EXTRA_STREAM, path);
        }

        email.putExtra(Intent.EXTRA_SUBJECT, "[Dialhub] FeedBack");
        email.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // The chooser lets the user pick which app sends the mail.
        startActivity(Intent.createChooser(email, "Send Email"));
    }

    public void showWearInstallStatus() {
        // The preference defaults to 1 when it has never been written.
        final int NEED_WEAR_APP = SolveRioApp2.getPreferences().getInt("NEED_WEAR_APP", 1);

        // Branches run in order. With no device the user is asked to choose one. A non-Tizen
        // device with value 2 records a tracking event. Values 0 or 1 show the Bluetooth toast.
        // Anything else, such as a Tizen device with 2, shows the success toast.
        if(!WatchSettings.hasWearDevice()) {
            Toast toast = Toast.makeText(getActivity() ,getResources().getString(R.string.dialog_select_title), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        } else if (!WatchSettings.getWearDevice().isTizen() && NEED_WEAR_APP == 2) {
            SolveRioApp2.trackEvent(getContext(), "check_installed_on_wear");
        } else if(NEED_WEAR_APP == 0 || NEED_WEAR_APP == 1)
        {
            Toast toast = Toast.makeText(getActivity() ,getResources().getString(R.string.dialog_bluetooth_content), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getActivity() ,getResources().getString(R.string.setting_wear_install_success), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }
    }

    private void openUrl(String url) {
        // Null or empty links are ignored so no empty intent is launched.
        if(org.apache.commons.lang3.StringUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Opens in a new task; when no app handles the link, a toast says so instead of crashing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) { android.widget.Toast.makeText(getActivity(), R.string.not_found_application , android.widget.Toast.LENGTH_LONG).show(); }
    }

    public void showTemperatureDialog() {
        if(SolveRioApp2.isActivityInvalid(getActivity())) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(
          new ContextThemeWrapper(getActivity(), SolveRioApp2.getAlertTheme()));
        // Inflated with no parent because AlertDialog supplies the container.
        final LinearLayout dialogView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_weather_celfah, null);
        updateTempIcons(dialogView);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // On ACTION_DOWN the unit is saved at once and ChangeShape is posted, chosen by the id of
        // the touched row's first child; returning false lets the click still fire.
        final View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN && view instanceof ViewGroup ) {

                    ViewGroup group = (ViewGroup) view;
                    switch (group.getChildAt(0).getId()){
                        case R.id.weather_celcius :
                            WatchSettings.setWeatherSystem(true);
                            updateTempIcons(dialogView);
                            SolveRioApp2.getEventBus().post( new WearEvent.ChangeShape());
                            break;
                        case R.id.weather_farenheit :
                            WatchSettings.setWeatherSystem(false);
                            updateTempIcons(dialogView);
                            SolveRioApp2.getEventBus().post(new WearEvent.ChangeShape());
                            break;
                    }
                }
                return false;
            }
        };
        // Runs after the touch has saved the unit: it refreshes the settings label, closes the
        // dialog and syncs the change.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTemperatureUnit();
                dialog.dismiss();
                SolveRioApp2.syncWeatherChange(getActivity());
            }
        };
        // Each direct child row gets both listeners, so the rows need no ids of their own.
        for(int i = 0; i < dialogView.getChildCount(); i++) {
            dialogView.getChildAt(i).setOnClickListener(clickListener);
            dialogView.getChildAt(i).setOnTouchListener(touchListener);
        }
        dialog.show();
    }

    public void showDeviceSelectDialog() {
        final DeviceSelectDialog deviceSelectDialog = new DeviceSelectDialog();
        Bundle bundle = new Bundle();
        // The dialog starts with 0 when the wear app is present and -1 otherwise.
        bundle.putInt(DeviceSelectDialog.selectedOsKey, SolveRioApp2.hasWearApp() ? 0 : -1);
        deviceSelectDialog.setArguments(bundle);
        deviceSelectDialog.setListener(new DeviceSelectDialog.DeviceSelectListener() {
            @Override
            public void onDeviceSelected(boolean isTizen) {
                // Acts only when the selection left a stored device: it requests the Tizen
                // permission, then refreshes the device info.
                if(WatchSettings.hasWearDevice()) {
                    SamsungPermissionHelper.getInstance().requestTizenPermission(getActivity());
                    updateDeviceInfo();
                }
            }
        });
        deviceSelectDialog.show(getFragmentManager(), "SelectDevice");
    }

    public void showSignOutDialog()  {
        if(SolveRioApp2.isActivityInvalid(getActivity())) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(
          new ContextThemeWrapper(getActivity(), SolveRioApp2.getAlertTheme()));
        builder
          .setTitle(getActivity().getString(R.string.setting_sign_out))
          .setMessage(getActivity().getString(R.string.sign_out_message))
          .setPositiveButton(getActivity().getString(R.string.dialog_positive_ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logout, promotion reset, purchase clearing and the logout event run in that
                    // order on a worker thread, and the dialog closes without waiting for them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LoginManager.getInstance().logout();
                            PromotionManager.saveRegisteredPromotion(null, null);
                            BillingFactory.getStore().clearPurchases( ((SolveRioApp)AppContextHolder.getApplication()).getPrimaryTracker());
                            SolveRioApp2.getEventBus().post(new DataStoreEvent.RequestLogOut());
                        }
                    }).start();
                    dialog.dismiss();
                }
            })
          .setNegativeButton(getActivity().getString(R.string.dialog_negative_cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
          .create().show();
    }

    public void startLogin() {
       if(SolveRioApp2.isActivityInvalid(getActivity())) return;
       // Request code 0 comes back through onActivityResult to LoginManager.
       startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
    }
}
