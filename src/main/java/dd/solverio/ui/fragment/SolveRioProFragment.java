/*
 * Shows a purchase page whose title, image and prices come from the current Parse config, and
 * starts in-app billing flows through the app-wide IabHelper. On creation it first checks stored
 * preferences and closes the host activity if a subscription is already recorded. Each of the
 * three clickable areas does one thing: it buys the fixed unlimited_access product, starts a
 * subscription whose product id is read from the config, or opens an explanatory dialog. Both
 * billing flows report to mPurchaseFinishedListener, which thanks the user, finishes the activity
 * and asks the app to query inventory. StrikeTagHandler lets the config title use strike tags.
 */
package dd.solverio.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseConfig;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

import dd.solverio.Pref;
import dd.solverio.R;
import dd.solverio.SolveRioApp;
import dd.solverio.billing.IabHelper;
import dd.solverio.billing.IabResult;
import dd.solverio.billing.Purchase;
import dd.solverio.common.ContextProvider;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.XMLReader;

public class SolveRioProFragment extends BaseFragment implements View.OnClickListener {

    private IabHelper mHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The billing helper is shared app-wide and taken from the application object; both
        // onClick and the purchase callback return early when it is null.
        mHelper = ((SolveRioApp) ContextProvider.getApplication()).getIabHelper();
        // This runs from onCreate, before any view exists, so an already subscribed user gets the
        // toast and the activity is asked to finish before the page is built.
        checkBillingInit();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_solverio_pro, null);

        view.findViewById(R.id.pro_purhaps_layout).setOnClickListener(this);
        view.findViewById(R.id.pro_subscribe_layout).setOnClickListener(this);
        view.findViewById(R.id.why_solverio_pro).setOnClickListener(this);


        // Everything in this block comes from the locally cached Parse config; when there is none,
        // the layout's own title, image and price texts stay as inflated.
        ParseConfig parseConfig = ParseConfig.getCurrentConfig();

        if (parseConfig != null) {

            ImageView proImageView = (ImageView) view.findViewById(R.id.pro_image);

            TextView proTitleView = (TextView) view.findViewById(R.id.pro_title);

            String unlimitedPrice = parseConfig.getString("price_unlimited");
            String subscribePrice = parseConfig.getString("price_subscribe");

            String pageTitle = parseConfig.getString("pro_page_title");

            // A title that is empty or missing from the config falls back to the bundled string
            // resource.
            if (StringUtils.isEmpty(pageTitle)) {
                pageTitle = getString(R.string.pro_page_title);
            }


            ParseFile imageFile = parseConfig.getParseFile("pro_page_image");

            if (imageFile != null) {
                // noPlaceholder leaves the ImageView as it is until the remote image arrives.
                Picasso.with(getActivity()).load(imageFile.getUrl()).noPlaceholder().into(proImageView);
            } else {
                proImageView.setImageResource(R.drawable.pro_visual2);
            }

            // The title is parsed as HTML so the config can show, for example, an old price struck
            // through; StrikeTagHandler turns strike and s tags into StrikethroughSpan.
            proTitleView.setText(Html.fromHtml(pageTitle, null, new StrikeTagHandler()));


            ((TextView) view.findViewById(R.id.pro_purhaps_text)).setText(getString(R.string.pro_unlimited_price, unlimitedPrice));
            ((TextView) view.findViewById(R.id.pro_subscribe_text)).setText(getString(R.string.pro_subscribe_price, subscribePrice));

        }

        return view;
    }

    /**
     * Handles the result of both purchase flows, and a failure returns without any message. With a
     * non-empty order id, it thanks the user and finishes the activity, but returns before the
     * remaining steps if the fragment is detached. It then calls checkSubscriptionResult and asks
     * the application to query inventory asynchronously.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (mHelper == null) return;

            if (result.isFailure()) {
                return;
            }

            if (StringUtils.isNotEmpty(purchase.getOrderId())) {
                Toast.makeText(ContextProvider.getContext(), "Thank you!", Toast.LENGTH_LONG).show();

                if (!isAdded()) return;
                getActivity().finish();
            }

            checkSubscriptionResult();

            ((SolveRioApp) ContextProvider.getApplication()).queryInventoryAsync();
        }
    };


    @Override
    public void onClick(View v) {

        if (mHelper == null) return;

        switch (v.getId()) {
            case R.id.pro_purhaps_layout:


                try {
                    // Request code 3001 is shared by both flows, and the product id is also passed
                    // as the last argument.
                    mHelper.launchPurchaseFlow(getActivity(), "unlimited_access", 3001,
                            mPurchaseFinishedListener, "unlimited_access");

                } catch (IabHelper.IabAsyncInProgressException e) {
                    // If the helper throws this, the tap has no effect beyond the printed stack
                    // trace.
                    e.printStackTrace();
                }
                break;
            case R.id.pro_subscribe_layout:

                // The subscription product id is not fixed in code but read from the Parse config;
                // when it is empty or absent, the tap does nothing.
                String subscritionId = ParseConfig.getCurrentConfig().getString("key_subscribe_playstore");

                if (StringUtils.isNotEmpty(subscritionId)) {

                    try {
                        mHelper.launchSubscriptionPurchaseFlow(getActivity(), subscritionId, 3001,
                                mPurchaseFinishedListener, subscritionId);

                    }
                    catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.why_solverio_pro:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // The dialog layout is inflated with no parent because AlertDialog supplies its
                // own container; dialog is declared final so the OK button's listener can dismiss
                // it.
                final LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_why_solverio_pro, null);
                builder.setView(dialogLayout);
                final AlertDialog dialog = builder.create();

                dialogLayout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                break;
        }

    }

    /**
     * Finishes only while the fragment is attached, since getActivity() returns null after detach.
     */
    private void checkSubscriptionResult() {

        Toast.makeText(ContextProvider.getContext(), "Thank you!", Toast.LENGTH_LONG).show();

        if (isAdded()) {
            getActivity().finish();
        }

    }
    /**
     * The subscription flag is read from stored preferences, so no billing query happens here.
     */
    public void checkBillingInit() {
        if (Pref.isSubscribed()) {
            Toast.makeText(ContextProvider.getContext(), "You already have a subscription.", Toast.LENGTH_LONG).show();

            if (isAdded()) {
                getActivity().finish();
            }
        }

    }

    /**
     * Html.fromHtml passes each tag it does not handle itself to this handler. An opening tag
     * places a zero-length Strike marker at the current end of the text. The closing tag finds the
     * last marker, removes it and spans from its position to the new end. For <strike>$9</strike>
     * $5, the marker sits at 0 and the close comes at length 2, so only $9 is struck. strike
     * matches in any case, s only in lowercase.
     */
    private class StrikeTagHandler implements Html.TagHandler {
        public void handleTag(boolean opening, String tag,
                              Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("strike") || tag.equals("s")) {
                if (opening) {
                    start((SpannableStringBuilder) output, new Strike());
                }
                else {
                    end((SpannableStringBuilder) output,
                            Strike.class,
                            new StrikethroughSpan());
                }
            }
        }

        private <T> Object getLast(Spanned text, Class<T> kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);
            return objs.length == 0 ? null : objs[objs.length - 1];
        }

        private void start(SpannableStringBuilder text, Object mark) {
            int len = text.length();
            // SPAN_MARK_MARK keeps the zero-width marker at its offset while the tag's text is
            // appended after it.
            text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
        }

        private <T> void end(SpannableStringBuilder text, Class<T> kind, Object repl) {
            int len = text.length();
            Object obj = getLast(text, kind);
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);
            // An empty element, with nothing appended since the marker, gets no span.
            if (where != len) {
                text.setSpan(repl, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * This empty type serves only as a span class that marks where a strike tag opened.
         */
        private class Strike { }
    }

}
