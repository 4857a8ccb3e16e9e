/*
 * Connects LiveWatchPreviewActivity's view fields and button clicks to its layout. The constructor
 * looks up the preview, background and progress views and attaches debounced click listeners that
 * call the back and set handlers. unbind detaches both listeners and nulls every field, and a
 * second unbind throws IllegalStateException.
 */
package dd.solverio.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dd.solverio.R;

public final class LiveWatchPreviewActivity_ViewBinding implements Unbinder
{
    private LiveWatchPreviewActivity target;

    private View btnBackView;
    private View btnSetView;

    public LiveWatchPreviewActivity_ViewBinding(LiveWatchPreviewActivity target, View view)
    {
        this.target = target;

        // Each lookup is required, so a missing id or a wrong view type fails with the quoted
        // field name in the message.
        target.m_Preview = Utils.findRequiredViewAsType(view, R.id.preview, "field 'm_Preview'", ImageView.class);
        target.m_BGImageView = Utils.findRequiredViewAsType(view, R.id.bgimage, "field 'm_BGImageView'", ImageView.class);

        target.watchProgress = Utils.findRequiredView(view, R.id.watch_progress, "field 'watchProgress'");

        btnBackView = Utils.findRequiredView(view, R.id.btn_back, "method 'OnClickBtnBack'");
        btnBackView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnClickBtnBack(v);
            }
        });

        btnSetView = Utils.findRequiredView(view, R.id.btn_set, "method 'OnClickBtnSet'");

        btnSetView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnClickBtnSet(v);
            }
        });
    }

    @Override
    public void unbind()
    {
        LiveWatchPreviewActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any repeat call hit the check above.
        this.target = null;

        target.m_Preview = null;
        target.m_BGImageView = null;

        target.watchProgress = null;

        btnBackView.setOnClickListener(null);
        btnBackView = null;

        btnSetView.setOnClickListener(null);
        btnSetView = null;
    }
}
