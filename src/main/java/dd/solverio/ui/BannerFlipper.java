/*
 * Turns a ViewFlipper into a banner carousel that flips on its own, with an optional row of
 * indicator dots. setup() clears the flipper and the dot row and registers this object for layout
 * changes. addBanner() then adds one image, plus one matching dot when a dot row exists, so
 * flipper child i lines up with dot i. Each layout change of the flipper is treated as a possible
 * page change: the listener gets the displayed index, and the dot at that index is selected.
 */
package dd.solverio.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;

import dd.solverio.R;

public class BannerFlipper implements View.OnLayoutChangeListener
{
    Context context;
    ViewFlipper flipper = null;
    LinearLayout indicatorLayout = null;
    /**
     * Optional; when it is null, page changes show only in the indicator dots.
     */
    OnChangeFlipListener listener =null;

    public interface OnChangeFlipListener
    {
        void onChangeFlip(int currentWhich);
    }

    public BannerFlipper(Context context, ViewFlipper flipper)
    {
        this(context, flipper, null);
    }

    public BannerFlipper(Context context, ViewFlipper flipper, LinearLayout indicatorLayout)
    {
        this.context = context;
        this.flipper = flipper;
        this.indicatorLayout = indicatorLayout;
    }

    /**
     * Must run before banners are added, because it removes all existing children and dots. It
     * also sets automatic flipping every 2000 ms from when the flipper is attached, with no
     * animation on the first page.
     */
    public void setup()
    {
        flipper.removeAllViews();
        flipper.setAnimateFirstView(false);
        flipper.setInAnimation(context, R.anim.fade_in);
        flipper.setOutAnimation(context, R.anim.fade_out);
        flipper.setFlipInterval(2000);
        flipper.setAutoStart(true);
        flipper.addOnLayoutChangeListener(this);

        if (indicatorLayout != null)
            indicatorLayout.removeAllViews();
    }

    public void flipPrevious()
    {
        if (flipper != null)
        {
            // Stopping before the manual step and starting after it restarts the automatic cycle,
            // so the next automatic flip comes a full interval later.
            flipper.stopFlipping();
            flipper.showPrevious();
            flipper.startFlipping();
        }

    }

    public void flipNext()
    {
        if (flipper != null)
        {
            flipper.stopFlipping();
            flipper.showNext();
            flipper.startFlipping();
        }
    }

    private void addBannerView(ImageView imageView)
    {
        flipper.addView(imageView);

        if (indicatorLayout != null)
        {
            ImageView indi = new ImageView(context);
            indi.setImageResource(R.drawable.home_banner_indicator);
            // A right padding of 5 dp, converted to pixels, spaces the dots; at density 2.0 that
            // is 10 px.
            indi.setPadding(0, 0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5,
                    context.getResources().getDisplayMetrics()), 0);
            indicatorLayout.addView(indi);
        }
    }

    public void setOnChangeFlipListener(OnChangeFlipListener listener)
    {
        this.listener = listener;
    }

    /**
     * Picasso loads the image asynchronously with no placeholder, so the page stays blank until
     * the bitmap arrives.
     */
    public void addBanner(HomeCardManager.HomeCardBannerItem bannerItem)
    {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Picasso.with(context)
                .load(bannerItem.getSrc())
                .noPlaceholder()
                .into(imageView);

        addBannerView(imageView);

        // The tag carries the banner item, which lets getCurrentSrcAction read the action of
        // whichever page is showing.
        imageView.setTag(bannerItem);
    }

    public String getCurrentSrcAction()
    {
        View v = flipper.getCurrentView();
        Object tag = v.getTag();

        // A view without a banner item tag yields null.
        if (tag instanceof HomeCardManager.HomeCardBannerItem)
            return ((HomeCardManager.HomeCardBannerItem)tag).getSrcAction();

        return null;
    }

    public void setDisplayedPage(int which)
    {
        flipper.setDisplayedChild(which);
    }

    /**
     * This also fires on layout changes that are not page flips, so the listener can receive the
     * same index more than once.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        if (listener != null)
            listener.onChangeFlip(flipper.getDisplayedChild());

        if (indicatorLayout != null)
        {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++)
            {
                View indicator = indicatorLayout.getChildAt(i);
                // Exactly one dot is selected as long as the dot count matches the child count,
                // which addBannerView keeps in step.
                indicator.setSelected(i == flipper.getDisplayedChild());
            }
        }
    }
}
