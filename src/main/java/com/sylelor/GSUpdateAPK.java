/*
 * Checks whether Google Play installed the game and shows an update dialog that cannot be
 * dismissed. One button opens the APK download link in a viewer, and the other asks the game's
 * message handler to open the teach page.
 */
package com.sylelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.godgame.ToolBox.R;
import com.sylelor.activity.GameInstance;

public class GSUpdateAPK {
    private static final String GOOGLE_PLAY_INSTALLER = "com.android.vending";

    public static boolean checkIsDownloadFromGooglePlay(Context context) {
        // The constant comes first and getInstallerPackageName never returns null, so a game
        // installed by hand simply gives false.
        return GOOGLE_PLAY_INSTALLER.equals(getInstallerPackageName(context));
    }

    /**
     * The package that installed the game, "" when none is known (installed by hand).
     */
    public static String getInstallerPackageName(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /**
     * One button opens the APK URL, the other the teach URL in the purchase layout's popup.
     */
    public static void showNeedUpdateDialog(String msg, final String apkUrl, final String teachUrl, final Context context) {
        // setCancelable(false) stops back and outside touches from closing the dialog, so only its
        // buttons do.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.update_apk_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                    }
                })
                .setNeutralButton(R.string.update_apk_teach, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posted to GameInstance's main-looper handler, where PurchaseLayout opens
                        // the URL string in its popup window.
                        GameInstance.postMessage(GameInstance.GodGameMessages.PURCHASE_OPEN_TEACHWINDOW.ordinal(), 0, 0, teachUrl);
                    }
                })
                .show();
    }
}
