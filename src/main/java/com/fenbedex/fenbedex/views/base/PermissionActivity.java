/*
 * Base activity that runs a runtime-permission flow through PermissionUtils and reports outcomes
 * to an optional PermissionDialogCallback. requestPermissionsWithExplanation starts the flow.
 * Depending on which PermissionUtils callback fires, it either requests the permissions right away
 * or first shows an explanation dialog, and both routes use request code 1000. The system's answer
 * returns in onRequestPermissionsResult, which runs PermissionUtils again and either forwards to
 * the callback or offers a dialog that leads to app settings. Cancel buttons on these dialogs
 * share one listener that forwards to the callback.
 */
package com.fenbedex.fenbedex.views.base;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.monogram.PermissionUtils;

import kotlin.jvm.internal.Intrinsics;

public abstract class PermissionActivity extends AppCompatActivity {
    /**
     * May be null; every forward to it checks first, so outcomes are dropped while none is set.
     */
    private PermissionDialogCallback callback;
    /**
     * Shared as the negative button by the explanation and settings dialogs, so cancelling either
     * one reaches the callback the same way.
     */
    private final DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which) {
            if (PermissionActivity.this.callback == null) {
                return;
            }
            PermissionDialogCallback permissionDialogCallback = PermissionActivity.this.callback;
            Intrinsics.checkNotNull(permissionDialogCallback);
            permissionDialogCallback.onPermissionConfirmed();
        }
    };

    public interface PermissionDialogCallback {
        void onPermissionBlocked();

        void onPermissionConfirmed();
    }

    /**
     * The positive button runs the given listener; the negative one uses the shared listener.
     */
    private final void showMessageDialog(String str, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(str).setPositiveButton(17039370, onClickListener).setNegativeButton(17039360, this.negativeClickListener).show();
    }

    /**
     * Shown when PermissionUtils reports a denial after the system prompt; its positive button
     * leaves for the app's settings screen through PermissionUtils.
     */
    private final void showSettingsDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.need_permissions).setMessage(R.string.permissions_msg).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                PermissionUtils.openAppSettings(PermissionActivity.this);
            }
        }).setNegativeButton(17039360, this.negativeClickListener).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1000 is handled here, matching the requests made by
        // requestPermissionsWithExplanation; other codes are left to super.
        if (requestCode != 1000) {
            return;
        }
        // Re-runs PermissionUtils on the permissions just answered to decide the outcome; a denial
        // here offers settings instead of requesting again, so this path issues no further
        // request.
        PermissionUtils.requestPermissions(this, permissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onAllPermissionsGranted() {
                if (PermissionActivity.this.callback == null) {
                    return;
                }
                PermissionActivity.PermissionDialogCallback permissionDialogCallback = PermissionActivity.this.callback;
                Intrinsics.checkNotNull(permissionDialogCallback);
                permissionDialogCallback.onPermissionBlocked();
            }

            @Override
            public void onPermissionsDenied(String... permission) {
                Intrinsics.checkNotNullParameter(permission, "permission");
                showSettingsDialog();
            }

            @Override
            public void onPermissionsGranted(String... permission) {
                Intrinsics.checkNotNullParameter(permission, "permission");
                if (PermissionActivity.this.callback == null) {
                    return;
                }
                PermissionActivity.PermissionDialogCallback permissionDialogCallback = PermissionActivity.this.callback;
                Intrinsics.checkNotNull(permissionDialogCallback);
                permissionDialogCallback.onPermissionConfirmed();
            }
        });
    }

    public final void requestPermissionsWithExplanation(String explainMessage, String[] permissions) {
        Intrinsics.checkNotNullParameter(explainMessage, "explainMessage");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        // PermissionUtils picks the route. onPermissionsDenied requests at once, while
        // onPermissionsGranted first shows explainMessage and requests only when the user
        // confirms; either way the answer arrives in onRequestPermissionsResult.
        PermissionUtils.requestPermissionsWithRationale(this, permissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onAllPermissionsGranted() {
                if (PermissionActivity.this.callback == null) {
                    return;
                }
                PermissionActivity.PermissionDialogCallback permissionDialogCallback = PermissionActivity.this.callback;
                Intrinsics.checkNotNull(permissionDialogCallback);
                permissionDialogCallback.onPermissionBlocked();
            }

            @Override
            public void onPermissionsDenied(String... permission) {
                Intrinsics.checkNotNullParameter(permission, "permission");
                PermissionUtils.requestPermissionsForResult(PermissionActivity.this, permissions, 1000);
            }

            @Override
            public void onPermissionsGranted(String... permission) {
                Intrinsics.checkNotNullParameter(permission, "permission");
                showMessageDialog(explainMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        PermissionUtils.requestPermissionsForResult(PermissionActivity.this, permissions, 1000);
                    }
                });
            }
        });
    }

    public final PermissionDialogCallback getCallback() {
        return this.callback;
    }

    public final void setCallback(PermissionDialogCallback permissionDialogCallback) {
        this.callback = permissionDialogCallback;
    }

    /**
     * Not cancelable, so the dialog closes only through one of its two buttons, and each button
     * runs the listener given for it.
     */
    public final void showConfirmDialog(String message, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, positiveClickListener);
        builder.setNegativeButton(R.string.cancel, negativeClickListener);
        AlertDialog create = builder.create();
        Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
        create.show();
    }
}
