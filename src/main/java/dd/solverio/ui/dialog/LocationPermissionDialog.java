/*
 * Shows a location permission prompt that back presses and outside touches cannot close. When the
 * view is created, it reads the fine and coarse permission states into fields and picks one of two
 * text sets from them. The main button then either requests both permissions or, if either one is
 * already granted, closes the dialog. The states are read only in onViewCreated, so
 * hasLocationPermission reflects the moment the view was built.
 */
package dd.solverio.ui.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import dd.solverio.R;

public class LocationPermissionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Holds the PackageManager result of the check in onViewCreated and is read by
     * hasLocationPermission; the same holds for coarseGranted below.
     */
    int fineGranted;

    int coarseGranted;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 화면 바깥영역 터치와 취소 버튼으로 다이얼로그 종료하지 않도록.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_location_permission, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fineGranted = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        coarseGranted = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // 현재 상태 반영해서 문구 변경
        bindLocationText(view, hasLocationPermission());

        view.findViewById(R.id.dialog_location_btn).setOnClickListener(this);
        view.findViewById(R.id.popup_close).setOnClickListener(this);
    }

    /**
     * Either grant is enough: fine denied with coarse granted still counts as having permission.
     */
    private boolean hasLocationPermission() {
        return fineGranted == PackageManager.PERMISSION_GRANTED || coarseGranted == PackageManager.PERMISSION_GRANTED;
    }

    private void setTextById(View view, int viewId, int stringId) {
        View targetView = view.findViewById(viewId);
        if (targetView instanceof TextView) {
            ((TextView) targetView).setText(stringId);
        }
    }

    /**
     * A true argument means permission is already held, so the update texts are shown and the
     * close button is hidden. Because cancel is disabled, the main button is then the only way
     * out.
     */
    private void bindLocationText(View view, boolean updateNeeded) {
        if (updateNeeded) {
            setTextById(view, R.id.dialog_location_title, R.string.location_update_title);
            setTextById(view, R.id.dialog_location_desc, R.string.location_update_desc);
            setTextById(view, R.id.dialog_location_btn, R.string.location_update_btn);
            view.findViewById(R.id.popup_close).setVisibility(View.GONE);
        } else {
            setTextById(view, R.id.dialog_location_title, R.string.dialog_location_get_permission_title);
            setTextById(view, R.id.dialog_location_desc, R.string.dialog_location_get_permission_desc);
            setTextById(view, R.id.dialog_location_btn, R.string.dialog_location_get_permission_btn);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks once the fragment is detached, when getActivity could be null.
        if (!isAdded()) {
            return;
        }
        if (view.getId() == R.id.dialog_location_btn) {
            // 권한 획득하지 않은 상태
            if (!hasLocationPermission()) {
                // The result goes to the hosting activity's permission callback with request code
                // 21, and this dialog stays open.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 21);
            } else { // permission 을 이미 획득한 상태
                dismiss();
            }
        } else if (view.getId() == R.id.popup_close) {
            dismiss();
        }
    }
}
