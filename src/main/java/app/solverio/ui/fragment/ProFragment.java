/*
 * Shows the subscription upsell page, and closes the host activity on creation if the user already
 * has a subscription or a registered promotion. The view takes its image, title and price from
 * ConfigManager values, falling back to bundled resources; the title is HTML whose strike tags
 * StrikeTagHandler renders. Tapping subscribe shows a dimmed progress overlay and starts a store
 * purchase. Bus events then finish the flow: a cancel hides the overlay, and a purchase triggers
 * checkPurchase. When checkPurchase confirms, it stores isSubscribed, posts OnBillingCheckDone and
 * closes the activity.
 */
package app.solverio.ui.fragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import dd.solverio.R;
import dd.solverio.SolveRioApp2;
import dd.solverio.billing.BillingFactory;
import dd.solverio.common.AppContextHolder;
import dd.solverio.common.mobile.ConfigManager;
import dd.solverio.common.util.WmLogger;
import dd.solverio.event.BillingEvent;
import dd.solverio.ui.PromotionManager;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.XMLReader;

/**
 * One onClick handles both the subscribe row and the "why pro" row.
 */
public class ProFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs in onCreate, before any view exists, so an already subscribed user never
        // sees the page.
        redirectIfSubscribed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solverio_pro, null);
        view.findViewById(R.id.pro_subscribe_layout).setOnClickListener(this);
        view.findViewById(R.id.why_solverio_pro).setOnClickListener(this);

        ConfigManager configManager = ConfigManager.getInstance();
        // With no ConfigManager, the layout's own image and text stay as they are, and the
        // subscribe row keeps its listener.
        if (configManager != null) {
            ImageView image = (ImageView) view.findViewById(R.id.pro_image);
            TextView desc = (TextView) view.findViewById(R.id.pro_title);
            String price = configManager.getString("priceSubscribe");
            String title = configManager.getString("proPageTitle");
            // The bundled title is used when the config value is empty.
            if (StringUtils.isEmpty((CharSequence) title)) {
                title = getString(R.string.pro_about_title);
            }
            String url = configManager.getString("proPageImage");
            if (!StringUtils.isEmpty(url)) {
                // A configured image URL replaces the bundled visual, with no placeholder while it
                // loads.
                Picasso.with(getActivity()).load(url).noPlaceholder().into(image);
            } else {
                image.setImageResource(R.drawable.pro_visual2);
            }

            // The title's HTML is rendered separately and then appended after the ad-free text, so
            // strike spans apply only inside the title part.
            desc.setText(new SpannableStringBuilder(getString(R.string.pro_subscribe_adfree_text)).append(Html.fromHtml(title, null, new StrikeTagHandler())));
            // The subscribe button is hidden when the price is empty or it equals
            // "none" in any letter case. The price text is still set.
            if (StringUtils.isEmpty(price) || StringUtils.equals((CharSequence) "none", (CharSequence) price.toLowerCase())) {
                view.findViewById(R.id.pro_subscribe_layout).setVisibility(View.GONE);
            }
            TextView priceText = (TextView) view.findViewById(R.id.pro_subscribe_text);
            priceText.setText(getString(R.string.pro_subscribe_price, price));
        }
        return view;
    }

    /**
     * Html.fromHtml passes tags it does not render itself to this handler. Here "strike" in any
     * case and lowercase "s" are handled: an opening tag drops a zero-length marker at the current
     * end, and the closing tag turns the text since that marker into a strikethrough.
     */
    private class StrikeTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("strike") || tag.equals("s")) {
                if (opening) {
                    applySpan((SpannableStringBuilder) output, new StrikeMarker());
                } else {
                    replaceSpan((SpannableStringBuilder) output, StrikeMarker.class, new StrikethroughSpan());
                }
            }
        }

        /**
         * Only a marker type: it records where a strike tag opened and is removed when the tag
         * closes.
         */
        private class StrikeMarker {
        }

        /**
         * Returns the last span of the given kind that getSpans reports, or null when there is
         * none.
         */
        private <T> Object findLastSpan(Spanned text, Class<T> kind) {
            Object[] spans = text.getSpans(0, text.length(), kind);
            if (spans.length == 0) {
                return null;
            }
            return spans[spans.length - 1];
        }

        private void applySpan(SpannableStringBuilder output, Object mark) {
            int len = output.length();
            // Marks the current end of the text where an opening tag was seen.
            output.setSpan(mark, len, len, 17);
        }

        /**
         * For "<strike>$4</strike> $2", the marker sits at 0, the close comes at 2, and "$4" is
         * struck through; an empty pair has start equal to end, so no span is added.
         */
        private <T> void replaceSpan(SpannableStringBuilder output, Class<T> type, Object span) {
            int end = output.length();
            Object lastSpan = findLastSpan(output, type);
            int start = output.getSpanStart(lastSpan);
            output.removeSpan(lastSpan);
            if (start != end) {
                output.setSpan(span, start, end, 33);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pro_subscribe_layout:
                // The store product id comes from config; an exception from purchase is logged and
                // shown as a toast.
                String productId = ConfigManager.getInstance().getString("keySubscribePlaystore");
                try {
                    showProgress();
                    BillingFactory.getStore().purchase(getActivity(), productId);
                } catch (Exception e) {
                    logException(e);
                    Toast.makeText(AppContextHolder.getContext(), "Failed..", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.why_solverio_pro: {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), SolveRioApp2.getDialogTheme()));
                LinearLayout content = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_why_solverio_pro, null);
                builder.setView(content);
                final AlertDialog dialog = builder.create();
                content.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }
        }
    }

    @Subscribe
    public void purchaseCancel(BillingEvent.OnProductPurchaseCancel event) {
        WmLogger.i(WmLogger.TAG.UI, "[WMPF] purchaseCancel");
        // A cancelled purchase only removes the overlay.
        hideProgress();
    }

    @Subscribe
    public void checkSubscriptionResult(BillingEvent.OnProductPurchased event) {
        WmLogger.i(WmLogger.TAG.BILLING, "[WMPF] checkSubscriptionResult");
        // A purchase event is confirmed with the store before anything is recorded.
        BillingFactory.getStore().checkPurchase(new BillingFactory.CheckCallback() {
            @Override
            public void onResult(boolean subscriptionStatus) {
                WmLogger.i(WmLogger.TAG.BILLING, "[WMPF] checkSubscriptionResult onSubscribed : " + subscriptionStatus);
                boolean isChanged = subscriptionStatus;

                // When the store confirms, the flag is stored and announced, and the activity
                // closes if the fragment is still attached; when it does not confirm, the overlay
                // is simply hidden.
                if (isChanged) {
                    SolveRioApp2.getPreferences().edit().putBoolean("isSubscribed", isChanged).commit();
                    SolveRioApp2.getBus().post(new BillingEvent.OnBillingCheckDone(isChanged));
                    Toast.makeText(AppContextHolder.getContext(), "Thank you!", Toast.LENGTH_LONG).show();
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().finish();
                }
                hideProgress();
            }

            @Override
            public void onError(BillingFactory.BillingException e) {
                WmLogger.e(WmLogger.TAG.BILLING, "[WMPF] checkSubscriptionResult onFailed : " + e.getMessage());
                logException(e);
                hideProgress();
            }
        });
    }

    /**
     * Both overlay helpers use getView, so they require the view to exist.
     */
    private void hideProgress() {
        getView().findViewById(R.id.dimmedProgress).setVisibility(View.GONE);
    }

    private void showProgress() {
        getView().findViewById(R.id.dimmedProgress).setVisibility(View.VISIBLE);
    }

    /**
     * Debug builds print the stack trace, and other builds send it to Crashlytics; failures while
     * logging are swallowed.
     */
    private void logException(Exception e) {
        try {
            if (SolveRioApp2.isDebug) {
                e.printStackTrace();
            } else {
                Crashlytics.logException(e);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Returns true when the stored isSubscribed flag is set or a promotion is registered.
     */
    public static boolean onLoaded() {
        return SolveRioApp2.getPreferences().getBoolean("isSubscribed", false) || PromotionManager.hasRegisteredPromotion();
    }

    public void redirectIfSubscribed() {
        if (!onLoaded()) {
            return;
        }
        // The toast shows even when the fragment is not attached, but the activity is closed only
        // while it is attached.
        Toast.makeText(AppContextHolder.getContext(), "You already have a subscription.", Toast.LENGTH_LONG).show();
        if (!isAdded()) {
            return;
        }
        getActivity().finish();
    }
}
