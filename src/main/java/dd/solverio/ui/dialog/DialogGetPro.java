/*
 * Offers a watch face that needs the pro upgrade, with an option to buy that face alone. The
 * constructor resolves the face's store package from the Parse object once; setup then builds the
 * preview, a struck-through price and the two buttons, hiding the price and the store button when
 * no package applies. The positive button fires the upgrade intent on the app's own scheme action,
 * and the negative button opens the store page for the resolved package; both dismiss the dialog
 * whether or not an activity handled the intent.
 */
package dd.solverio.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.parse.ParseObject;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.data.WatchFaceObj;

import org.apache.commons.lang3.StringUtils;

public class DialogGetPro extends Dialog {

    /**
     * Null means the face has no separate store listing; setup then hides the price and the
     * purchase button.
     */
    private final String packageName;
    private final ParseObject obj;

    public DialogGetPro(Context contex, ParseObject obj) {
        super(contex);
        this.obj = obj;
        packageName = getPackageName(obj);
    }

    /**
     * An empty or missing packageNameAndroid falls back to the project name under a fixed prefix,
     * e.g. project "Neon" gives "dd.watchdesigner.neon"; "none" in any letter case, such as
     * "NONE", yields null.
     */
    private String getPackageName(ParseObject obj) {
        String packageName;
        packageName = obj.getString("packageNameAndroid");
        if (StringUtils.isEmpty(packageName)) {
            packageName = "dd.watchdesigner." + WatchFaceObj.getProjectName(obj).toLowerCase();
        } else if (StringUtils.equals(StringUtils.lowerCase(packageName), "none")) {
            packageName = null;
        }
        return packageName;
    }

    @Override
    public void setup() {
        setView(R.layout.dialog_apply);
        FrameLayout layout = (FrameLayout) findViewById(R.id.preview_holder);
        // Removes child 1 when Pref.isRound() is true and child 0 otherwise, so the other preview
        // child stays in preview_holder.
        int remove = Pref.isRound() ? 1 :0;
        layout.removeViewAt(remove);

        String price = Cons.getPriceTag(getContext(), obj);
        if (packageName == null) {
            findViewById(R.id.apply_price).setVisibility(View.GONE);
            findViewById(R.id.apply_price_arrow).setVisibility(View.GONE);
        } else {
            TextView applyPrice = (TextView) findViewById(R.id.apply_price);
            // The price is drawn crossed out by adding the strike-through flag to the existing
            // paint flags.
            applyPrice.setPaintFlags(applyPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            applyPrice.setText(price);
        }

        View preview = findViewById(R.id.preview);
        WatchFaceObj.loadWatchPreview(getContext(), obj, preview, false);

        setPositiveButton(R.string.dialog_getpro_positive);
        // When Pref.isTizen() is true the purchase button and its divider are hidden even if a
        // package is known.
        if (packageName == null || Pref.isTizen()) {
            findViewById(R.id.btn_negative).setVisibility(View.GONE);
            findViewById(R.id.divider_holder).setVisibility(View.GONE);
        } else {
            setNegativeButton(getContext().getString(R.string.dialog_getpro_negative) + " " + price);
        }
    }

    @Override
    public void onPositiveButtonClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Cons.SCHEME_ACTION);
        intent.setData(Uri.parse("solverio://upgradepro"));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        dismiss();
    }

    @Override
    public void onNegativeButtonClick(View v) {
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent();
        intent.setData(marketUri);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        dismiss();
    }
}
