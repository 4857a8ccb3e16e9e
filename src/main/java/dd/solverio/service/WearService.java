/*
 * Bridges the phone app and connected watches over the Wearable Data and Message APIs through one
 * GoogleApiClient built in onCreate. setConnected either starts connecting or, once connected,
 * checks the remote capability and reports a CONNECT result to the WatchCommandHandler. Outgoing
 * traffic goes through sendMsg, an async SendMessageTask whose results return via onResult, or
 * through sendMap, sendData and showNotification, which all end in an urgent data item. Incoming
 * messages go to the handler or are rebroadcast, and start commands either run a capability check
 * or go to the handler, after posting a foreground notification on Android O and later.
 */
package dd.solverio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.notification.NotificationHelper;
import dd.solverio.common.util.CapabilityUtil;
import dd.solverio.common.util.MessageKey;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.common.util.SendMessageTask;
import dd.solverio.common.util.SendMsg;
import dd.solverio.common.util.WmLogger;
import dd.solverio.event.WearEvent;
import dd.solverio.ui.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class WearService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, SendMessageTask.ResultListener, WatchCommandHandler.WatchCallback {

	/**
	 * Holds the wall-clock time of the last incoming message; being static, it can be read without
	 * a service reference.
	 */
	public static long lastMessageTime = 0;

	/**
	 * Receives every connection and send result through onResult, and gets the first chance at
	 * incoming messages and at start intents with other actions.
	 */
	WatchCommandHandler responder;

	/**
	 * Built once in onCreate and disconnected in onDestroy; every send and capability check goes
	 * through it.
	 */
	private GoogleApiClient apiClient;

	@Override
	public void onCreate() {
		super.onCreate();
		AppContextHolder.init(this);

		responder = new WatchCommandHandler(this, this);
		apiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		// The client was just built and is not connected, so this starts the async connect;
		// onConnected or onConnectionFailed then reports the CONNECT result.
		setConnected(false);

		// Crash-logging errors are swallowed so they cannot abort service creation.
		try {
			Crashlytics.log(Log.VERBOSE, "WearService", "onCreate");
		} catch (Exception e) {
			// do nothing
		}



	}

	@Override
	public void setConnected(boolean forceTest) {
		// The forceTest argument is not read; only the current connection state picks the branch.
		if (!apiClient.isConnected()) {
			apiClient.connect();
		} else {
			// capability status: 3 = watch app found, 2 = watch found without the app, 0/1 = no usable watch
			CapabilityUtil.checkCapabilityAsync(apiClient, "verify_remote_solverio_wear",
					new CapabilityUtil.CapabilityCallback() {
						@Override
						public void onCapabilityLoaded(int status, ArrayList<Node> nodes) {
							// A status outside 0 to 3 reports nothing, so the handler hears
							// nothing for that check.
							if (status == 3) {
								responder.onResult(new WearMessageResult(MessageKey.CONNECT, SendMessageResultInfo.Status.SUCCESS));
							} else if (status == 0 || status == 1) {
								responder.onResult(new WearMessageResult(MessageKey.CONNECT, SendMessageResultInfo.Status.NO_FIND_DEVICE));
							} else if (status == 2) {
								responder.onResult(new WearMessageResult(MessageKey.CONNECT, SendMessageResultInfo.Status.NO_FIND_WATCHAPP));
							}
						}
					});
		}
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		for (DataEvent event : dataEvents) {
			WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] onDataChanged : " + event.getType() + " / " + event.getDataItem().getUri().getPath());
			// Only the deletion of the push data item cancels the phone-side notification; every
			// other event is just logged.
			if (event.getType() == DataEvent.TYPE_DELETED && MessageKey.MSG_REQUEST_SEND_PUSH.equals(event.getDataItem().getUri().getPath())) {
				NotificationHelper.cancelFcmNotification(this);
			}
		}
		super.onDataChanged(dataEvents);
	}

	/**
	 * Turns three kinds of outcome into one SendMessageResultInfo: an explicit status, a
	 * connection error code, or a list of per-node send results.
	 */
	protected static class WearMessageResult extends SendMessageResultInfo {
		public WearMessageResult(MessageKey key, Status status) {
			super(key, status);
		}

		public WearMessageResult(MessageKey key, int errorCode) {
			super(key, convertErrorMsg(errorCode));
		}

		private static SendMessageResultInfo.Status convertErrorMsg(int errorCode) {
			WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] convertErrorMsg : " + errorCode);
			// Only codes 1 and 14 map to NO_FIND_WATCHAPP; 7 and every other code map to
			// NO_FIND_DEVICE. For example 14 gives NO_FIND_WATCHAPP and 8 gives NO_FIND_DEVICE.
			switch (errorCode) {
				case 7:
					return SendMessageResultInfo.Status.NO_FIND_DEVICE;

				case 1:
				case 14:
					return SendMessageResultInfo.Status.NO_FIND_WATCHAPP;

				default :
					return SendMessageResultInfo.Status.NO_FIND_DEVICE;
			}
		}

		public WearMessageResult(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> requests) {
			super(getMessageKey(requests), convertErrorMsg(requests));
		}

		/**
		 * The key comes from the first pair only; a null or empty list yields MessageKey.NULL.
		 */
		private static MessageKey getMessageKey(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> requests) {
			if (requests != null && requests.size() > 0) {
				return requests.get(0).first;
			}
			return MessageKey.NULL;
		}

		/**
		 * The first successful result returns SUCCESS at once, so one success is enough. Failures
		 * are logged and skipped, and if none succeeds, or the list is null or empty, the status
		 * stays NO_FIND_DEVICE. For example [fail, success, fail] logs one failure and gives
		 * SUCCESS.
		 */
		private static SendMessageResultInfo.Status convertErrorMsg(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> results) {
			SendMessageResultInfo.Status status = SendMessageResultInfo.Status.NO_FIND_DEVICE;

			if (results != null && results.size() > 0) {
				for (Pair<MessageKey, MessageApi.SendMessageResult> requests : results) {
					MessageApi.SendMessageResult result = requests.second;
					if (result.getStatus().isSuccess()) {
						return SendMessageResultInfo.Status.SUCCESS;
					} else {
						WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] ErrorMessage : <" + result.getStatus().getStatusCode() + "> " + result.getStatus().getStatusMessage());
						result.getStatus().getStatusCode();
					}
				}
			}
			return status;
		}
	}

	@Override
	public void sendMsg(SendMsg msg) {
		// A new task is made for each message; it uses the shared client and reports back through
		// this service's onResult.
		new SendMessageTask(this, apiClient, this).execute(msg);
	}

	@Override
	public void sendMap(MessageKey key, HashMap<String, Object> map) {
		WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] sendData : " + key);
		// The data item path comes from the key, so each send for the same key replaces the item
		// at that path.
		PutDataMapRequest dataMapRequest = PutDataMapRequest.create(key.getPath());
		for (String k : map.keySet()) {
			Object v = map.get(k);
			// Byte arrays go as assets rather than inline values; values of any other type, and
			// null values, are dropped without notice.
			if (v instanceof byte[]) {
				Asset asset = Asset.createFromBytes((byte[])v);
				dataMapRequest.getDataMap().putAsset(k, asset);
			} else if (v instanceof String) {
				dataMapRequest.getDataMap().putString(k, (String)v);
			} else if (v instanceof Long) {
				dataMapRequest.getDataMap().putLong(k, (Long)v);
			} else if (v instanceof Boolean) {
				dataMapRequest.getDataMap().putBoolean(k, (Boolean)v);
			} else if (v instanceof Float) {
				dataMapRequest.getDataMap().putFloat(k, (Float)v);
			} else if (v instanceof Integer) {
				dataMapRequest.getDataMap().putInt(k, (Integer)v);
			} else if (v instanceof Double) {
				dataMapRequest.getDataMap().putDouble(k, (Double)v);
			}
		}

		// A fresh timestamp makes each item differ from the last, so a repeated payload still
		// produces a change on the receiving side.
		dataMapRequest.getDataMap().putLong("_time", System.currentTimeMillis());
		PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();
		PendingResult<DataApi.DataItemResult> pendingResult =
				Wearable.DataApi.putDataItem(this.apiClient, putDataRequest.setUrgent());
		pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
			@Override
			public void onResult(DataApi.DataItemResult dataItemResult) {
				WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] sendData Result : " + dataItemResult.getStatus());
			}
		});
	}

	@Override
	public void sendData(MessageKey key, String uuid, String project) {
		WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] sendWatchface : " + key + " / " + uuid + " / " + project);
		// Reads the app-private file named project;uuid, so project "clock" with uuid "a1" reads
		// "clock;a1"; try-with-resources closes the stream on every path.
		try (InputStream inputStream = new FileInputStream(new File(getApplicationContext().getFilesDir(), project + ";" + uuid))) {
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 1024 * 16;
			byte[] buffer = new byte[bufferSize];
			int len;
			// Reads in 16 KiB chunks until end of stream, keeping the whole file in memory before
			// it is sent.
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			byteBuffer.flush();

			HashMap<String, Object> dataMap = new HashMap<>();
			// The byte array becomes an asset under the key ldw, following the type handling in
			// sendMap.
			dataMap.put("ldw", byteBuffer.toByteArray());
			dataMap.put("projectName", project);
			dataMap.put("fileName", uuid);
			dataMap.put("time", (new Date()).getTime());

			sendMap(key, dataMap);
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] onStartCommand : " + WmLogger.toLogString(intent));
		// Runs on every start, before the action is checked, so the foreground notification is
		// posted whatever the intent is.
		showForegroundNotification(false);

		// Both capability actions store the status under NEED_WEAR_APP, which onConnected reads
		// later. Status 2 starts the install flow here and posts an install-needed event in the
		// next branch.
		if (intent != null && "wear_install".equals(intent.getAction())) {
			CapabilityUtil.checkCapabilityAsync(apiClient, "verify_remote_solverio_wear",
					new CapabilityUtil.CapabilityCallback() {
						@Override
						public void onCapabilityLoaded(int status, ArrayList<Node> nodes) {
							SolveRioApp2.getPreferences().edit().putInt("NEED_WEAR_APP", status).apply();
							if (status == 2) {
								CapabilityUtil.openPlayStoreOnWearDevicesWithoutApp(WearService.this, getPackageName(), nodes, true);
							}
						}
					});

		} else if (intent != null && "check_installed_on_wear".equals(intent.getAction())) {
			CapabilityUtil.checkCapabilityAsync(apiClient, "verify_remote_solverio_wear",
					new CapabilityUtil.CapabilityCallback() {
						@Override
						public void onCapabilityLoaded(int status, ArrayList<Node> nodes) {
							SolveRioApp2.getPreferences().edit().putInt("NEED_WEAR_APP", status).apply();
							if (status == 2) {
								SolveRioApp2.getEventBus().post(new WearEvent.NeedRemoteInstall(0));
							}
						}
					});
		} else {
			// Null intents also reach the handler through this branch.
			responder.handleIntent(intent, flags, startId);
		}
		// The superclass supplies the restart mode returned to the system.
		return super.onStartCommand(intent, flags, startId);
	}

	private void showForegroundNotification(boolean isOnCreate) {
		// Notification channels exist only from Android O, so older versions skip the foreground
		// call entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				if (getApplicationContext() != null) {

					CharSequence channelName = getApplicationContext().getString(R.string.noti_service_type_backgrounds);
					String channelId = "watch_master";
					Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
					// The channel is created on every start with IMPORTANCE_NONE; creating a
					// channel that already exists leaves it in place.
					NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
					Notification notification = new NotificationCompat.Builder(this, channelId)
							.setSmallIcon(SolveRioApp2.getNotificationIcon())
							.setContentTitle(getApplicationContext().getString(R.string.app_name))
							.setContentText(SolveRioApp2.getNotificationText(this))
							.setContentIntent(pendingIntent)
							.setPriority(NotificationCompat.PRIORITY_HIGH)
							.setCategory(Notification.CATEGORY_SERVICE)
							.build();

					// Id 1 is reused on every start, so repeated calls replace one notification
					// instead of adding more.
					startForeground(1, notification);

					// isOnCreate changes only the log tag, and the one call shown passes false.
					if (isOnCreate) {
						Crashlytics.log(Log.VERBOSE, "showNotification(onCreate)", "startForeground WearOS");
					} else {
						Crashlytics.log(Log.VERBOSE, "showNotification(onStartCommand)", "startForeground WearOS");
					}
				}
			} catch (Exception e) {

				reportException(e);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Releases the client created in onCreate.
		apiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] onMessageReceived : " + messageEvent.getPath());
		MessageKey key = MessageKey.find(messageEvent.getPath());
		// Launch requests open the payload's link in a new task; if the activity cannot start, the
		// error is only printed.
		if (key == MessageKey.MSG_REQUEST_LAUNCH_ACTIVITY) {
			String link = SendMsg.from(messageEvent.getData()).getString("link");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Messages the handler does not claim are rebroadcast as an intent built from the raw
			// payload.
			if (!responder.handleMessage(key, messageEvent.getData())) {
				sendBroadcast(SendMsg.getIntent(messageEvent.getData()));
			}
		}

		// Updated after every message, whichever branch ran.
		WearService.lastMessageTime = System.currentTimeMillis();
	}

	@Override
	public boolean isConnected() {
		// The null check covers calls made before onCreate has built the client.
		return apiClient != null && apiClient.isConnected();
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public boolean connect() {
		// Blocks for up to three seconds, so it must not run on the main thread. Only the failure
		// paths report a CONNECT result here; success returns the live connection state.
		ConnectionResult result = apiClient.blockingConnect(3, TimeUnit.SECONDS);
		if (result == null) {
			responder.onResult(new WearMessageResult(MessageKey.CONNECT, SendMessageResultInfo.Status.NO_FIND_DEVICE));
			return false;
		} else if (!result.isSuccess()) {
			responder.onResult(new WearMessageResult(MessageKey.CONNECT, result.getErrorCode()));
			return false;
		}

		return isConnected();
	}


	@Override
	public void showNotification(int id, String title, String content, Bitmap bgRound, Bitmap bgSquare, String link, String ext) {
		WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] sendPush : " + title);

		HashMap<String, Object> map = new HashMap<>();
		map.put("id", id);
		map.put("title", title);
		map.put("content", content);

		// Each background is optional and travels as PNG bytes, which sendMap turns into an asset;
		// the link is added only when it is non-empty.
		if (bgRound != null) {
			map.put("roundBg", compressBitmap(bgRound));
		}
		if (bgSquare != null) {
			map.put("squareBg", compressBitmap(bgSquare));
		}
		if (StringUtils.isNotEmpty(link)) {
			map.put("targetLink", link);
		}
		// Uses the push path whose deletion makes onDataChanged cancel the phone-side
		// notification.
		sendMap(MessageKey.MSG_REQUEST_SEND_PUSH, map);
	}


	public byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
		return byteStream.toByteArray();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] onConnectionFailed : " + (result == null ? "" : result.getErrorMessage()));
		// Every failure, including a null result, is reported as NO_FIND_DEVICE.
		responder.onResult(new WearMessageResult(MessageKey.CONNECT, SendMessageResultInfo.Status.NO_FIND_DEVICE));
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		WmLogger.e(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] onConnected");
		// A live connection does not show that the watch app is installed, so the status saved by
		// the last capability check decides: only 3 gives SUCCESS, and the default 0 when nothing
		// is saved gives NO_FIND_DEVICE.
		if (SolveRioApp2.getPreferences().getInt("NEED_WEAR_APP", 0) == 3) {
			responder.onResult(new WearMessageResult(MessageKey.CONNECT, SendMessageResultInfo.Status.SUCCESS));
		} else {
			responder.onResult(new WearMessageResult(MessageKey.CONNECT, SendMessageResultInfo.Status.NO_FIND_DEVICE));
		}
	}


	@Override
	public void onResult(ArrayList<Pair<MessageKey, MessageApi.SendMessageResult>> requests) {
		// Expects a non-null list; each pair is logged before the list is reduced to one result.
		for (Pair<MessageKey, MessageApi.SendMessageResult> pair : requests) {
			WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[WS] onResult : " + pair.first + " / " + pair.second);
		}

		WearMessageResult result = new WearMessageResult(requests);
		responder.onResult(result);
	}

	/**
	 * Debug builds print the trace and other builds send it to Crashlytics; any error while
	 * reporting is swallowed.
	 */
	private void reportException(Exception e) {
		try {
			if (SolveRioApp2.isDebug) {
				e.printStackTrace();
			} else {
				Crashlytics.logException(e);
			}
		} catch (Exception ex) {

		}
	}

}
