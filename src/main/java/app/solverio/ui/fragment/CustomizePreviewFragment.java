/*
 * Renders a live preview of one watch face on a round or square frame, next to a list of choices
 * for one customization option. The renderer is built in onCreateView from the WatchData passed in
 * the arguments. A handler redraws the preview every 50 ms until detach. Picking a choice stores
 * it on the option, saves the whole option tree and resumes drawing. If the device helper returns
 * an intent, the choice is also sent to that service as a "configure" action that carries the tree
 * as JSON. Screen taps on the preview are forwarded to the watch data.
 */
package app.solverio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;

import dd.solverio.R;
import dd.solverio.WatchSettings;
import dd.solverio.common.util.OnTapDetector;
import dd.solverio.common.util.WmLogger;
import dd.solverio.common.watchface.WatchFaceRenderer;
import dd.solverio.common.watchface.WidgetFileUtil;
import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.service.SamsungPermissionHelper;
import dd.solverio.ui.adapter.CustomizeAdapter;

import java.util.ArrayList;
import java.util.Random;

public class CustomizePreviewFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnTapDetector.OnTabCommandListener {

    private WatchFaceRealmObject watchFace;
    private WatchFaceRenderer renderer;
    private ImageView previewView;

    private Custom rootCustom;
    private Custom selectedItem;

    private CustomizeAdapter adapter;

    private WatchData watchData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchFace = (WatchFaceRealmObject)findObject(WatchFaceRealmObject.class, getArguments().getString("KeyCurrentWatch"));
        watchData = org.parceler.Parcels.unwrap(getArguments().getParcelable("KeyWatchData"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_preview, null);

        // Both the frame drawable and the choice of round or square preview view come from
        // WatchSettings.isDeviceReady().
        final boolean isRound = WatchSettings.isDeviceReady();

        FrameLayout previewHolder = (FrameLayout) view.findViewById(R.id.preview_holder);
        previewHolder.setForeground(view.getResources().getDrawable(WatchSettings.isDeviceReady() ? R.drawable.watch_large : R.drawable.watch_large_sq));
        previewView = (ImageView) view.findViewById(isRound ? R.id.preview_round: R.id.preview_square);
        previewView.setVisibility(View.VISIBLE);

        previewView.setOnTouchListener(new OnTapDetector(getActivity(), this));


        // The widget path is set on the WatchData before the renderer is constructed from it.
        final String assetDir = WidgetFileUtil.getTempDir(getActivity()).getAbsolutePath();
        watchData.setWidgetPath(assetDir);
        renderer = new WatchFaceRenderer(getActivity(), watchData);

        // Both values are drawn from nextInt(50) + 50, so each one lies in 50..99.
        InstantData.getInstance().setBattery(new Random().nextInt(50) + 50, new Random().nextInt(50) + 50);

        InstantData.getInstance().setCurrentScreenShape(isRound ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);
        renderer.getAmbientManager().setRound(isRound);

        rootCustom = Custom.getCustomizationFull(getActivity(), renderer.getWatchData(), watchFace.getLdwFileName());
        Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());

        // The option is looked up by the KeyCustomItem key; when it is the ambient option, the
        // preview starts in ambient mode.
        selectedItem = rootCustom.getChild(getArguments().getString("KeyCustomItem"));
        if (selectedItem.getKey().equals(Custom.Customize.ambient.name())){
            renderer.setAmbient(true);
        }

        ListView listView = (ListView) view.findViewById(R.id.list);
        ArrayList<Custom> childList = selectedItem.getVisibleChildList();
        adapter = new CustomizeAdapter(getActivity(), true);

        adapter.setItems(childList);
        adapter.setSelected(selectedItem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        getActivity().setTitle("");

        // Pending draw messages are cleared first so that a second onCreateView does not start a
        // second loop running in parallel.
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessage(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (renderer == null) return;

        // onPause turns ambient mode off, so it is turned back on here for the ambient option.
        if (selectedItem.getKey().equals(Custom.Customize.ambient.name()) && renderer.getWatchData() != null){
            renderer.setAmbient(true);
        }

        if( renderer!=null && renderer.getWatchData()!= null )
        {
            WatchData data = renderer.getWatchData();
            data.drawCacheInit();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if( renderer!= null )
            renderer.setAmbient(false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The draw loop is stopped before the renderer is released, so no later message draws with
        // a released renderer.
        refreshHandler.removeMessages(0);
        if (renderer != null)
            renderer.release();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomizeAdapter.CheckItemHolder holder = (CustomizeAdapter.CheckItemHolder) view.getTag();
        Custom custom = holder.getCustom();

        // The chosen choice's key becomes the value of the option being edited.
        selectedItem.setValue(custom.getKey());

        // Drawing pauses while the tree is saved and visibility recomputed, then resumes after 50
        // ms.
        refreshHandler.removeMessages(0);

        rootCustom.save(getActivity());
        Custom.updateCustomVisibility(renderer.getWatchData(), renderer.getAmbientManager());

        adapter.setSelected(selectedItem);
        refreshHandler.sendEmptyMessageDelayed(0, 50);

        Intent intent = SamsungPermissionHelper.getInstance().getDeviceIntent((Context) getActivity());
        // With no device intent the choice is still saved locally, and nothing is sent.
        if (intent == null) return;

        intent.putExtra("fileName", watchFace.getLdwFileName());
        intent.putExtra("projectName", watchFace.getProjectName());
        intent.putExtra("configure", rootCustom.getJson());

        intent.setAction("configure");

        // From API 26 on, a service started from the app has to be started as a foreground
        // service; older releases use startService.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Crashlytics.log(Log.VERBOSE, "onItemClick", "startForegroundService");
            getActivity().startForegroundService(intent);
        }
        else
        {
            getActivity().startService(intent);
        }
    }

    Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try{
                // Global visible rect is empty before layout or while the view is off screen, so a
                // frame is drawn only when both sides are positive.
                if (renderer != null){
                    Rect rect = new Rect();
                    previewView.getGlobalVisibleRect(rect);
                    if (rect.width() > 0 && rect.height() > 0){
                        previewView.setImageBitmap(renderer.draw(rect));
                    }
                }
            } catch (Exception e){
                WmLogger.e(WmLogger.TAG.UI, e);
            }
            refreshHandler.sendEmptyMessageDelayed(0, 50);
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void onTapCommand(int type, int x, int y, long timestamp) {
        // type 2 is a completed tap
        if (  type == 2 && renderer!=null && renderer.getWatchData()!=null )
            renderer.getWatchData().onSingleTap(x,y,timestamp);

    }
}
