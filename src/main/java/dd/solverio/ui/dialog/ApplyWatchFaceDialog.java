/*
 * Offers a watch face either through the pro upgrade deep link or through its store listing, with
 * the price shown struck through. The constructor works out the store package name once from the
 * watch face record. setupContent then uses that name, the owned flag and the device state to
 * choose which price and which buttons appear. The positive click always opens the upgrade link,
 * and the negative click opens the store page unless the face is owned.
 */
package dd.solverio.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import dd.solverio.R;
import dd.solverio.SolveRioApp;
import dd.solverio.WatchSettings;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.event.GaActionEnum;
import dd.solverio.event.GaTracker;

public class ApplyWatchFaceDialog extends BaseDialog {

    private final WatchFaceRealmObject watchFace;

    private final String packageName;

    /**
     * Chooses between the owned and the regular price lookup, and in onNegativeClick decides
     * whether the store page opens or the dialog only closes.
     */
    private boolean owned;

    public ApplyWatchFaceDialog(Context context, WatchFaceRealmObject watchFace, boolean owned) {
        super(context);
        this.watchFace = watchFace;
        this.packageName = resolvePackageName(watchFace);
        this.owned = owned;
    }

    /**
     * Returns null when the record is null, not loaded or not valid, or when the stored name is
     * "none" in any letter case, so "None" also gives null. A null name hides the price and
     * removes the buy button in setupContent.
     */
    private String resolvePackageName(WatchFaceRealmObject watchFace) {

        String packageName = null;
        if (watchFace != null && watchFace.isLoaded() && watchFace.isValid()) {
            packageName = watchFace.getPackageNameAndroid();
            // An empty stored name is built from the project name instead. For example, project
            // "Classic" becomes "dd.watchdesigner.classic".
            if (StringUtils.isEmpty(packageName)) {
                packageName = "dd.watchdesigner." + watchFace.getProjectName().toLowerCase();
            } else if (StringUtils.equals(StringUtils.lowerCase(packageName), "none")) {
                return null;
            }
        }
        return packageName;
    }

    @Override
    public void setupContent() {

        addContentLayout(R.layout.dialog_apply);

        // 기기 상태에 맞지 않는 미리보기 뷰 제거
        FrameLayout viewGroup = (FrameLayout) findChildView(R.id.preview_holder);
        // Removing by index keeps one of the first two children of preview_holder: the child at
        // index 0 stays when the device is ready, and the child at index 1 stays otherwise.
        viewGroup.removeViewAt(WatchSettings.isDeviceReady() ? 1 : 0);

        String price = null;
        if (owned) {
            price = SolveRioApp.getOwnedPrice(getContext(), watchFace);
        } else {
            price = SolveRioApp.getPrice(getContext(), watchFace);
        }

        // The flag is OR-ed into the existing paint flags so that other text flags survive and
        // only the strike-through is added.
        if (packageName == null || price == null) {
            findChildView(R.id.apply_price).setVisibility(View.GONE);
            findChildView(R.id.apply_price_arrow).setVisibility(View.GONE);
        } else {
            TextView priceTextView = (TextView) findChildView(R.id.apply_price);
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceTextView.setText(price);
        }

        SolveRioApp.loadPreview(getContext(), watchFace, (ImageView)findChildView(R.id.preview), false);
        setPositiveButton(R.string.watchface_get_pro);
        // An owned face gets a Cancel button, and an unowned face loses the negative button when
        // it has no package or a wear device is available. For example, an unowned face with a
        // package, no wear device and price "$1.99" gets a label of the buy string followed by "
        // $1.99".
        if (packageName == null || WatchSettings.isWearDeviceAvailable() || owned) {
            if (owned) {
                setNegativeButton(R.string.dialog_negative_cancel);
            } else {
                findChildView(R.id.btn_negative).setVisibility(View.GONE);
            }
        } else {
            setNegativeButton(String.format("%s %s", getContext().getString(R.string.dialog_negative_buy), price));
        }
    }

    @Override
    public void onPositiveClick(View v) {

        Intent intent = new Intent();
        intent.setAction(SolveRioApp.DEEP_LINK_ACTION);
        intent.setData(Uri.parse("solverio://upgradepro"));
        try {
            // The event is tracked before startActivity, so it is recorded even when no activity
            // handles the link and the exception is only logged.
            GaTracker.trackAction(WatchSettings.isWearDeviceAvailable() ? GaActionEnum.DETAIL_APPLY_SAMSUNG_SUBSCRIBE : GaActionEnum.DETAIL_APPLY_GOOGLE_SUBSCRIBE);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // The dialog closes whether or not the upgrade screen opened.
        dismiss();
    }

    @Override
    public void onNegativeClick(View v) {

        if (!owned) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent();
            intent.setData(uri);
            try {
                GaTracker.trackAction(GaActionEnum.DETAIL_APPLY_GOOGLE_BUY);
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }
}
