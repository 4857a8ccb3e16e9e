/*
 * Binds the five search-screen views into `OgqBackSearchActivity`'s fields and clears them again
 * on `unbind`.
 */
package dd.solverio.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dd.solverio.R;

public class OgqBackSearchActivity_ViewBinding implements Unbinder {
    private OgqBackSearchActivity target;

    /**
     * Each lookup must find a view of the given type under `source`. Otherwise ButterKnife throws,
     * naming the field in the message.
     */
    public OgqBackSearchActivity_ViewBinding(OgqBackSearchActivity target, View source) {
        this.target = target;

        target.m_searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'm_searchEditText'", EditText.class);
        target.m_resultList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'm_resultList'", ListView.class);
        target.m_emptySearchLayout = Utils.findRequiredViewAsType(source, R.id.search_no_recent, "field 'm_emptySearchLayout'", LinearLayout.class);
        target.m_searchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'm_searchIcon'", ImageView.class);
        target.m_searchClose = Utils.findRequiredViewAsType(source, R.id.search_icon_close, "field 'm_searchClose'", ImageView.class);
    }

    @Override
    public void unbind() {
        OgqBackSearchActivity target = this.target;
        // A second `unbind` throws here. The activity sets its `Unbinder` to null after the first
        // call, so it never unbinds twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The activity reference is dropped first, and then each view field is cleared, so the
        // destroyed activity no longer holds its views.
        this.target = null;

        target.m_searchEditText = null;
        target.m_resultList = null;
        target.m_emptySearchLayout = null;
        target.m_searchIcon = null;
        target.m_searchClose = null;
    }
}
