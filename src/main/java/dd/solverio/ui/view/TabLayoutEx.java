/*
 * A TabLayout that gives each tab an inflated TextView as its custom view after
 * setupWithViewPager, copying the tab's text and the layout's text colors into it. The same text
 * and colors are applied again whenever setTabTextColors changes the colors. On state restore, it
 * uses reflection to write the current RTL direction into the isLayoutRtl field of the
 * HorizontalScrollView saved state, and ignores any failure.
 */
package dd.solverio.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dd.solverio.R;

import java.lang.reflect.Field;

/**
 * 탭마다 커스텀 텍스트 뷰를 사용하는 TabLayout
 */
public final class TabLayoutEx extends TabLayout {

    private Field layoutRtlField;

    public TabLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The field is looked up once and cached. It is written after super has already consumed the
     * state, and any reflection exception leaves things unchanged.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

        try {
            if (this.layoutRtlField == null) {
                Class clazz = Class.forName("android.widget.HorizontalScrollView$SavedState");

                this.layoutRtlField = clazz.getDeclaredField("isLayoutRtl");
            }

            this.layoutRtlField.setBoolean(state, ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL);
        } catch (Exception e) {
        }
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);

        this.initTabTextViews();
    }

    @Override
    public void setTabTextColors(ColorStateList color) {
        super.setTabTextColors(color);

        this.updateTabTextColors();
    }

    /**
     * Only tabs that already have a custom view are updated, so this does nothing before
     * initTabTextViews runs. The custom view is assumed to be a TextView.
     */
    private void updateTabTextColors() {
        for (int i = 0; i < this.getTabCount(); i++) {
            TabLayout.Tab tab = this.getTabAt(i);

            View tabView = tab.getCustomView();
            if (tabView != null) {
                TextView textView = (TextView) tabView;

                textView.setText(tab.getText());
                textView.setTextColor(this.getTabTextColors());
            }
        }
    }

    /**
     * Each tab gets a fresh TextView, replacing any custom view it had. Inflating with a null
     * parent means the layout root's layout parameters are not applied.
     */
    private void initTabTextViews() {
        for (int i = 0; i < this.getTabCount(); i++) {
            TabLayout.Tab tab = this.getTabAt(i);

            LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
            TextView textView = (TextView) layoutInflater.inflate(R.layout.item_tab_text, null, false);
            textView.setText(tab.getText());
            textView.setTextColor(this.getTabTextColors());

            tab.setCustomView(textView);
        }
    }
}
