/*
 * Keeps one Activity, set by saveBase, and uses it to read installed package details, check and
 * request storage permissions, and convert dp to pixels; humanSize only formats byte counts.
 * saveBase must run before any method that touches mActivity, or those calls dereference null.
 * beginPermission reports through ICheckPermission, except when it has to request permissions. In
 * that case it returns without a callback, and the answer arrives at the activity's permission
 * result with PERMISSION_CODE.
 */
package com.evrimex.assist;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.Locale;

final class ComUtil {
    private static Activity mActivity;
    /**
     * Cached screen density; 0f means it has not been read yet, so getRealDensity reads it once
     * per process.
     */
    private static float fDensity = 0f;
    private static final String[] permissionArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    // for permission requests
    protected static int PERMISSION_CODE = 159;

    protected static void saveBase(Activity activity) {
        mActivity = activity;
    }

    // read an installed package, get name/icon/size
    protected static SerializableData parseApkInfo(final String pkgName) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = mActivity.getPackageManager().getPackageInfo(
                    pkgName,
                    PackageManager.GET_ACTIVITIES
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached with null when the package is not installed; callers get null instead of partial
        // data.
        if (null == pkgInfo) {
            return null;
        }
        // create new game data
        SerializableData gameData = new SerializableData();
        gameData.gameIcon = pkgInfo.applicationInfo.loadIcon(mActivity.getPackageManager());
        gameData.gameLabel = pkgInfo.applicationInfo.loadLabel(mActivity.getPackageManager());
        // APK size in bytes from the file at publicSourceDir; File.length gives 0 if that path
        // cannot be read.
        gameData.gameSize = new File(pkgInfo.applicationInfo.publicSourceDir).length();
        gameData.pkgName = pkgInfo.packageName;
        gameData.verName = pkgInfo.versionName;
        gameData.verCode = pkgInfo.versionCode;

        return gameData;
    }

    // 字节参数转化成字符串
    // Ex: humanSize(1024) = 1.0K
    protected static String humanSize(final long size) {
        // B/KB/MB/GB
        if (size >= 0 && size < 1024) {
            // %s prints the long as a plain integer, so 512 gives "512B".
            return String.format(Locale.getDefault(), "%sB", size);

        } else if (size >= 1024 && size < 1024 * 1024) {
            // Example: 1536 / 1024f = 1.5, so the result is "1.5K"; the default locale may use a
            // comma as the decimal separator.
            return String.format(Locale.getDefault(), "%.1fK", size / 1024f);

        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            // size / 1024 is integer division before the float step, so 1572864 becomes 1536, then
            // 1.5, giving "1.5M".
            return String.format(Locale.getDefault(), "%.1fM", size / 1024 / 1024f);

        } else {
            // Negative sizes also land here, and integer division makes small ones "0.0G".
            return String.format(Locale.getDefault(), "%.1fG", size / 1024 / 1024 / 1024f);
        }

    }

    protected static void beginPermission(final ICheckPermission iCheckPermission) {
        boolean bSdCardOk = true;
        // below Android 11 no storage permission check is done here
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below Android 11 both flags are reported as true without checking anything.
            iCheckPermission.checkAllPermission(bSdCardOk, bSdCardOk);
            return;
        }
        // verify storage permission
        bSdCardOk = verifyPermissions();
        if (!bSdCardOk) {
            // storage permissions missing, request them
            requestPermission();
            // No callback on this path.
            return;
        }

        // application has got all permissions
        iCheckPermission.checkAllPermission(bSdCardOk, bSdCardOk);
    }

    protected static boolean verifyPermissions() {
        // Returns false at the first permission not yet granted.
        for (String perms : permissionArr) {
            if (needPMSGranted(perms)) {
                return false;
            }
        }
        return true;
    }

    // use density to calculate the real dp
    protected static int makeDensity(final float dp) {
        float des = getRealDensity();
        // Adds 0.5 to round to nearest: 10dp at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * des + 0.5f);
    }

    // 获取Density
    private static float getRealDensity() {
        if (fDensity == 0f) {
            DisplayMetrics dm;
            try {
                dm = new DisplayMetrics();
                mActivity.getDisplay().getRealMetrics(dm);
            } catch (Error error) {
                dm = mActivity.getResources().getDisplayMetrics();
            }

            // Stored in a static field, so later calls reuse this value even if the display
            // changes.
            fDensity = dm.density;
        }

        return fDensity;
    }

    // check whether the permission still has to be granted
    private static boolean needPMSGranted(final String perms) {
        int result = ActivityCompat.checkSelfPermission(mActivity, perms);
        if (PackageManager.PERMISSION_GRANTED == result) {
            return false;    // don't need setting
        }
        return true;    // need setting
    }

    private static void requestPermission() {
        ActivityCompat.requestPermissions(mActivity, permissionArr, PERMISSION_CODE);
    }
}
