/*
 * Fragment dialog for picking the user's watch model from a filtered list, with a free-text and
 * shape footer for unlisted devices. onCreate builds the list from the OS passed in arguments and
 * preselects the stored device. onActivityCreated wires the list, the footer (added only when no
 * OS or Android Wear is given) and both buttons. List taps and shape radios both go through
 * changeSelctedDevice, which keeps selectedDevice and the visible check boxes in step; a null
 * selectedDevice means the footer choice applies. Confirming saves either the picked device or a
 * generic round or square device to Pref, then reports to the DissmissListener.
 */
package dd.solverio.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.WatchDevice;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DialogDeviceSelect extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key holding the ordinal of a WatchDevice.DeviceOs; an absent key or -1 means no OS
     * filter.
     */
    public static String KEY_OS = "KeySelectedOS";
    ListView listView;
    DeviceAdapter adapter;
    ArrayList<WatchDevice.Device> deviceList = new ArrayList<WatchDevice.Device>();

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Feature requests must come before any content is set on the window, which is why this
        // happens here, before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not cancel, so the dialog ends through its buttons or the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private WatchDevice.DeviceOs selectedOs = null;
    /**
     * Shape used only when no listed device is selected; the footer radios change it.
     */
    private boolean isRound = true;
    /**
     * This initial value is always replaced in onCreate.
     */
    private WatchDevice.Device selectedDevice = WatchDevice.Device.Etc_Round;
    EditText editText;
    View footerView;

    public void setDissmissListener(DissmissListener dissmissListener) {
        this.dissmissListener = dissmissListener;
    }

    DissmissListener dissmissListener;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, and an ordinal past the end of values() would throw
        // when indexed.
        int oridinal = getArguments().getInt(KEY_OS, -1);
        if (oridinal > -1) {
            selectedOs = WatchDevice.DeviceOs.values()[oridinal];
        }
        // Devices with no manufacturer are left out; when an OS is given, only that OS's devices
        // are kept.
        for (WatchDevice.Device device : WatchDevice.Device.values()) {
            if (selectedOs != null) {
                if (device.getDeviceOs() == selectedOs && device.getManufacturer() != null) {
                    deviceList.add(device);
                }
            } else {
                if (device.getManufacturer() != null) {
                    deviceList.add(device);
                }
            }
        }
        selectedDevice = Pref.getWearDevice();
        if (selectedDevice == null || !deviceList.contains(selectedDevice)) {
            // Falls back to the first listed device when nothing stored fits the filter; an empty
            // list makes get(0) throw here.
            selectedDevice = deviceList.get(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_device_select, null);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.welcome_device_list);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);

        // The footer is created only in this branch, so editText and footerView stay null for
        // other OSes, which isValid and changeSelctedDevice check before use.
        if (selectedOs == null || selectedOs == WatchDevice.DeviceOs.AndroidWear) {
            footerView = View.inflate(getActivity(), R.layout.dialog_device_select_footer, null);
            listView.addFooterView(footerView);
            editText = (EditText) footerView.findViewById(R.id.welcome_device_editbox);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View v, boolean hasFocus) {
                    // Focusing the text box picks the round shape if no shape is chosen yet. It
                    // does so by clicking the radio, so that radio's listener also clears the list
                    // selection.
                    if (hasFocus) {
                        RadioButton round = (RadioButton) footerView.findViewById(R.id.welcom_device_shape_radio_round);
                        RadioButton squre = (RadioButton) footerView.findViewById(R.id.welcom_device_shape_radio_square);
                        if (!round.isChecked() && !squre.isChecked()) {
                            round.performClick();
                        }
                    }
                }
            });
            RadioButton roundButton = (RadioButton) footerView.findViewById(R.id.welcom_device_shape_radio_round);
            RadioButton squareButton = (RadioButton) footerView.findViewById(R.id.welcom_device_shape_radio_square);

            roundButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    isRound = true;
                    // -1 matches no list row, so every visible check box is cleared and
                    // selectedDevice ends null, making the footer shape the value that gets saved.
                    changeSelctedDevice(-1);
                }
            });
            squareButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    isRound = false;
                    changeSelctedDevice(-1);
                }
            });
        }
        getView().findViewById(R.id.btn_positive).setOnClickListener(this);
        getView().findViewById(R.id.btn_negative).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.btn_positive) {
            if (isValid()) {
                // A null device here means the footer path passed isValid, so a generic device of
                // the chosen shape is stored.
                if (selectedDevice == null) {
                    Pref.setWearDevice(isRound ? WatchDevice.Device.Etc_Round : WatchDevice.Device.Etc_Square);
                } else {
                    Pref.setWearDevice(selectedDevice);
                }
                // dissmissListener must have been set beforehand, as it is called without a null
                // check.
                dissmissListener.onDissmiss(true);
                // dismissAllowingStateLoss avoids the exception a plain dismiss raises once the
                // activity's state has been saved.
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(getActivity(), "Please select your device", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_negative) {
            dissmissListener.onDissmiss(false);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Valid when a listed device is selected, or when the footer exists and its text is non-empty.
     */
    private boolean isValid() {
        if (selectedDevice == null) {
            // The free-text footer only exists for Android Wear or when no OS is chosen
            if (editText != null && StringUtils.isNotEmpty(editText.getText())) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public interface DissmissListener {
        void onDissmiss(boolean isSelected);
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override public int getCount() {
            return deviceList.size();
        }

        @Override public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView when given. The device set as the row's tag is what
         * changeSelctedDevice compares rows against.
         */
        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = View.inflate(getActivity(), R.layout.item_device_select, null);
            }
            WatchDevice.Device device = (WatchDevice.Device) getItem(position);
            v.setTag(device);
            ((ImageView) v.findViewById(R.id.item_device_preview)).setImageResource(device.getPreviewResId());
            ((TextView) v.findViewById(R.id.item_device_devicename)).setText(device.getDeviceName());
            ((TextView) v.findViewById(R.id.item_device_manufacturer)).setText(device.getManufacturer());
            ((CheckBox) v.findViewById(R.id.item_device_check)).setChecked(device == selectedDevice);
            // Each bind sets a fresh listener, so a recycled row reports its current position
            // rather than the one it was first created for.
            v.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    changeSelctedDevice(position);
                }
            });
            return v;
        }
    }

    /**
     * Walks only the visible children; off-screen rows take their checked state from getView when
     * next bound. Example: tapping the already checked row unchecks it and leaves selectedDevice
     * null. Tapping another row checks it, unchecks the rest and clears the shape radios.
     */
    private void changeSelctedDevice(int position) {
        // Reset first, so any path that does not end up checking a row leaves no selection.
        selectedDevice = null;
        WatchDevice.Device selection = position < 0 ? null : (WatchDevice.Device) adapter.getItem(position);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View v = listView.getChildAt(i);
            CheckBox cb = (CheckBox) v.findViewById(R.id.item_device_check);
            // The footer row has no check box and is skipped.
            if (cb != null) {
                // Identity comparison works because each device is a single enum constant.
                if (v.getTag() == selection) {
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        selectedDevice = null;
                    } else {
                        cb.setChecked(true);
                        selectedDevice = selection;
                        if (footerView != null) {
                            ((RadioGroup) footerView.findViewById(R.id.welcom_device_shape_radio)).clearCheck();
                        }
                    }
                } else {
                    cb.setChecked(false);
                }
            }
        }
    }
}
