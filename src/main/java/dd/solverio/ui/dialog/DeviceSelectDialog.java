/*
 * Dialog fragment that lets the user pick a watch model from a list, optionally filtered to one
 * watch OS, and saves the choice through WatchSettings. With no filter, or for Android Wear, a
 * footer also offers a text box and round/square radio buttons for an unlisted device. Choosing a
 * shape clears the list selection, and choosing a list row clears the shape. OK stores either the
 * checked device or a generic round or square device and reports true to the listener, while
 * Cancel reports false. The fragment needs an arguments bundle.
 */
package dd.solverio.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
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

import dd.solverio.R;
import dd.solverio.WatchDevice;
import dd.solverio.WatchSettings;

import java.util.ArrayList;

public class DeviceSelectDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key for the ordinal of a WatchDevice.DeviceOs; a missing key or -1 leaves the list
     * unfiltered.
     */
    public static String selectedOsKey = "KeySelectedOS";
    /**
     * Devices shown in the list, filled once in onCreate; the adapter reads it by position.
     */
    ArrayList<WatchDevice.Device> devices = new ArrayList<>();
    private WatchDevice.DeviceOs selectedOs = null;
    ListView deviceList;
    DeviceAdapter adapter;
    View footerView;
    EditText editBox;
    /**
     * Shape for an unlisted device; used only when selectedDevice is null when OK is pressed.
     */
    private boolean roundShape = true;
    /**
     * Null means no list row is chosen; onCreate replaces this default with the saved device or
     * the first listed one.
     */
    private WatchDevice.Device selectedDevice = WatchDevice.Device.Etc_Round;
    DeviceSelectListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before content is attached; the DialogFragment
        // attaches the view from onCreateView later.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside touches don't close it, so the dialog ends only through its own buttons, which
        // report to the listener.
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    public interface DeviceSelectListener {
        void onDeviceSelected(boolean ok);
    }

    public void setListener(DeviceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must return a bundle; the stored int is used as an ordinal, e.g. 0 selects
        // the first DeviceOs constant.
        int index = getArguments().getInt(selectedOsKey, -1);
        if (index > -1) {
            selectedOs = WatchDevice.DeviceOs.values()[index];
        }
        // Devices with no manufacturer are always left out; with a filter, only devices of that OS
        // stay.
        for (WatchDevice.Device dev : WatchDevice.Device.values()) {
            if (selectedOs != null) {
                if (dev.getDeviceOs() == selectedOs && dev.getManufacturer() != null) {
                    devices.add(dev);
                }
            }
            else {
                if (dev.getManufacturer() != null) {
                    devices.add(dev);
                }
            }
        }

        // Starts from the saved device when it is in the filtered list, otherwise the first entry,
        // which needs at least one device to pass the filter.
        selectedDevice = WatchSettings.getWearDevice();
        if (selectedDevice == null || !devices.contains(selectedDevice)) {
            selectedDevice = devices.get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_device_select, null);
        deviceList = (ListView) v.findViewById(R.id.welcome_device_list);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new DeviceAdapter();

        deviceList.setAdapter(adapter);

        // Only unfiltered or Android Wear lists get the custom-device footer; other lists leave
        // footerView and editBox null.
        if (selectedOs == null || selectedOs == WatchDevice.DeviceOs.AndroidWear) {
            footerView = View.inflate(getActivity(), R.layout.dialog_device_select_footer, null);
            deviceList.addFooterView(footerView);
            editBox = (EditText) footerView.findViewById(R.id.welcome_device_editbox);

            // Focusing the text box picks round when no shape is chosen; performClick runs the
            // round listener, which also clears the list selection.
            editBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        RadioButton round = (RadioButton) footerView.findViewById(R.id.welcom_device_shape_radio_round);
                        RadioButton square = (RadioButton) footerView.findViewById(R.id.welcom_device_shape_radio_square);

                        if (!round.isChecked() && !square.isChecked()) {
                            round.performClick();
                        }
                    }
                }
            });

            RadioButton round = (RadioButton) footerView.findViewById(R.id.welcom_device_shape_radio_round);
            RadioButton square = (RadioButton) footerView.findViewById(R.id.welcom_device_shape_radio_square);
            round.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roundShape = true;
                    // A negative position clears the list selection, so the custom shape is what
                    // OK will save.
                    selectDevice(-1);
                }
            });

            square.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roundShape = false;
                    selectDevice(-1);
                }
            });
        }
        // These buttons belong to this fragment's own layout, not to built-in dialog buttons.
        getView().findViewById(R.id.btn_positive).setOnClickListener(this);
        getView().findViewById(R.id.btn_negative).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_positive) {
            // Valid when a list device is selected, or when the text box exists and is not
            // empty.
            if (isSelectionValid()) {
                // Null here means the custom footer was used; the typed text is not stored, only
                // Etc_Round or Etc_Square according to the shape.
                if (selectedDevice == null) {
                    WatchSettings.setWearDevice(roundShape ? WatchDevice.Device.Etc_Round : WatchDevice.Device.Etc_Square);
                }
                else {
                    WatchSettings.setWearDevice(selectedDevice);
                }

                if (listener != null) {
                    listener.onDeviceSelected(true);
                }
                // State loss is allowed so that dismissing after the host has saved its state does
                // not throw.
                dismissAllowingStateLoss();
            }
            else {
                Toast.makeText(getActivity(), "Please select your device", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btn_negative) {
            if (listener != null) {
                listener.onDeviceSelected(false);
            }
            dismissAllowingStateLoss();
        }
    }

    private boolean isSelectionValid() {
        // editBox is null when there is no footer, so a filtered list passes only when a list
        // device is chosen.
        return (selectedDevice != null) || (editBox != null && org.apache.commons.lang3.StringUtils.isNotEmpty(editBox.getText()));
    }

    // Toggles the tapped device; a negative position clears the list selection
    private void selectDevice(int position) {
        // The field is cleared first and the local variable shadows it; the loop below sets the
        // field again only when a row becomes checked.
        selectedDevice  = null;
        WatchDevice.Device selectedDevice = null;
        if (position < 0) {
            selectedDevice = null;
        }
        else {
            selectedDevice = (WatchDevice.Device) adapter.getItem(position);
        }

        CheckBox check;
        View v;
        // Only rows currently on screen are visited; rows out of view get their checkbox state
        // from getView, which compares with the field.
        for (int i = 0; i < deviceList.getChildCount(); i++) {
            v = deviceList.getChildAt(i);
            check = (CheckBox) v.findViewById(R.id.item_device_check);

            // Views without the checkbox are skipped.
            if (check != null) {
                // Tags are the Device constants set in getView, compared by identity. Tapping a
                // checked row unchecks it and leaves nothing selected, e.g. tapping row 2 twice
                // checks it and then clears it. With position -1 the local is null, no list row
                // matches and every checkbox is cleared.
                if (v.getTag() == selectedDevice) {
                    if (check.isChecked()) {
                        check.setChecked(false);
                        this.selectedDevice = null;
                    } else {
                        check.setChecked(true);
                        this.selectedDevice = selectedDevice;
                        if (footerView != null) {
                            RadioGroup group = (RadioGroup) footerView.findViewById(R.id.welcom_device_shape_radio);
                            // Picking a list device clears the custom shape radios.
                            group.clearCheck();
                        }
                    }
                } else {
                    check.setChecked(false);
                }
            }
        }
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views are rebound instead of being inflated again.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_device_select, null);
            }
            WatchDevice.Device device = (WatchDevice.Device) getItem(position);
            // The tag lets selectDevice match on-screen rows to their devices.
            convertView.setTag(device);
            ImageView imgView = (ImageView) convertView.findViewById(R.id.item_device_preview);
            imgView.setImageResource(device.getPreviewResId());
            TextView txtView = (TextView) convertView.findViewById(R.id.item_device_devicename);
            txtView.setText(device.getDeviceName());
            txtView = (TextView) convertView.findViewById(R.id.item_device_manufacturer);
            txtView.setText(device.getManufacturer());
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_device_check);
            // The checked state comes from selectedDevice on every bind, so a recycled row does
            // not keep a stale check.
            checkBox.setChecked(device == selectedDevice);
            // A fresh listener on each bind captures this row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDevice(position);
                }
            });
            return convertView;
        }
    }
}
