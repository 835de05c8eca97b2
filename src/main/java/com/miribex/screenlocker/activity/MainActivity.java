/*
 * Home screen. It records the screen size and device info in AppConfig, starts DaemonService, and
 * opens the wallpaper, password, theme and settings screens from four buttons, logging each tap as
 * a "home_click" analytics event. On a first launch, as tracked by a marker in the "temp"
 * preferences, it clears the online material on the SD card once. The background image is decoded
 * from assets in onStart and recycled in onStop, so its bitmap exists only while the screen is
 * visible.
 */
package com.miribex.screenlocker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.onlinestore.activity.OnlinePasswordActivity;
import com.miribex.screenlocker.onlinestore.activity.OnlineThemeActivity;
import com.miribex.screenlocker.onlinestore.activity.OnlineWallpaperActivity;
import com.miribex.screenlocker.onlinestore.resource.OnlineResourceManager;
import com.miribex.screenlocker.service.DaemonService;
import com.miribex.screenlocker.util.DebugLog;
import com.miribex.screenlocker.util.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import org.cyvirix.lib.activity.BaseFragmentActivity;
import org.cyvirix.lib.bitmap.BitmapUtil;
import org.cyvirix.lib.screen.ScreenUtil;
import org.cyvirix.lib.util.SharedPreferenceUtils;


public class MainActivity extends BaseFragmentActivity {

    /**
     * Owned by this activity from onStart to onStop, and null while stopped.
     */
    private Bitmap backgroundBitmap;

    /**
     * Runs in onCreate before the service starts and before the buttons are wired, so AppConfig
     * holds these values before any screen opened from here starts.
     */
    private void initDefaultSettings(){
        AppConfig.screenWidth = ScreenUtil.getScreenWidth(this);
        AppConfig.screenHeight = ScreenUtil.getScreenHeight(this);
        AppConfig.deviceInfo = DeviceInfo.getInfo(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initDefaultSettings();

        // Logs the process id before and after startService.
        DebugLog.log("WWWWWW","===MainActivity==onCreate==="+android.os.Process.myPid());
        //start the daemon service
        startService(new Intent(this, DaemonService.class));
        DebugLog.log("WWWWWW","===MainActivity==onCreate==startService==="+android.os.Process.myPid());

        findViewById(R.id.btnWallerPaper).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // All four buttons send the same event name. Only the "type" value tells them
                // apart.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "home_wallpaper_click");
                MobclickAgent.onEvent(MainActivity.this, "home_click", map);

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, OnlineWallpaperActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnPwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "home_pwd_click");
                MobclickAgent.onEvent(MainActivity.this, "home_click", map);

                Intent intent = new Intent(MainActivity.this, OnlinePasswordActivity.class);

                startActivity(intent);
            }
        });
        findViewById(R.id.btnTheme).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "home_theme_click");
                MobclickAgent.onEvent(MainActivity.this, "home_click", map);

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, OnlineThemeActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "home_setting_click");
                MobclickAgent.onEvent(MainActivity.this, "home_click", map);

                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);

            }

        });

        // Looked up here because onStart, which follows onCreate, sets its image without a null
        // check.
        backgroundView = (ImageView) findViewById(R.id.img_bg);
        // 首次启动时清理一次SD卡上的在线素材
        try {

            // A null value means the marker was never written. After the clear it becomes "yes",
            // so later launches skip the clear. Any exception is swallowed; if the clear itself
            // throws, the marker stays unset and the clear runs again on the next launch.
            if (SharedPreferenceUtils.getPara(MainActivity.this, "temp", "screenlocker_online_store_sd_material_clear") == null) {
                OnlineResourceManager.clearSdMaterial();

                SharedPreferenceUtils.setPara(MainActivity.this, "temp", "screenlocker_online_store_sd_material_clear", "yes");
            }
        } catch (Exception e) {

        }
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

    private ImageView backgroundView;

    @Override
    public void onStart() {
        super.onStart();
        // The view lets go of the old bitmap before that bitmap is recycled, so it does not draw a
        // recycled one.
        if (backgroundView != null)
            backgroundView.setImageBitmap(null);
        if (backgroundBitmap != null) {
            if (!backgroundBitmap.isRecycled())
                backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // A fresh bitmap is decoded on every start, because onStop recycles the previous one.
        backgroundBitmap = BitmapUtil.decodeAsset(getResources(), "home_img_bg.jpg");
        backgroundView.setImageBitmap(backgroundBitmap);


    }

    @Override
    public void onStop() {
        super.onStop();

        if (backgroundView != null)
            backgroundView.setImageBitmap(null);
        if (backgroundBitmap != null) {
            if (!backgroundBitmap.isRecycled())
                backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }
}
