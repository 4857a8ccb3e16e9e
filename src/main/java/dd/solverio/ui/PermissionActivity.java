/*
 * Asks for one runtime permission, named by the "PERMISSION_KEY" intent extra, and then closes.
 * onCreate shows the layout and calls RequestPremission, which either shows the system dialog or
 * sets the guide flag. When it sets the flag, the layout stays up so the user can open settings or
 * cancel. onRequestPermissionsResult reads the same flag to decide between closing and guiding.
 */
package dd.solverio.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import dd.solverio.R;

public class PermissionActivity extends Activity
{
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored.
     */
    public static final int REQUEST_PERMISSION = 1;
    private static final String TAG = "PermissionActivity";

    private String mPermission = "";
    /**
     * True once the flow has fallen to the guide path; a later denial then closes the activity
     * instead of guiding again.
     */
    private boolean m_isPremissionGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_permission);
            IniLayout();

            if(getIntent() != null)
            {
                mPermission = getIntent().getStringExtra("PERMISSION_KEY");
                // Below Android M permissions are granted at install, so the activity closes, as
                // it also does when the permission is already held.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(PermissionActivity.this, mPermission) != PackageManager.PERMISSION_GRANTED)
                    RequestPremission();
                else
                    finishAffinity();
            }
            else
            {
                finishAffinity();
            }
        }
        catch (Exception e)
        {}
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION)
        {
            try
            {
                // Only the first result is read, since exactly one permission is requested.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    finishAffinity();
                }
                else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                    // A denial closes the activity when a rationale is still allowed or the guide
                    // was already flagged. Otherwise the guide flag is set and the layout stays
                    // up, since the system will not prompt again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || m_isPremissionGuide)
                        finishAffinity();
                    else
                    {
                        RequestPremissionGuide();
                    }
                }
            }
            catch (Exception e)
            {}
        }
    }

    private void IniLayout()
    {
        try
        {
            ImageView button_ok = (ImageView) findViewById(R.id.button_ok);
            ImageView button_cancel = (ImageView) findViewById(R.id.button_cancel);
            button_ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Open this app's system settings page so the user can grant the permission manually
                    Uri uri               = Uri.fromParts("package", getPackageName(), null);
                    // A "package:" URI with this app's name opens its details page in system
                    // settings.
                    Intent intent_ok      = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivity(intent_ok);

                    // finishAffinity closes this activity and those below it in the task, while
                    // the settings screen stays open.
                    finishAffinity();
                }
            });

            button_cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finishAffinity();
                }
            });
        }
        catch (Exception e)
        {}
    }

    private void RequestPremission()
    {
        try
        {
            // Reset on every request so a stale guide flag cannot close the activity early.
            m_isPremissionGuide = false;
            // When a rationale is due, no system dialog is shown; the layout's buttons guide the
            // user instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission))
            {
                RequestPremissionGuide();
            }
            else
            {
                m_isPremissionGuide = false;
                ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{mPermission}, REQUEST_PERMISSION);
            }
        }
        catch (Exception e)
        {}
    }

    private void RequestPremissionGuide()
    {
        try
        {
            // Only sets the flag; the guide the user sees is the layout set in onCreate.
            m_isPremissionGuide = true;
        }
        catch (Exception e)
        {}
    }

}
