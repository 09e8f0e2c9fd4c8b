/*
 * Stand-in for the EasyPermissions library (served only with AndroidX resources): the calls the
 * project makes, done through the Activity's own permission calls.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.List;

public class EasyPermissions {
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Shows the rationale first when the system says it should be shown, then asks. */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String... perms) {
        // Asks even if all are granted; the library skips asking and reports them granted.
        for (String perm : perms) {
            if (activity.shouldShowRequestPermissionRationale(perm)) {
                // Only OK is offered; the library's dialog also has a cancel that reports the
                // permissions denied.
                new AlertDialog.Builder(activity).setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.requestPermissions(perms, requestCode);
                            }
                        }).show();
                return;
            }
        }
        activity.requestPermissions(perms, requestCode);
    }

    /** A denied permission whose rationale the system no longer shows was denied for good. */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            if (!activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }
}
