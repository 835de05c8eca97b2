/*
 * Main lock screen. onCreate loads the gesture setting and inflates the root view into a
 * LockOverlay instead of setContentView. It then builds a two-page pager holding the lock view and
 * a picture-PIN page, shows the overlay and hides the system bars. Scrolling the pager fades in a
 * blurred copy of the wallpaper, and that blur is computed on a worker thread. The handler is
 * handed to the pager, the PIN view and the scroller layout; its messages finish the screen, open
 * the camera proxy, fade out, or move the pager back to its start page. onDestroy releases the PIN
 * view and recycles both bitmaps.
 */
package com.miribex.screenlocker.activity.lockermake;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.application.ScreenLockerApplication;
import com.miribex.screenlocker.util.DeviceInfo;
import com.miribex.screenlocker.util.StorageUtil;
import com.miribex.screenlocker.util.image.BitmapBlur;
import com.miribex.screenlocker.view.LockOverlay;
import com.miribex.screenlocker.view.LockerViewPager;
import com.miribex.screenlocker.view.ScrollerLayout;
import com.miribex.screenlocker.widget.PicturePINUnlockView;
import com.miribex.screenlocker.widget.ScreenLockView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import org.cyvirix.lib.bitmap.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.cyvirix.lib.screen.ScreenUtil;
import org.cyvirix.lib.util.SharedPreferenceUtils;

/**
 * 主锁屏
 */
public class ScreenLocker extends FragmentActivity implements LockerViewPager.ScrollChangedListener {
    /**
     * These are message codes carried in Message.what; handleMessage tests each one with ==, so a
     * message triggers one action.
     */
    public static int MSG_FINISH = 1;
    public static int MSG_START_PROXY = 2;
    public static int MSG_FADE_OUT = 4;
    public static int MSG_SET_ITEM = 8;

    private static String TAG = "MAINLOCKER";

    private LockOverlay lockerWindow;
    private LockerViewPager viewPager;
    /**
     * True when the UnLockGestureDirection setting is up; the pager then scrolls vertically and
     * the lock view is page 0.
     */
    private boolean verticalGesture = false;
    private ImageView mainBackground;
    private ImageView blurBackground;
    private View rootView;
    private Bitmap background;
    private ScreenLockView screenLockView;
    private PicturePINUnlockView pinView;

    /**
     * Pager index of the lock view: 0 when vertical and 1 when horizontal. MSG_SET_ITEM scrolls
     * back to it.
     */
    private int startItem = 0;

    private float blurAlpha = 0;

