/*
 * Exposes the views of a settings screen as public final fields, plus a protected SettingFragment
 * reference for subclasses to read. A subclass finds every view in the inflated layout and passes
 * all of them to the protected constructor, which stores each one once. The views must be passed
 * in the exact parameter order declared here. The fragment is not a constructor argument. It
 * arrives later through setFragment, so any read of it must allow for null until that call.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import app.solverio.ui.fragment.SettingFragment;

abstract public class SettingsFragmentBinding
        extends ViewDataBinding {

    public final ImageView choicePhoneImage;
    public final SwitchCompat choiceToggle;
    public final ImageView choiceWatchImage;
    public final TextView displayCelfah;
    public final TextView displayConnectConnected;
    public final TextView displayConnectDevice;
    public final LinearLayout displayConnectLayout;
    public final LinearLayout mainLayout;
    /**
     * connectLayout, settingsLayout and several other layouts here come from the tagged slots 1 to
     * 13 in the implementation. The remaining fields are located by layout id.
     */
    public final LinearLayout connectLayout;
    public final RelativeLayout settingsLayout;
    public final LinearLayout deviceLayout;
    public final FrameLayout contentFrame;
    public final RelativeLayout notifyLayout;
    public final LinearLayout promotionLayout;
    public final RelativeLayout aboutRow;
    public final LinearLayout noticeRow;
    public final LinearLayout signInLayout;
    public final LinearLayout signOutLayout;
    public final TextView prefSignoutName;
    /**
     * statusIconLeft and statusIconRight share the fragment's onClick listener with several rows,
     * so a handler has to tell them apart by the view it receives.
     */
    public final ImageView statusIconLeft;
    public final ImageView statusIconRight;
    public final LinearLayout helpLayout;
    public final TextView promotionRemain;
    public final ImageView pushOffIcon;
    public final ImageView pushOnIcon;
    public final SwitchCompat pushToggle;
    /**
     * None of the seven MaterialRippleLayout fields gets a listener from the implementation.
     * Clicks are wired on other layout and icon fields instead.
     */
    public final MaterialRippleLayout aboutButton;
    public final MaterialRippleLayout deviceButton;
    public final MaterialRippleLayout noticeButton;
    public final MaterialRippleLayout promotionButton;
    public final MaterialRippleLayout signInButton;
    public final MaterialRippleLayout signOutButton;
    public final MaterialRippleLayout wearInstallButton;
    /**
     * Null until setFragment is called. The implementation reads it both when choosing which click
     * listeners to install and when a click arrives, so every read has to tolerate null.
     */
    protected SettingFragment fragment;

    /**
     * Each parameter is assigned to the field of the same name. Swapping two arguments of the same
     * type, such as two LinearLayouts, would still compile and would wire the wrong view to the
     * field.
     */
    protected SettingsFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageView choicePhoneImage
        , SwitchCompat choiceToggle
        , ImageView choiceWatchImage
        , TextView displayCelfah
        , TextView displayConnectConnected
        , TextView displayConnectDevice
        , LinearLayout displayConnectLayout
        , LinearLayout mainLayout
        , LinearLayout connectLayout
        , RelativeLayout settingsLayout
        , LinearLayout deviceLayout
        , FrameLayout contentFrame
        , RelativeLayout notifyLayout
        , LinearLayout promotionLayout
        , RelativeLayout aboutRow
        , LinearLayout noticeRow
        , LinearLayout signInLayout
        , LinearLayout signOutLayout
        , TextView prefSignoutName
        , ImageView statusIconLeft
        , ImageView statusIconRight
        , LinearLayout helpLayout
        , TextView promotionRemain
        , ImageView pushOffIcon
        , ImageView pushOnIcon
        , SwitchCompat pushToggle
        , MaterialRippleLayout aboutButton
        , MaterialRippleLayout deviceButton
        , MaterialRippleLayout noticeButton
        , MaterialRippleLayout promotionButton
        , MaterialRippleLayout signInButton
        , MaterialRippleLayout signOutButton
        , MaterialRippleLayout wearInstallButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.choicePhoneImage = choicePhoneImage;
        this.choiceToggle = choiceToggle;
        this.choiceWatchImage = choiceWatchImage;
        this.displayCelfah = displayCelfah;
        this.displayConnectConnected = displayConnectConnected;
        this.displayConnectDevice = displayConnectDevice;
        this.displayConnectLayout = displayConnectLayout;
        this.mainLayout = mainLayout;
        this.connectLayout = connectLayout;
        this.settingsLayout = settingsLayout;
        this.deviceLayout = deviceLayout;
        this.contentFrame = contentFrame;
        this.notifyLayout = notifyLayout;
        this.promotionLayout = promotionLayout;
        this.aboutRow = aboutRow;
        this.noticeRow = noticeRow;
        this.signInLayout = signInLayout;
        this.signOutLayout = signOutLayout;
        this.prefSignoutName = prefSignoutName;
        this.statusIconLeft = statusIconLeft;
        this.statusIconRight = statusIconRight;
        this.helpLayout = helpLayout;
        this.promotionRemain = promotionRemain;
        this.pushOffIcon = pushOffIcon;
        this.pushOnIcon = pushOnIcon;
        this.pushToggle = pushToggle;
        this.aboutButton = aboutButton;
        this.deviceButton = deviceButton;
        this.noticeButton = noticeButton;
        this.promotionButton = promotionButton;
        this.signInButton = signInButton;
        this.signOutButton = signOutButton;
        this.wearInstallButton = wearInstallButton;
    }
    /**
     * The only way to supply the fragment: the implementation stores it, marks it changed and
     * schedules a rebind, because setVariable accepts no ids.
     */
    public abstract void setFragment(SettingFragment fragment);
}
