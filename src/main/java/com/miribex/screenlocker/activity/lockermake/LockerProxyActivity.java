/*
 * Bridges the lock screen to a camera app and back. When started with lock_proxy set, onStart asks
 * findCameraPackage for a camera, starts a still-image intent, clears the extra and registers a
 * HomeTraceReceiver for CLOSE_SYSTEM_DIALOGS. Without the extra it finishes at once. onDestroy
 * unregisters that receiver and restarts ScreenLocker, so destroying this activity always brings
 * the lock screen back.
 */
package com.miribex.screenlocker.activity.lockermake;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

import com.miribex.screenlocker.receiver.HomeTraceReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class LockerProxyActivity extends LockerBaseActivity {

    private HomeTraceReceiver homeReceiver;


    /**********************************
     * 查找相机应用的包名，遇到系统相机即停止
     ************************************************/
    public String findCameraPackage(Activity activity) {
        try {
            String cameraPackageName = null;

            PackageManager packageManager = activity.getPackageManager();
            List<PackageInfo> packages = packageManager
                    .getInstalledPackages(0);
            // A non-system match is remembered and the scan goes on, while a system match ends it.
            // If a user-installed app labelled Camera comes before the system camera, the system
            // package is returned. If only user apps match, the last one in list order wins.
            for (int i = 0; i < packages.size(); i++) {
                try {
                    PackageInfo packageInfo = packages.get(i);
                    String appLabel = packageInfo.applicationInfo
                            .loadLabel(activity.getPackageManager()).toString();

                    // 相机应用可能使用的名称
                    String cameraNames = "\u76f8\u673a,\u7167\u76f8\u673a,\u7167\u76f8,\u62cd\u7167,Camera,camera";

                    // The whole label must be one of the comma-separated names.
                    if (Arrays.asList(cameraNames.split(",")).contains(appLabel)) {
                        cameraPackageName = packageInfo.packageName;
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (cameraPackageName != null)
                return cameraPackageName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means that no label matched or that the package list itself could not be read.
        return null;
    }

    /**
     * There is nothing to read or build: this activity sets no layout and only launches the
     * camera.
     */
    @Override
    protected void readIntentExtras() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onDestroy() {
        // homeReceiver is set only when onStart took the lock_proxy branch; unregistering a
        // receiver that was never registered would throw.
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
        Intent intent = new Intent();
        intent.setClass(LockerProxyActivity.this, ScreenLocker.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(
                0,
                0);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean lock_proxy = getIntent().getBooleanExtra("lock_proxy", false);
        if (lock_proxy) {
            Intent intent = new Intent();

            try {

                String cameraPackage = findCameraPackage(LockerProxyActivity.this);
                if (cameraPackage == null) {
                    cameraPackage = "com.android.camera";
                }

                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(cameraPackage);
                // The package is pinned only if it has a launch entry; otherwise any app handling
                // the action may answer.
                if (launchIntent != null) {
                    intent.setPackage(cameraPackage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // API 17 and above use the secure still-image action, which is meant for opening a
            // camera while the device stays locked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
            } else {
                intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            }
            // Clearing the extra on this activity's own intent makes the next onStart, after the
            // camera returns, take the finish branch, so the camera is not opened twice.
            getIntent().putExtra("lock_proxy", false);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The pinned camera does not take this action: any camera app may answer it.
                intent.setPackage(null);
                startActivity(intent);
            }
            homeReceiver = new HomeTraceReceiver();
            IntentFilter filter = new IntentFilter(
                    "android.intent.action.CLOSE_SYSTEM_DIALOGS");
            registerReceiver(homeReceiver, filter);
        } else {
            finish();
        }
    }
}
