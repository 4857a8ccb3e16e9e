/*
 * Connects the views of a LiveWatchEditorActivity layout to the activity's fields and click
 * handlers. The constructor looks up each view by id in the source view and assigns it to a target
 * field. For clickable views it installs a debouncing listener that calls the matching target
 * method and keeps the view in a field of this object. unbind reverses this: it nulls the target
 * fields, removes the listeners and drops its own references, and it may be called only once.
 */
package dd.solverio.ui.activity;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dd.solverio.R;
import dd.solverio.ui.view.DeviceView;

public class LiveWatchEditorActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private LiveWatchEditorActivity target;

  /**
   * Views with click listeners are kept here so that unbind can remove the listeners, including
   * views that have no matching field on the target.
   */
  private View viewIcWeather;

  private View viewIcRefresh;

  private View viewIvGallery;

  private View viewIvShape;

  private View viewIvCrop;

  private View viewNoticeBtnBack;

  private View viewBtnHelp;

  private View viewApplyBtnBack;

  private View viewLlCropCancel;

  private View viewLlCropSave;

  private View viewIvOgqBackgrounds;

  public LiveWatchEditorActivity_ViewBinding(LiveWatchEditorActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing from the layout or the view has the wrong
    // type. The quoted description names the field or method in that error.
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'actionBar'", ConstraintLayout.class);
    target.m_Preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'm_Preview'", ImageView.class);
    target.m_BGImageView = Utils.findRequiredViewAsType(source, R.id.bg_image, "field 'm_BGImageView'", ImageView.class);
    target.m_deviceView = Utils.findRequiredViewAsType(source, R.id.device, "field 'm_deviceView'", DeviceView.class);
    target.m_deviceViewWatchFace = Utils.findRequiredViewAsType(source, R.id.device_watchface, "field 'm_deviceViewWatchFace'", DeviceView.class);
    // One lookup serves both the field and the click method: the view is found once, cast for the
    // field, then given the listener.
    view = Utils.findRequiredView(source, R.id.ic_weather, "field 'm_buttonWeather' and method 'OnClickWeather'");
    target.m_buttonWeather = Utils.castView(view, R.id.ic_weather, "field 'm_buttonWeather'", ImageView.class);
    viewIcWeather = view;
    // DebouncingOnClickListener drops further clicks on any such listener until a reset posted to
    // the main thread has run, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickWeather(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_refresh, "field 'm_buttonRefresh' and method 'OnClickRefresh'");
    target.m_buttonRefresh = Utils.castView(view, R.id.ic_refresh, "field 'm_buttonRefresh'", ImageView.class);
    viewIcRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickRefresh(v);
      }
    });
    // These two are bound as plain View, so no cast is made.
    target.watchProgressView = Utils.findRequiredView(source, R.id.watch_progress, "field 'watchProgressView'");
    target.backProgressView = Utils.findRequiredView(source, R.id.back_progress, "field 'backProgressView'");
    view = Utils.findRequiredView(source, R.id.iv_gallery, "field 'm_GalleyImageView' and method 'OnClickGallery'");
    target.m_GalleyImageView = Utils.castView(view, R.id.iv_gallery, "field 'm_GalleyImageView'", ImageView.class);
    viewIvGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickGallery(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_shape, "field 'm_RoundSquareImageView' and method 'OnClickRoundSquare'");
    target.m_RoundSquareImageView = Utils.castView(view, R.id.iv_shape, "field 'm_RoundSquareImageView'", ImageView.class);
    viewIvShape = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // OnClickRoundSquare takes no argument, so the clicked view is not passed on. The same
        // holds for crop, crop cancel, crop save and OnClickOgq.
        target.OnClickRoundSquare();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_crop, "field 'm_CropImageView' and method 'OnClickCrop'");
    target.m_CropImageView = Utils.castView(view, R.id.iv_crop, "field 'm_CropImageView'", ImageView.class);
    viewIvCrop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickCrop();
      }
    });
    target.m_modeWatchface = Utils.findRequiredView(source, R.id.mode_watchface, "field 'm_modeWatchface'");
    target.m_frameCrop = Utils.findRequiredViewAsType(source, R.id.frame_crop, "field 'm_frameCrop'", LinearLayout.class);
    // Views bound only for a click method get no target field, so this object's field is the only
    // reference kept.
    view = Utils.findRequiredView(source, R.id.noticeBtnBack, "method 'OnClickNoticeBtnBack'");
    viewNoticeBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickNoticeBtnBack(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_help, "method 'OnClickHelpBtnBack'");
    viewBtnHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickHelpBtnBack(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.applyBtnBack, "method 'OnClickApplyBtnBack'");
    viewApplyBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickApplyBtnBack(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_crop_cancel, "method 'OnClickCropCancel'");
    viewLlCropCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickCropCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_crop_save, "method 'OnClickCropSave'");
    viewLlCropSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickCropSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ogqBackgrounds, "method 'OnClickOgq'");
    viewIvOgqBackgrounds = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickOgq();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is cleared, so the remaining lines can
    // still reach it.
    LiveWatchEditorActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields drops the activity's references to the bound views.
    target.actionBar = null;
    target.m_Preview = null;
    target.m_BGImageView = null;
    target.m_deviceView = null;
    target.m_deviceViewWatchFace = null;
    target.m_buttonWeather = null;
    target.m_buttonRefresh = null;
    target.watchProgressView = null;
    target.backProgressView = null;
    target.m_GalleyImageView = null;
    target.m_RoundSquareImageView = null;
    target.m_CropImageView = null;
    target.m_modeWatchface = null;
    target.m_frameCrop = null;

    // Each listener refers back to the target, so it is removed from its view before this object
    // lets go of that view.
    viewIcWeather.setOnClickListener(null);
    viewIcWeather = null;
    viewIcRefresh.setOnClickListener(null);
    viewIcRefresh = null;
    viewIvGallery.setOnClickListener(null);
    viewIvGallery = null;
    viewIvShape.setOnClickListener(null);
    viewIvShape = null;
    viewIvCrop.setOnClickListener(null);
    viewIvCrop = null;
    viewNoticeBtnBack.setOnClickListener(null);
    viewNoticeBtnBack = null;
    viewBtnHelp.setOnClickListener(null);
    viewBtnHelp = null;
    viewApplyBtnBack.setOnClickListener(null);
    viewApplyBtnBack = null;
    viewLlCropCancel.setOnClickListener(null);
    viewLlCropCancel = null;
    viewLlCropSave.setOnClickListener(null);
    viewLlCropSave = null;
    viewIvOgqBackgrounds.setOnClickListener(null);
    viewIvOgqBackgrounds = null;
  }
}
