/*
 * Explains and requests location access in a dialog that neither back nor an outside tap can
 * close. When its view is created it reads both location permission states. If either is granted
 * it switches to the "update" texts, hides the close control, and its button just dismisses.
 * Otherwise its button asks for both permissions through the host activity, which receives the
 * result, and the dialog stays open.
 */
package dd.solverio.ui.dialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import dd.solverio.R;

public class DialogLocationCheck extends DialogFragment implements View.OnClickListener {
	/**
	 * Both hold the checkSelfPermission results captured in onViewCreated; onClick reuses them
	 * rather than checking again.
	 */
	int fineLocationPermission;
	int coarseLocationPermission;

	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_location_permission, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fineLocationPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
		coarseLocationPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

		if (hasLocationPermission()) {
			setText(view, R.id.dialog_location_title, R.string.dialog_location_update_title);
			setText(view, R.id.dialog_location_desc, R.string.dialog_location_update_description);
			setText(view, R.id.dialog_location_btn, R.string.dialog_location_update_button);
			view.findViewById(R.id.popup_close).setVisibility(View.GONE);
		} else {
			setText(view, R.id.dialog_location_title, R.string.dialog_location_get_permission_title);
			setText(view, R.id.dialog_location_desc, R.string.dialog_location_get_permission_description);
			setText(view, R.id.dialog_location_btn, R.string.dialog_location_get_permission_button);
		}

		view.findViewById(R.id.dialog_location_btn).setOnClickListener(this);
		view.findViewById(R.id.popup_close).setOnClickListener(this);
	}

	/**
	 * Either permission counts, so coarse location alone is enough.
	 */
	private boolean hasLocationPermission() {
		return (fineLocationPermission == PackageManager.PERMISSION_GRANTED)
				|| (coarseLocationPermission == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * A missing id or a view that is not a TextView is silently skipped.
	 */
	private void setText(View rootView, int viewId, int strResId) {
		View view = rootView.findViewById(viewId);
		if (view instanceof TextView) {
			((TextView) view).setText(strResId);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks after the fragment has been detached are ignored, since getActivity would then
		// return null.
		if (isAdded()) {
			if (v.getId() == R.id.dialog_location_btn) {
				if (hasLocationPermission()) {
					dismiss();
				} else {
					// The request goes through the activity, so the result arrives in the
					// activity's onRequestPermissionsResult with request code 21, not in this
					// fragment.
					ActivityCompat.requestPermissions(
							getActivity(),
							new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
							21
					);
				}
			} else if (v.getId() == R.id.popup_close) {
				dismiss();
			}
		}
	}
}
