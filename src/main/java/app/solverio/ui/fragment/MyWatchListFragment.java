/*
 * Lists the watch faces held in the local cache, with the face currently applied on the watch
 * shown first under its own header. Each resume starts a background task that reads the cache
 * keys, followed by an asynchronous Realm query for the matching faces. populateList turns the
 * unmanaged copies into header and face rows, and records whether other faces exist; that flag
 * enables the edit menu item. The edit item, or a long press on a face other than the applied one,
 * replaces this screen with MyWatchEditFragment on the back stack. Bus events reload the list when
 * the applied face changes, and open connection, Bluetooth or apply dialogs after a
 * wear-connection result.
 */
package app.solverio.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.WatchSettings;
import dd.solverio.common.mobile.CacheFiles;
import dd.solverio.common.util.SendMessageResultInfo;
import dd.solverio.common.util.WmLogger;
import dd.solverio.data.realm.HeaderRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.WearEvent;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.activity.PreviewActivity;
import dd.solverio.ui.adapter.MyWatchAdapter;
import dd.solverio.ui.dialog.ApplyWatchFaceDialog;
import dd.solverio.ui.dialog.BluetoothDialog;
import dd.solverio.ui.dialog.ConnectionDialog;
import dd.solverio.ui.dialog.WatchfaceDialog;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyWatchListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

  private MyWatchAdapter adapter;
  private WatchFaceRealmObject appliedWatch;
  private ListView listView;
  /**
   * Set by populateList and read by onPrepareOptionsMenu. It is false until the first list is
   * built, so the edit item starts disabled.
   */
  boolean hasOtherWatches = false;


  public MyWatchListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty_actionbar_list, null);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // false selects the normal, non-edit adapter mode. No list is loaded here, because onResume
    // starts the first load.
    adapter = new MyWatchAdapter(getActivity(), false);
    listView = (ListView) getView().findViewById(R.id.list);
    listView.setAdapter(adapter);
    // Initial value here; populateList updates it. onItemLongClick compares it by reference.
    appliedWatch = adapter.getCurrentWatch();
    listView.setOnItemLongClickListener(this);
    listView.setOnItemClickListener(this);

    // 삭제버튼이 있나없나는 유동적일 수 있으므로 OptionsMenu를 여기서 실행
    setHasOptionsMenu(true);
    ((MainActivity) getActivity()).reloadDrawer();
  }


  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    try {
      // The menu is inflated on every prepare call, and its first item is enabled only when faces
      // other than the applied one exist. invalidateOptionsMenu in populateList makes this run
      // again after each load.
      getActivity().getMenuInflater().inflate(R.menu.menu_mywatch_list, menu);
      // 지울 수 있는 워치가 있을때만 수정버튼이 활성화되어있도록
      if (hasOtherWatches)
        menu.getItem(0).setEnabled(true);
      else
        menu.getItem(0).setEnabled(false);

    } catch (Exception e) {
      logError(e);
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      if (item.getItemId() == R.id.menu_edit_text) {
        // The edit item opens the edit screen through onLoaded.
        onLoaded();
      }
    } catch (Exception e) {
      logError(e);
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * My Watches 모드에선 CacheFiles.getInstance().getKeys()
   */
  private void loadWatchFaces() {
    // Runs on the shared thread pool, so reading the cache keys happens off the main thread. The
    // result comes back on the main thread, where the Realm query is made.
    new LoadWatchFacesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private class LoadWatchFacesTask extends AsyncTask<Void, Void, List<String>> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Loading is shown only while the fragment still has a view and is not being removed or
      // detached.
      if (isRemoving() || isDetached() || getView() == null) {
      } else {
        showLoading();
      }
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
      return CacheFiles.getInstance().getKeys();
    }

    @Override
    protected void onPostExecute(List<String> strings) {
      onProjectsLoaded(strings);
    }

    protected void onProjectsLoaded(final List<String> projectNames) {
      super.onPostExecute(projectNames);

      // A null or empty key list skips the query: the adapter gets no rows and the empty view is
      // shown.
      if (projectNames == null || projectNames.size() < 1) {
        adapter.setItems(Collections.<WatchFaceRealmObject>emptyList());
        updateEmptyState();
        return;
      }

      RealmQuery<WatchFaceRealmObject> where = RealmQuery.createQuery(getMainRealm(), WatchFaceRealmObject.class);
      where.in("projectName", projectNames.toArray(new String[projectNames.size()]));
      // The async query may already be loaded. If not, the listener waits for a valid result, then
      // removes itself so later Realm changes do not rebuild the list, and copies the faces out of
      // Realm.
      RealmResults<WatchFaceRealmObject> result = where.findAllAsync();
      if (result.isLoaded() && result.isValid()) {
        populateList(getMainRealm().copyFromRealm(result));
      } else {
        result.addChangeListener(new RealmChangeListener<RealmResults<WatchFaceRealmObject>>() {
          @Override
          public void onChange(RealmResults<WatchFaceRealmObject> element) {
            if (element.isLoaded() && element.isValid()) {
              element.removeChangeListener(this);
              populateList(getMainRealm().copyFromRealm(element));
            } else {
              // An unloaded or invalid result keeps the listener registered and shows the
              // connection failure layout.
              showConnectionFailed();
            }
          }
        });
      }

    }
  }

  private void showLoading() {
    try {
      getView().findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);
      listView.setVisibility(View.GONE);
    } catch (Exception e) {
      logError(e);
    }
  }

  private void showConnectionFailed() {
    try {
      if (SolveRioApp2.isFragmentInvalid(this)) {
        // do nothing
        return;
      }
      getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
      getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
    } catch (Exception e) {
      logError(e);
    }
  }

  private void updateEmptyState() {
    try {
      if (SolveRioApp2.isFragmentInvalid(this)) {
        // do nothing
        return;
      }
      getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
      getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);

      // An empty adapter shows the empty view in place of the list. The progress bar and failure
      // layout are hidden in both cases.
      if (adapter == null || adapter.getCount() <= 0) {
        getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
      } else {
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      logError(e);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    try {
      // Header rows are skipped. Only a face row opens PreviewActivity, marked as coming from this
      // list, identified by the face's object id, and started with request code 10008.
      RealmObject obj = adapter.getItemAt(position);
      if (obj == null) {
        return;
      }

      if (obj instanceof WatchFaceRealmObject) {
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        intent.putExtra("from", "myWatch");
        intent.putExtra("KeyCurrentWatch", ((WatchFaceRealmObject) obj).getObjectId());
        startActivityForResult(intent, 10008);
      }

    }catch (Exception e) {
      logError(e);
    }
  }


  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
    RealmObject obj = adapter.getItemAt(position);
    // Returning false leaves the long press unhandled, so neither a header nor the applied face
    // can start edit mode.
    if (obj == null || obj == appliedWatch) {
      return false;
    }

    if (obj instanceof WatchFaceRealmObject) {
      onLoaded();
      return true;
    }
    return false;
  }

  // EDIT MODE 전환
  public void onLoaded() {
    // Replaces the container with the edit screen and adds it to the back stack. Going back,
    // including the edit screen's own onBackPressed after deleting, returns here, and onResume
    // then reloads the list. commitAllowingStateLoss lets this run after state is saved.
    Fragment editFragment = new MyWatchEditFragment();
    FragmentTransaction trans = getFragmentManager().beginTransaction();
    trans.replace(R.id.container, editFragment);
    trans.addToBackStack(null);
    trans.commitAllowingStateLoss();
  }

  @Subscribe
  public void onConnectService(WearEvent.ConnectedEvent connectService) {
    if (isAdded() == false)
      return;

    if (connectService == null)
      return;

    // Events without an error status are ignored, even when the watch is connected.
    if (connectService.getErrorMsg() == null)
      return;

    if (connectService.isConnect() == false) {
      // 연결실패
      if (connectService.getErrorMsg() == SendMessageResultInfo.Status.NO_FIND_DEVICE) {
        if (SolveRioApp2.isBluetoothEnabled()) {
          ConnectionDialog f = new ConnectionDialog(getActivity());
          f.show();
        } else {
          BluetoothDialog f = new BluetoothDialog(getActivity());
          f.show();
        }
      } else if (connectService.getErrorMsg() == SendMessageResultInfo.Status.NO_FIND_WATCHAPP) {
        WatchfaceDialog f = new WatchfaceDialog(getActivity());
        f.show();

      } else {
        ConnectionDialog f = new ConnectionDialog(getActivity());
        f.show();
      }
    } else {
      // 연결성공
      if (connectService.getErrorMsg() == SendMessageResultInfo.Status.REQUIRE_SUBSCRIBED) {
        if (connectService.getProjectName() != null) {
          RealmQuery<WatchFaceRealmObject> where = RealmQuery.createQuery(getMainRealm(), WatchFaceRealmObject.class);
          where.equalTo("projectName", connectService.getProjectName());
          WatchFaceRealmObject watch = where.findFirst();
          if (watch != null && watch.isValid() && watch.isLoaded()) {
            new ApplyWatchFaceDialog(getActivity(), watch, false).show();
          } else {
            new ApplyWatchFaceDialog(getActivity(), null, false).show();
          }
        } else {
          new ApplyWatchFaceDialog(getActivity(), null, false).show();
        }
      }
    }

  }

  @Subscribe
  public void onChangeAppliedWatchface(WearEvent.ChangeAppliedWatchface changeAppliedWatchface) {
    // 목록을 다시 불러옴
    loadWatchFaces();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reads as adapter != null. The adapter is rebuilt rather than updated when its previews no
    // longer have the watch's shape: square ones for a round watch (isDeviceReady()) or the reverse.
    if (adapter == null == false) {
      if (WatchSettings.isDeviceReady() == adapter.isSquarePreview()) {
        adapter = new MyWatchAdapter(getActivity(), false);
        listView.setAdapter(adapter);
      }
    }

    // Loading on every resume also refreshes the list after returning from the edit or preview
    // screens.
    loadWatchFaces();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void populateList(List<WatchFaceRealmObject> watchFaces) {
    if (isAdded() == false)
      return;

    ArrayList<RealmObject> data = new ArrayList<RealmObject>();
    ArrayList<WatchFaceRealmObject> otherWatch = new ArrayList<>();

    Realm memRealm = getMemoryRealm();


    for (WatchFaceRealmObject watch : watchFaces) {
      // Rows are built as: applied header, applied face, count header, then the other faces. For
      // example, three faces with one applied give five rows, and the count header reads 2. If no
      // cached face is applied, only the count header and faces appear. The applied face is stored
      // in the adapter and in appliedWatch as the same object that the long-press check compares
      // against.
      if (WatchSettings.getCurrentFaceProjectName().equals(watch.getProjectName())) {
        // Headers are objects in the in-memory Realm, so each one must be created inside a
        // transaction.
        memRealm.beginTransaction();
        HeaderRealmObject header = memRealm.createObject(HeaderRealmObject.class);
        header.setTitle(getResources().getString(R.string.my_watches_applied));
        header.setPadding(false);
        memRealm.commitTransaction();

        data.add(header);
        data.add(watch);
        adapter.setCurrentWatch(watch);
        appliedWatch = watch;
      } else {
        otherWatch.add(watch);
      }
    }

    if (otherWatch.size() > 0) {
      memRealm.beginTransaction();
      HeaderRealmObject header = memRealm.createObject(HeaderRealmObject.class);
      header.setTitle(getResources().getString(R.string.watchface_watches, otherWatch.size()));
      header.setPadding(true);
      memRealm.commitTransaction();
      data.add(header);
    }

    data.addAll(otherWatch);

    if (isAdded() == false)
      return;

    adapter.setItems(data);
    adapter.notifyDataSetChanged();
    hasOtherWatches = otherWatch.size() > 0;
    // Triggers onPrepareOptionsMenu so the edit item follows the new hasOtherWatches value.
    getActivity().invalidateOptionsMenu();

    updateEmptyState();
  }

  private void logError(Exception e) {
    try {
      // Debug builds print the stack trace and other builds report the exception to Crashlytics.
      // WmLogger receives it in both cases, and any exception thrown while logging is caught and
      // dropped.
      if (SolveRioApp2.DEBUG) {
        e.printStackTrace();
      } else {
        Crashlytics.logException(e);
      }

      WmLogger.e(WmLogger.TAG.UI, e);
    } catch (Exception e2) {

    }
  }

}