    /**
     * Toggled by each onTouchDown to alternate text and icon hints; it is reset when a scroll
     * reaches an edge.
     */
    private boolean isFlipped = false;
    private Bitmap blurBitmap;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_FINISH == msg.what) {
                // The overlay is hidden explicitly because onDestroy never hides it.
                lockerWindow.hide();
                finish();
                overridePendingTransition(0, 0);
            } else if (MSG_START_PROXY == msg.what) {
                lockerWindow.hide();
                // LockerProxyActivity opens the camera because lock_proxy is true, and it
                // relaunches this screen when it is destroyed.
                Intent proxyIntent = new Intent(
                        ScreenLocker.this, LockerProxyActivity.class);
                proxyIntent.putExtra("lock_proxy", true);
                startActivity(proxyIntent);
                finish();
                overridePendingTransition(0, 0);
            } else if (MSG_FADE_OUT == msg.what) {
                // Fades the root view out over 100 ms. The overlay is hidden and the activity
                // finished only when the animation ends, so the fade stays visible.
                Animator animator =  ObjectAnimator.ofFloat(
                        rootView, "alpha", 1, 0).setDuration(100);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lockerWindow.hide();
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            } else if (MSG_SET_ITEM  == msg.what) {
                // viewPager is null until initViews has run.
                if (viewPager != null)
                    viewPager.setCurrentItem(startItem, true);
            }
        }
    };

    private void addPinView(FrameLayout layout) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        //图片PIN
        String lock_style =  SharedPreferenceUtils.getPara(ScreenLockerApplication.getAppContext().getApplicationContext(), "Setting", "lock_style");
        // Only the pic_pin style adds a view; otherwise the page stays empty and pinView stays
        // null, which onDestroy checks.
        if ("pic_pin".equalsIgnoreCase(lock_style)) {
            pinView = new PicturePINUnlockView(this).setCallbackHandler(handler).setTitle(getString(R.string.save_style_title_now));
            layout.addView(pinView, lp);
            return;
        }

    }

    private void loadSettings() {
        // Any other value, including a missing setting, means horizontal.
        verticalGesture = "up".equalsIgnoreCase(SharedPreferenceUtils.getPara(
                getApplicationContext(), "Setting", "UnLockGestureDirection"));

        startItem = verticalGesture ? 0 : 1;
        AppConfig.deviceInfo = DeviceInfo.getInfo(this);
    }


    private void initViews() {
        // This needs rootView inflated and the settings loaded, which onCreate does first.
        viewPager = (LockerViewPager) rootView.findViewById(R.id.main_locker);
        viewPager.setMainHandler(handler);
        screenLockView = new ScreenLockView(this);

        screenLockView.refreshHints();

        // A touch on the camera target is flagged on the pager, and each scroll step of the
        // scroller layout clears the flag again.
        screenLockView.setOnCameraTouchListener(new ScreenLockView.CameraTouchListener() {
            @Override
            public void onCameraTouch() {
                viewPager.setCameraTouched(true);
            }
        });

        final List<View> pages = new ArrayList<View>();

        // The PIN page is always added, even when empty, so the pager always has two pages.
        FrameLayout pinLay = new FrameLayout(this);

        addPinView(pinLay);

        viewPager.setVertical(verticalGesture);

        // The lock view sits at startItem in both orders, so the PIN page is one swipe away from
        // the starting page.
        if (verticalGesture) {
            pages.add(0, screenLockView);
            pages.add(1, pinLay);
        } else {
            pages.add(0, pinLay);
            pages.add(1, screenLockView);
        }


        // Each page's view doubles as its key, so isViewFromObject is an identity check. Views
        // enter and leave the container as the pager asks for them.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        viewPager.setAdapter(adapter);
        // Jumps to the lock view without a scroll animation.
        viewPager.setCurrentItem(startItem);
        viewPager.setOnScrollChangedListener(this);

        mainBackground = (ImageView) rootView.findViewById(R.id.main_background);
        blurBackground = (ImageView) rootView.findViewById(R.id.blur_background);

        // Decodes only when no live bitmap is held. It tries the saved locker_background file in
        // app storage first, then falls back to the bundled wallpaper.jpg asset if that fails.
        if (background == null || background.isRecycled()) {
            background = BitmapUtil.decodeFile(this,
                    StorageUtil.getStorageDir(this) + File.separator + "locker_background");
            if (background == null || background.isRecycled())
                background = BitmapUtil.decodeAsset(getResources(), "wallpaper.jpg");

            if (blurBitmap == null || blurBitmap.isRecycled()) {
                try {
                    // The blur runs off the main thread, and the result is posted back to the main
                    // looper. It is applied with the current blurAlpha so a scroll made meanwhile
                    // is reflected. onDestroy recycles under the same lock, so the blur never reads
                    // a recycled background, and a blur that starts after it finds none and is null.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ScreenLocker.this) {
                                blurBitmap = BitmapBlur.blur(background, 50, false);
                            }
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    blurBackground.setImageBitmap(blurBitmap);
                                    blurBackground.setAlpha(blurAlpha);
                                }
                            });
                        }
                    });
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mainBackground.setImageBitmap(background);


        ScrollerLayout scrollerLayout = (ScrollerLayout)rootView.findViewById(R.id.scroller_layout);
        scrollerLayout.setOnComputeScrolledListener(new ScrollerLayout.ScrollListener() {
            @Override
            public void onScrollStep() {
                viewPager.setCameraTouched(false);
            }
        });

        scrollerLayout.setMainHandler(handler);
    }

    @Override
    public void onTouchDown() {
        // Alternates the hints: the first touch shows the text hint and the next one shows the
        // icon hint.
        if (screenLockView != null && !isFlipped) {
            screenLockView.showTextHint();
        } else
            screenLockView.showIconHint();

        isFlipped = !isFlipped;
    }

    @Override
    public void onScrolled(int x, int y) {
        int width = ScreenUtil.getScreenWidth(this);
        // Example: with width 1080 and x = -270, 2 * 270 / 1080 = 0.5. From x = 540 on, the value
        // reaches 1, so half a screen of scroll gives full blur.
        blurAlpha = 2 * Math.abs(x) / (float) width;
        if (blurBackground != null && mainBackground != null) {
            Log.i(TAG, "onScrollChanged: " + blurAlpha);
            if(blurAlpha>=1){
                blurBackground.setAlpha(1.0f);
            }else{
                blurBackground.setAlpha(blurAlpha);
            }
        }

        // At either end offset, 0 or the full width, the flip state resets and the icon hint
        // returns after one second.
        if (screenLockView != null && (x == 0 || x == width)) {
            isFlipped = false;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenLockView.showIconHint();
                }
            }, 1000);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counts one analytics event for each lock screen created.
        MobclickAgent.onEvent(this, "screen_lock_count");

        // Settings come first because initViews reads verticalGesture and startItem.
        loadSettings();
        rootView = View.inflate(this, R.layout.main_screenlocker, null);

        // The root view goes into a LockOverlay, not setContentView. The overlay is shown only
        // after initViews has set up the pager and the backgrounds.
        lockerWindow = new LockOverlay(this);
        lockerWindow.setView(rootView);

        //初始化UI
        initViews();
        lockerWindow.show();
        //隐藏虚拟按键及状态栏
        int uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // API 16 adds the full-screen and stable-layout flags. API 19 adds sticky immersive mode,
        // in which bars swiped into view hide again by themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        rootView.setSystemUiVisibility(uiFlags);
    }



    @Override
    protected void onDestroy() {
        if (pinView != null)
            pinView.release();
        // The views drop their bitmaps first, so nothing draws a bitmap that is about to be
        // recycled.
        mainBackground.setImageBitmap(null);
        blurBackground.setImageBitmap(null);
        synchronized (this) {
            if (background!=null && !background.isRecycled()) {
                background.recycle();
            }
            background = null;
            if (blurBitmap!=null && !blurBitmap.isRecycled())
                blurBitmap.recycle();
            blurBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it cannot dismiss the lock screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
