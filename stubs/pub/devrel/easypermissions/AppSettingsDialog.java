/*
 * Stand-in for EasyPermissions (pub.devrel.easypermissions): the dialog that sends the user to the
 * app's system settings.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.app.AlertDialog;

/**
 * Explains why a permission turned down for good is needed; its positive button opens this app's
 * page in the system settings, where the permission can be granted.
 */
public class AppSettingsDialog {

    /**
     * This builder has no setTitle or setRequestCode, both offered by the library's builder, so
     * the dialog here shows no title.
     */
    public static class Builder {
        private final Activity activity;
        private String rationale;
        private String positiveButton;
        private String negativeButton;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The explanation shown. */
        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        /** Text of the button that opens the settings. */
        public Builder setPositiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        /** Text of the button that only closes the dialog. */
        public Builder setNegativeButton(String negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }

    private final Builder builder;

    private AppSettingsDialog(Builder builder) {
        this.builder = builder;
    }

    /** Shows the dialog. */
    public void show() {
        final Activity activity = builder.activity;
        new AlertDialog.Builder(activity)
                .setMessage(builder.rationale)
                .setPositiveButton(builder.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started with startActivity, so no result comes back; the library starts
                        // the settings screen for a result, so the activity can check the
                        // permission again in onActivityResult.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(builder.negativeButton, null)
                .show();
    }
}
