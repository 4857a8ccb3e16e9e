/*
 * Provides the edit mode of the watch list, where the user marks cached watch faces and deletes
 * them from the local cache. When the activity is created, it reads the cached project names and
 * queries the matching WatchFaceRealmObject rows asynchronously. It then builds adapter rows with
 * a count header first, leaving out the face currently applied on the watch. Row taps and the
 * select-all button change the adapter's selected positions, and each change refreshes the delete
 * button's count and the list. Deleting clears each selected face's cache entry, then goes back to
 * the previous screen.
 */
package app.solverio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dd.solverio.R;
import dd.solverio.common.mobile.CacheFiles;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.HeaderRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.ui.activity.MainActivity;
import dd.solverio.ui.adapter.MyWatchAdapter;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class MyWatchEditFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

  private MyWatchAdapter adapter;
  private ListView listView;
  private TextView deleteButton;

  @Override
  public void onStart() {
    super.onStart();
    getActivity().setTitle(R.string.my_watches_edit_mode_title);
  }

  public MyWatchEditFragment() {
  }

  // 로드 실패 시 연결 실패 화면을 보여줌
  private void onLoaded() {
    // Called from the Realm listener when the async query ends without valid results.
    getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
    getView().findViewById(R.id.connection_fail_layout).setVisibility(View.VISIBLE);
    listView.setVisibility(View.GONE);
  }

  private void updateListVisibility() {
    getView().findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
    getView().findViewById(R.id.connection_fail_layout).setVisibility(View.GONE);

    // With no rows the list is simply hidden, because this screen has no separate empty view.
    if (adapter == null || adapter.getCount() <= 0) {
      listView.setVisibility(View.GONE);
    } else {
      listView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_my_watch_face_edit_mode, container, false);
    TextView selectAllButton = (TextView) view.findViewById(R.id.select_all_btn);
    selectAllButton.setOnClickListener(this);
    String origDeleteString = getResources().getString(R.string.my_watches_delete);
    // The button starts with a count of 0. Later counts are written by updateDeleteButton with a
    // different string resource.
    String modifiedDeleteString = String.format(origDeleteString, 0);
    deleteButton = ((TextView) view.findViewById(R.id.delete_btn));
    deleteButton.setText(modifiedDeleteString);
    deleteButton.setOnClickListener(this);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    listView = (ListView) getView().findViewById(R.id.edit_watch_list);
    listView.setOnItemClickListener(this);

    // EDIT MODE
    adapter = new MyWatchAdapter(getActivity(), true);

    listView.setAdapter(adapter);
    setHasOptionsMenu(true);
    ((MainActivity) getActivity()).collapseDrawer();

    // Uses the same cache keys as the watch list screen, so the same set of faces is considered
    // here.
    loadWatchFaces(CacheFiles.getInstance().getKeys());
  }

  /**
   * 선택해서 삭제하는 버튼.
   *
   * @param view 들어온 버튼 종류를 구별한다.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.select_all_btn:
        int selectedAmt = adapter.getSelectedPositions().size();
        int totalAmt = adapter.getItems().size();
        // Row 0 is the header, so every face is selected when the count equals the row count minus
        // one. For example, a header plus 3 faces gives 4 rows: with 3 selected the selection is
        // cleared, otherwise positions 1 to 3 are added.
        if (selectedAmt == totalAmt - 1) {
          // 모두 선택이 되어있는 상태라면
          adapter.getSelectedPositions().clear();
          updateDeleteButton();
        } else {
          for (int i = 1; i < adapter.getItems().size(); i++) {
            adapter.getSelectedPositions().add(i);
          }
          updateDeleteButton();
        }
        break;
      case R.id.delete_btn:
        if (adapter.getSelectedPositions().size() <= 0)
          return;
        // Each selected position is mapped back to its face through the adapter, and that face's
        // cache entry is cleared by project name before edit mode closes. The list screen reads
        // the cache keys again in its onResume.
        for (int index : adapter.getSelectedPositions()) {
          WatchFaceRealmObject watch = (WatchFaceRealmObject) adapter.getItemAt(index);
          CacheFiles.getInstance().clearCache(watch.getProjectName());
        }
        getActivity().onBackPressed();
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    if (adapter.getSelectedPositions().contains(i))
      adapter.getSelectedPositions().remove(i); // 선택 해제
    else
      adapter.getSelectedPositions().add(i); // 선택 지정
    // Refreshes the count on the delete button and redraws the rows so their selected look matches
    // the selection set.
    updateDeleteButton();
  }

  private void updateDeleteButton() {
    int selectedAmt = adapter.getSelectedPositions().size();
    String deleteText = getResources().getString(R.string.watchface_delete, selectedAmt);
    deleteButton.setText(deleteText);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void loadWatchFaces(List<String> keys) {
    // No cached keys means there is nothing to query. An empty list still goes through
    // showWatchFaces, so the progress bar is hidden.
    if (keys.isEmpty()) {
      showWatchFaces(new ArrayList<WatchFaceRealmObject>());
      return;
    }
    RealmQuery<WatchFaceRealmObject> where = RealmQuery.createQuery(getMainRealm(), WatchFaceRealmObject.class);
    where.in("projectName", keys.toArray(new String[keys.size()]));
    // The async results may already be loaded. Otherwise the listener finishes the work on a later
    // change, and copyFromRealm hands the adapter unmanaged copies.
    RealmResults<WatchFaceRealmObject> watches = where.findAllAsync();
    if (watches.isLoaded() && watches.isValid()) {
      showWatchFaces(getMainRealm().copyFromRealm(watches));
    } else {
      watches.addChangeListener(new RealmChangeListener<RealmResults<WatchFaceRealmObject>>() {
        @Override
        public void onChange(RealmResults<WatchFaceRealmObject> element) {
          if (element.isLoaded() && element.isValid()) {
            showWatchFaces(getMainRealm().copyFromRealm(element));
          } else {
            // A change that leaves the results unloaded or invalid is shown as a connection
            // failure.
            onLoaded();
          }
        }
      });
    }
  }
  private void showWatchFaces(List<WatchFaceRealmObject> result) {
    // The async result can arrive after the fragment is detached, when resources and the view are
    // no longer available.
    if (isAdded() == false)
      return;

    ArrayList<RealmObject> data = new ArrayList<RealmObject>();
    ArrayList<WatchFaceRealmObject> watches = new ArrayList<>();

    Realm memrealm = getMemoryRealm();
    for (WatchFaceRealmObject watch : result) {
      // The face applied on the watch is left out of the editable rows, so it can never be
      // selected for deletion here.
      if (WatchSettings.getCurrentFaceProjectName().equals(watch.getProjectName()) == true) {
      } else {
        watches.add(watch);
      }
    }

    if (watches.size() > 0) {
      // The header lives in the in-memory Realm and is created inside a transaction. It is added
      // only when at least one face remains, so the list is either empty or starts with the
      // header.
      memrealm.beginTransaction();
      HeaderRealmObject header = memrealm.createObject(HeaderRealmObject.class);
      header.setTitle(getResources().getString(R.string.watchface_watches, watches.size()));
      header.setPadding(true);
      memrealm.commitTransaction();
      data.add(header);
    }
    data.addAll(watches);

    if (isAdded() == false)
      return;

    adapter.setItems(data);
    adapter.notifyDataSetChanged();

    updateListVisibility();
  }
}
