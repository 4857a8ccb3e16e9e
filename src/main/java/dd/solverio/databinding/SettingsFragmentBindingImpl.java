/*
 * Wires the settings screen's click handling to a SettingFragment. mapBindings fills a 34-slot
 * array, by tag for slots 1 to 13 and by id for slots 14 to 33. The constructor casts each slot
 * into the parent's fields and builds six indexed click listeners that carry this binding as their
 * callback. Two dirty bits drive executeBindings: setFragment raises 0x1 and invalidateAll raises
 * 0x2. Seven views get the fragment's own onClick through a reused FragmentClickListener whenever
 * either bit is set, while six layouts get the fixed indexed listeners only on a full
 * invalidation. onItemClick then dispatches by index to a fragment method and ignores clicks while
 * no fragment is set.
 */
package dd.solverio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import app.solverio.ui.fragment.SettingFragment;

public class SettingsFragmentBindingImpl extends SettingsFragmentBinding implements dd.solverio.listener.IndexedClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot table for views found by id. Slots 14 to 33 follow on from the tagged slots; for
     * example, pref_signout_name in slot 33 becomes prefSignoutName.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(dd.solverio.R.id.main_layout, 14);
        sViewsWithIds.put(dd.solverio.R.id.choice_toggle, 15);
        sViewsWithIds.put(dd.solverio.R.id.choice_phone, 16);
        sViewsWithIds.put(dd.solverio.R.id.choice_watch, 17);
        sViewsWithIds.put(dd.solverio.R.id.setting_device_layout, 18);
        sViewsWithIds.put(dd.solverio.R.id.display_connect_layout, 19);
        sViewsWithIds.put(dd.solverio.R.id.display_connect_device, 20);
        sViewsWithIds.put(dd.solverio.R.id.display_connect_connected, 21);
        sViewsWithIds.put(dd.solverio.R.id.setting_wear_install_layout, 22);
        sViewsWithIds.put(dd.solverio.R.id.push_toggle, 23);
        sViewsWithIds.put(dd.solverio.R.id.push_off, 24);
        sViewsWithIds.put(dd.solverio.R.id.push_on, 25);
        sViewsWithIds.put(dd.solverio.R.id.display_celfah, 26);
        sViewsWithIds.put(dd.solverio.R.id.setting_promotion_layout, 27);
        sViewsWithIds.put(dd.solverio.R.id.promotion_remain, 28);
        sViewsWithIds.put(dd.solverio.R.id.setting_about, 29);
        sViewsWithIds.put(dd.solverio.R.id.setting_notice, 30);
        sViewsWithIds.put(dd.solverio.R.id.setting_signin_layout, 31);
        sViewsWithIds.put(dd.solverio.R.id.setting_signout_layout, 32);
        sViewsWithIds.put(dd.solverio.R.id.pref_signout_name, 33);
    }
    // views
    private final android.widget.ScrollView scrollView;
    // listeners
    private FragmentClickListener mFragmentListener;
    /**
     * Each callback is an IndexedClickListener built with this binding as its ItemClickCallback
     * and a fixed index that matches a case in onItemClick. For example, mCallback3 goes on
     * settingsLayout and its index selects case 3.
     */
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback3;
    // -1 marks every binding as dirty until the first invalidate
    private long mDirtyFlags = -1L;

    public SettingsFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 34 slots: the ScrollView root at 0, tagged views at 1 to 13, and id-registered views at
        // 14 to 33.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private SettingsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[16]
            , (SwitchCompat) bindings[15]
            , (ImageView) bindings[17]
            , (TextView) bindings[26]
            , (TextView) bindings[21]
            , (TextView) bindings[20]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[11]
            , (RelativeLayout) bindings[5]
            , (LinearLayout) bindings[1]
            , (FrameLayout) bindings[2]
            , (RelativeLayout) bindings[7]
            , (LinearLayout) bindings[10]
            , (RelativeLayout) bindings[6]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[13]
            , (TextView) bindings[33]
            , (ImageView) bindings[8]
            , (ImageView) bindings[9]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[28]
            , (ImageView) bindings[24]
            , (ImageView) bindings[25]
            , (SwitchCompat) bindings[23]
            , (MaterialRippleLayout) bindings[29]
            , (MaterialRippleLayout) bindings[18]
            , (MaterialRippleLayout) bindings[30]
            , (MaterialRippleLayout) bindings[27]
            , (MaterialRippleLayout) bindings[31]
            , (MaterialRippleLayout) bindings[32]
            , (MaterialRippleLayout) bindings[22]
            );
        this.scrollView = (android.widget.ScrollView) bindings[0];
        // Slots 0 to 13 were found by their layout tags, so those tags are cleared once the views
        // are captured. Views from the id table are not touched here.
        this.scrollView.setTag(null);
        this.connectLayout.setTag(null);
        this.settingsLayout.setTag(null);
        this.deviceLayout.setTag(null);
        this.contentFrame.setTag(null);
        this.notifyLayout.setTag(null);
        this.promotionLayout.setTag(null);
        this.aboutRow.setTag(null);
        this.noticeRow.setTag(null);
        this.signInLayout.setTag(null);
        this.signOutLayout.setTag(null);
        this.statusIconLeft.setTag(null);
        this.statusIconRight.setTag(null);
        this.helpLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new dd.solverio.listener.IndexedClickListener(this, 2);
        mCallback1 = new dd.solverio.listener.IndexedClickListener(this, 1);
        mCallback6 = new dd.solverio.listener.IndexedClickListener(this, 6);
        mCallback5 = new dd.solverio.listener.IndexedClickListener(this, 5);
        mCallback4 = new dd.solverio.listener.IndexedClickListener(this, 4);
        mCallback3 = new dd.solverio.listener.IndexedClickListener(this, 3);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR replaces both the initial -1 and any pending 0x1. The
                // fragment listener block still reruns, because the 0x3 mask includes 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setFragment(SettingFragment Fragment) {
        // Stores the fragment before raising bit 0x1, so the rebind that follows reads the new
        // value.
        this.fragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property id 1 changed, then schedules the rebind
        // that will apply the new fragment's listeners.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and reset under the lock. A setFragment that arrives during the bind
        // therefore raises a fresh bit and triggers another pass, so the change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SettingFragment fragment = this.fragment;
        dd.solverio.databinding.SettingsFragmentBindingImpl.FragmentClickListener fragmentFragmentOnClickListenerAndroidViewViewOnClickListener = null;

        // Either bit triggers this block. After setFragment alone dirtyFlags is 0x1, and after the
        // constructor it is 0x2; both give a nonzero result with 0x3.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null fragment the local listener stays null, so the seven views below
                // lose their click listener instead of keeping one aimed at an older fragment.
                if (fragment != null) {
                    // read fragment::onClick
                    if (mFragmentListener == null) {
                        mFragmentListener = new dd.solverio.databinding.SettingsFragmentBindingImpl.FragmentClickListener();
                    }
                    // withFragment returns null for a null value and the listener itself
                    // otherwise, so this yields mFragmentListener retargeted at fragment.
                    fragmentFragmentOnClickListenerAndroidViewViewOnClickListener = mFragmentListener.withFragment(fragment);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.connectLayout.setOnClickListener(fragmentFragmentOnClickListenerAndroidViewViewOnClickListener);
            this.deviceLayout.setOnClickListener(fragmentFragmentOnClickListenerAndroidViewViewOnClickListener);
            this.promotionLayout.setOnClickListener(fragmentFragmentOnClickListenerAndroidViewViewOnClickListener);
            this.aboutRow.setOnClickListener(fragmentFragmentOnClickListenerAndroidViewViewOnClickListener);
            this.noticeRow.setOnClickListener(fragmentFragmentOnClickListenerAndroidViewViewOnClickListener);
            this.statusIconLeft.setOnClickListener(fragmentFragmentOnClickListenerAndroidViewViewOnClickListener);
            this.statusIconRight.setOnClickListener(fragmentFragmentOnClickListenerAndroidViewViewOnClickListener);
        }
        // These six listeners never depend on the fragment, so they are reinstalled only on a full
        // invalidation. A setFragment alone (0x1) skips this block.
        if ((dirtyFlags & 0x2L) != 0) {

            // Pairings: contentFrame gets index 1, helpLayout 2, settingsLayout 3, notifyLayout 4,
            // signInLayout 5 and signOutLayout 6.
            this.settingsLayout.setOnClickListener(mCallback3);
            this.contentFrame.setOnClickListener(mCallback1);
            this.notifyLayout.setOnClickListener(mCallback4);
            this.signInLayout.setOnClickListener(mCallback5);
            this.signOutLayout.setOnClickListener(mCallback6);
            this.helpLayout.setOnClickListener(mCallback2);
        }
    }
    // Listeners
    @Override
    public final void onItemClick(int i1, View mView) {
        // Dispatches on the listener's index; for example, 1 calls showDeviceSelectDialog and 6
        // calls showSignOutDialog. Each case rereads the fragment field and does nothing while it
        // is null. An index outside 1 to 6 matches no case and is ignored.
        boolean javaLangObjectNull = false;
        switch(i1) {
            case 1: {
                // fragment != null
                SettingFragment fragment = this.fragment;

                javaLangObjectNull = (fragment) != (null);
                if (javaLangObjectNull) {


                    fragment.showDeviceSelectDialog();
                }
                break;
            }
            case 2: {
                // fragment != null
                SettingFragment fragment = this.fragment;

                javaLangObjectNull = (fragment) != (null);
                if (javaLangObjectNull) {


                    fragment.onLoaded();
                }
                break;
            }
            case 3: {
                // fragment != null
                SettingFragment fragment = this.fragment;

                javaLangObjectNull = (fragment) != (null);
                if (javaLangObjectNull) {


                    fragment.showTemperatureDialog();
                }
                break;
            }
            case 4: {
                // fragment != null
                SettingFragment fragment = this.fragment;

                javaLangObjectNull = (fragment) != (null);
                if (javaLangObjectNull) {


                    fragment.showWearInstallStatus();
                }
                break;
            }
            case 5: {
                // fragment != null
                SettingFragment fragment = this.fragment;

                javaLangObjectNull = (fragment) != (null);
                if (javaLangObjectNull) {


                    fragment.startLogin();
                }
                break;
            }
            case 6: {
                // fragment != null
                SettingFragment fragment = this.fragment;

                javaLangObjectNull = (fragment) != (null);
                if (javaLangObjectNull) {


                    fragment.showSignOutDialog();
                }
                break;
            }
        }
    }
    /**
     * Forwards a click to SettingFragment.onClick. One instance is reused and retargeted by
     * withFragment on every bind.
     */
    public static class FragmentClickListener implements android.view.View.OnClickListener{
        private SettingFragment fragment;

        public FragmentClickListener withFragment(SettingFragment value) {
            this.fragment = value;
            // Returning null for a null value lets executeBindings pass the result straight to
            // setOnClickListener, which clears the listeners.
            return (value == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Relies on withFragment having received a non-null fragment; executeBindings installs
            // this listener only in that case.
            this.fragment.onClick(arg0);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
