/*
 * Receives the outcome of a request to install the app on watches and tells the user through a
 * centred toast whose text comes from the service's resources; each result is logged first, and
 * the callback runs on the handler passed to the constructor.
 */
package dd.solverio.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.widget.Toast;

import dd.solverio.R;
import dd.solverio.common.util.WmLogger;

class WearInstallResultReceiver extends ResultReceiver {
	/**
	 * Supplies the application context and resources for the toast text, and is held for the
	 * receiver's lifetime.
	 */
	private final WearService wearService;

	WearInstallResultReceiver(WearService wearService, Handler handler) {
		super(handler);
		this.wearService = wearService;
	}

	@Override
	protected void onReceiveResult(final int resultCode, Bundle resultData) {
		WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] openPlayStoreOnWearDevicesWithoutApp onReceiveResult: " + resultCode);
		switch (resultCode) {
			// Code 0 shows the short install message and code 1 the longer failure message, both
			// centred on screen.
			case 0:
				Toast toast = Toast.makeText(wearService.getApplicationContext(),
						wearService.getResources().getString(R.string.setting_wear_install_toast),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case 1:
				Toast toastFail = Toast.makeText(wearService.getApplicationContext(),
						wearService.getResources().getString(R.string.wear_install_request_fail),
						Toast.LENGTH_LONG);
				toastFail.setGravity(Gravity.CENTER, 0, 0);
				toastFail.show();
				break;
			default:
				// Any code other than 0 or 1 throws on the handler's thread instead of being
				// ignored.
				throw new IllegalStateException("Unexpected result " + resultCode);
		}
	}
}
