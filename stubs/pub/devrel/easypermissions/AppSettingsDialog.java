/* Stand-in for the EasyPermissions library's settings dialog: show opens the app's settings page. */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    private final Activity mActivity;

    private AppSettingsDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens settings directly; the library asks first in a dialog.
     */
    public void show() {
        mActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null)));
    }

    public static class Builder {
        private final Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity);
        }
    }
}
