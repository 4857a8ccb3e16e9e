/*
 * Shows a server-defined notification with an optional title, HTML body, image, link and button
 * labels. showIfNecessary calls the requestNotification cloud function and copies the returned
 * object into fields. It shows the dialog for a new object id, or every time when showOnce is
 * false, and setup later reads those fields to build the view. The overridden show waits until the
 * image has been fetched. The positive button opens the link, if there is one, before dismissing.
 */
package dd.solverio.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dd.solverio.Cons;
import dd.solverio.Pref;
import dd.solverio.R;

import java.util.HashMap;

public class DialogNotification extends Dialog {
    /**
     * All of these are set by the cloud callback in showIfNecessary and read by setup and show.
     */
    private String title;
    private String content;
    private Uri uri;
    private String photoUrl;
    /**
     * Non-null only when the object has an image; getInt yields 0 for a missing size key.
     */
    private Integer imageHeight;
    private Integer imageWidth;
    private String positiveString;
    private String negativeString;

    public void showIfNecessary() {
        HashMap<String, Object> params = Cons.getParam();
        ParseCloud.callFunctionInBackground("requestNotification", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    Cons.log("eese " + e);
                    String lastNotificationId = Pref.getLastNotificationId();
                    String objectId = parseObject.getObjectId();
                    boolean showOnce = parseObject.getBoolean("showOnce");

                    title = parseObject.getString("title");
                    content = parseObject.getString("content");
                    positiveString = parseObject.getString("positive");
                    negativeString = parseObject.getString("negative");
                    String uriString = parseObject.getString("uri");
                    if (!TextUtils.isEmpty(uriString)) {
                        uri = Uri.parse(uriString);
                    }
                    ParseFile image = parseObject.getParseFile("image");
                    if (image != null) {
                        photoUrl = image.getUrl();
                        imageWidth = parseObject.getInt("imageWidth");
                        imageHeight = parseObject.getInt("imageHeight");
                    }
                    // A new id is shown and recorded as the last one; a repeated id is shown again
                    // only if showOnce is false.
                    if (!lastNotificationId.equals(objectId)) {
                        show();
                        Pref.setLastNotificationId(objectId);
                    } else if (!showOnce) {
                        show();
                    }
                } else {
                    Cons.log("eese " + e.getLocalizedMessage());
                }
            }
        });
    }

    public DialogNotification(Context contex) {
        super(contex);
    }

    @Override
    public void setup() {
        setView(R.layout.dialog_notification);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            // Turns literal backslash-n sequences from the server into real line breaks.
            titleTextView.setText(title.replace("\\n", "\n"));
        }

        TextView description = (TextView) findViewById(R.id.description);
        if (TextUtils.isEmpty(content)) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            // The body is rendered as HTML, while the title stays plain text.
            description.setText(Html.fromHtml(content));
        }

        ImageView imageView = (ImageView) findViewById(R.id.iv);
        if (imageWidth != null && imageHeight != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // The server sizes are halved before dp conversion; e.g. imageWidth 301 gives 150 dp
            // by integer division, which at density 2.0 becomes 300 px.
            layoutParams.width = (int) convertDpToPixel(getContext(), imageWidth / 2);
            layoutParams.height = (int) convertDpToPixel(getContext(), imageHeight / 2);
        }
        if (TextUtils.isEmpty(photoUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(photoUrl).into(imageView);
        }


        if (!TextUtils.isEmpty(positiveString)) {
            setPositiveButton(positiveString);
        } else {
            setPositiveButton("OK");
        }

        if (!TextUtils.isEmpty(negativeString)) {
            setNegativeButton(negativeString);
        } else {
            // With only one button, the positive button gets a fixed opaque background colour and
            // white text, and the negative button is hidden.
            TextView positiveButton = (TextView) findViewById(R.id.btn_positive);
            positiveButton.setBackgroundColor(0xFFE72F3B);
            positiveButton.setTextColor(Color.WHITE);
            showNegativeButton(false);
        }
    }

    /**
     * Divides by density relative to 160 dpi; e.g. 300 px at 320 dpi gives 150 dp.
     */
    public static float convertPixelsToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Adding 0.5 before callers cast to int rounds to the nearest pixel; e.g. 150 dp at density
     * 2.0 gives 300.5, which truncates to 300.
     */
    public static double convertDpToPixel(Context context, float dp) {
        return dp * ((float) context.getResources().getDisplayMetrics().density) + 0.5;

    }

    @Override
    public void onPositiveButtonClick(android.view.View v) {
        // Without a uri the button only dismisses; if no activity handles the uri, the error is
        // logged and the dialog still closes.
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Cons.log("eese " + ex.getLocalizedMessage());
            }
        }
        getDialog().dismiss();
    }

    @Override
    public void onNegativeButtonClick(android.view.View v) {
        getDialog().dismiss();
    }

    @Override
    public void show() {
        if (TextUtils.isEmpty(photoUrl)) {
            super.show();
        } else {
            // Show only once the image has been fetched
            Picasso.with(getContext()).load(photoUrl).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    DialogNotification.super.show();
                }

                // A failed fetch leaves the dialog unshown for this call, because onError does
                // nothing.
                @Override
                public void onError() {

                }
            });
        }
    }
}
