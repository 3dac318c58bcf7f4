/*
 * Holds static helpers for shortcuts; the one shown looks up an activity's display label through
 * the PackageManager.
 */
package shortbread;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

class ShortcutUtils
{
    private ShortcutUtils()
    {
    }

    static CharSequence getActivityLabel(Context context,
                                         Class<? extends Activity> cls)
    {
        CharSequence label = null;
        PackageManager pm = context.getPackageManager();
        try
        {
            label = pm.getActivityInfo(new ComponentName(context, cls), 0).loadLabel(pm);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Nothing. We just return null.
        }
        // This is null when the package manager has no entry for the activity, so callers must
        // handle a missing label.
        return label;
    }
}
