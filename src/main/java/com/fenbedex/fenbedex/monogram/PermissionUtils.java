/*
 * Checks runtime permissions and routes the outcome to a PermissionCallback without showing the
 * system dialog; only requestPermissionsForResult asks the system. Both routing methods call
 * onAllPermissionsGranted when nothing is denied. Otherwise they check the rationale flag of each
 * denied permission to choose between onPermissionsGranted and onPermissionsDenied.
 */
package com.fenbedex.fenbedex.monogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionUtils {

  public static List<String> getDeniedPermissions(Context context, String[] permissions) {
    // составляем массив из пермишенов
    List<String> denied = new ArrayList<>();
    // Keeps input order and duplicates; an empty input gives an empty list.
    for (int i = 0; i < permissions.length; i++) {
      if (!hasPermission(context, permissions[i])) {
        denied.add(permissions[i]);
      }
    }
    return denied;
  }

  public static boolean hasPermission(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The cast requires an Activity context. The platform also returns false for a permission that
   * was never requested, so such permissions are treated as don't-ask-again below.
   */
  public static boolean shouldShowRationale(Context context, String permission) {
    // показать пояснение
    return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
  }

  /**
   * Проверка разрешений:
   * какие выдали, какие нет
   */
  public static void requestPermissions(Context context, String[] permissions, PermissionCallback callback) {
    List<String> deniedPermissions = getDeniedPermissions(context, permissions);
    if (deniedPermissions.size() == 0) {
      callback.onAllPermissionsGranted();
    } else {
      // If any denied permission has no rationale, onPermissionsDenied receives the full input
      // array; otherwise onPermissionsGranted receives it. For example, with A and B denied and a
      // rationale only for A, this calls onPermissionsDenied with every input permission.
      boolean dontAskAnymore = false;
      for (int i = 0; i < deniedPermissions.size(); i++) {
        if (!shouldShowRationale(context, deniedPermissions.get(i))) {
          dontAskAnymore = true;
          break;
        }
      }
      if (dontAskAnymore) callback.onPermissionsDenied(permissions);
      else callback.onPermissionsGranted(permissions);
    }
  }

  /**
   * Проверка разрешений:
   * какие выдали, какие нет
   */
  public static void requestPermissionsWithRationale(Context context, String[] permissions, PermissionCallback callback) {
    List<String> deniedPermissions = getDeniedPermissions(context, permissions);
    if (deniedPermissions.size() == 0) {
      callback.onAllPermissionsGranted();
    } else {
      // Here a single denied permission with a rationale is enough for onPermissionsGranted, and
      // only the denied permissions are passed, so the same A and B case calls
      // onPermissionsGranted(A, B).
      boolean dontAskAnymore = true;
      for (int i = 0; i < deniedPermissions.size(); i++) {
        if (shouldShowRationale(context, deniedPermissions.get(i))) {
          dontAskAnymore = false;
          break;
        }
      }
      String[] requestPermissions = deniedPermissions.toArray(new String[deniedPermissions.size()]);
      if (dontAskAnymore) callback.onPermissionsDenied(requestPermissions);
      else callback.onPermissionsGranted(requestPermissions);
    }
  }

  /**
   * Request permissions
   */
  public static void requestPermissionsForResult(Context context, String[] permissions, int requestCode) {
    // The result arrives in the Activity's onRequestPermissionsResult with this requestCode, so
    // the context must be an Activity.
    ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
  }

  /**
   * настройки программы
   */
  public static void openAppSettings(Context context) {
    Intent intent = new Intent();
    // NEW_TASK lets a non-Activity context start the settings screen. On API 9 and later the
    // intent opens this package's app details page.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      Uri uri = Uri.fromParts("package", context.getPackageName(), null);
      intent.setData(uri);
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
    }
    context.startActivity(intent);
  }

  public interface PermissionCallback {
    void onPermissionsGranted(String... permissions);

    void onPermissionsDenied(String... permissions);

    void onAllPermissionsGranted();
  }
}
