/*
 * Runs a two-round, four-number PIN setup over a collage of tappable image cells, then stores the
 * PIN and the collage for the lock screen. onCreate loads the cached style and image paths and
 * builds the collage with a hint image per cell. onViewCreated lays the collage out and wires the
 * cell taps and the delete button. Each tap appends the tapped cell's configured number to
 * inputPin, updates the four indicator dots and blocks input for 100 ms through
 * PasswordStepHandler. The first four numbers are kept in savedPassword, and a matching second
 * round goes to savePassword, which writes preferences and cache files on a worker thread and
 * reports back through the FragmentCallback set in onAttach.
 */
package com.miribex.screenlocker.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.LockActivity;
import com.miribex.screenlocker.callback.FragmentCallback;
import com.miribex.screenlocker.model.bean.PasswordConfigBean;
import com.miribex.screenlocker.model.collage.CollageStyle;
import com.miribex.screenlocker.model.collage.LibTemplateView;
import com.miribex.screenlocker.util.PasswordCodec;
import com.miribex.screenlocker.util.PasswordConfigUtils;
import com.miribex.screenlocker.util.SettingStore;
import com.miribex.screenlocker.util.StorageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.cyvirix.lib.activity.BaseFragmentActivity;
import org.cyvirix.lib.screen.ScreenUtil;
import org.cyvirix.lib.util.SharedPreferenceUtils;

/**
 * Fragment for creating password
 *
 */

public class PasswordSetupFragment extends Fragment {
    /**
     * Turns input back on after each tap through a delayed message; see PasswordStepHandler.
     */
    private PasswordStepHandler handler;
    private Vibrator vibrator;
    private FragmentCallback callback;

    private LibTemplateView templateView;
    private CollageStyle collageStyle;
    private ArrayList<String> imagePaths;//templateView中的图片缓存地址
    private PasswordConfigBean passwordConfig;//创建templateView的config缓存
    /**
     * Passed to setCollageImages as its size argument when the cached bitmaps are loaded.
     */
    private int collageSize = 960;

    private RelativeLayout hintLayout;
    private TextView deleteView, titleView;
    private ImageView lockView1, lockView2, lockView3, lockView4;

    /**
     * First round's four numbers, compared one by one with the second round and handed to
     * savePassword on a match.
     */
    private int[] savedPassword = new int[4];
    /**
     * firstStep stays true until a first round of four is done. animationDone is set by bounce's
     * listener. inputEnabled gates taps: each tap clears it and message 1 sets it again 100 ms
     * later.
     */
    private boolean firstStep = true, animationDone = true, inputEnabled = true;

    //for bounce animation
    private void bounce(View view) {
        // Squeezes to 60%, overshoots to 110% and settles at 1, over 300 ms with deceleration.
        ObjectAnimator scaleHorizontal = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0.6f, 1.1f, 1f);
        ObjectAnimator scaleVertical = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0.6f, 1.1f, 1f);

        // The set gives both animators the same duration, so one listener on the vertical animator
        // tracks the whole bounce.
        scaleVertical.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animationDone = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.setDuration(300);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.playTogether(scaleHorizontal, scaleVertical);
        animationSet.setTarget(view);
        animationSet.start();
    }

    /**
     * Grows to 140% and back over 300 ms at a linear rate. The listener is attached to one
     * animator of the pair, and updateIndicators uses its end to reset the dots after the fourth
     * entry.
     */
    private void pulse(View view, Animator.AnimatorListener listener) {
        ObjectAnimator scaleHorizontal = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 1.4f, 1f);
        ObjectAnimator scaleVertical = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 1.4f, 1f);

        if (listener != null) {
            scaleHorizontal.addListener(listener);
        }

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.setDuration(300);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.playTogether(scaleHorizontal, scaleVertical);
        animationSet.setTarget(view);
        animationSet.start();
    }

    /**
     * Disk work runs on a worker thread; only the final callback is posted back to the main
     * looper. The showProgress() call here is paired with the hideProgress() call in that
     * posted runnable.
     */
    private void savePassword(final int[] pins) {
        // The analytics event is logged before any UI or disk work starts.
        MobclickAgent.onEvent(getContext(), "screen_lock_password_apply");

        // Held here: the fragment may be detached before the worker below is done.
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        activity.showProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache dir is prepared first because every bitmap path below is built from
                // getCacheDirPath.
                StorageUtil.prepareCacheDir(activity);
                // Each number is encoded on its own and stored under its own key, key_password_1
                // to key_password_4, in the pref_password file.
                String pass1 = PasswordCodec.encode(String.valueOf(pins[0]));
                String pass2 = PasswordCodec.encode(String.valueOf(pins[1]));
                String pass3 = PasswordCodec.encode(String.valueOf(pins[2]));
                String pass4 = PasswordCodec.encode(String.valueOf(pins[3]));
                SharedPreferenceUtils.setPara(activity, "pref_password", "key_password_1", pass1);
                SharedPreferenceUtils.setPara(activity, "pref_password", "key_password_2", pass2);
                SharedPreferenceUtils.setPara(activity, "pref_password", "key_password_3", pass3);
                SharedPreferenceUtils.setPara(activity, "pref_password", "key_password_4", pass4);//会将最近一次保存的密码写入sp
                // Counter for the file names; it advances once per item bitmap.
                int i = 0;
                ArrayList<String> paths = new ArrayList<String>();
                // Files are named miribex_0, miribex_1, and so on, in item order. A new save
                // overwrites earlier files with the same index. Each is JPEG at quality 100.
                for (Bitmap bitmap : templateView.getAllItemBitmaps()) {//缓存templateView中的所有小图
                    String path = "miribex_" + i++;
                    PasswordConfigUtils.saveBitmap(bitmap, StorageUtil.getCacheDirPath(activity) + File.separator + path, Bitmap.CompressFormat.JPEG, 100);
                    paths.add(StorageUtil.getCacheDirPath(activity) + File.separator + path);
                }
                // The config and path list are written with false, whereas initData reads them
                // back with true.
                PasswordConfigUtils.writeStyleCache(activity, passwordConfig, false);//缓存config
                PasswordConfigUtils.writePathCache(activity, paths, false);//缓存paths
                // the lock style is image password
                SharedPreferenceUtils.setPara(activity.getApplicationContext(), "Setting", "lock_style", "pic_pin");
                // Switches the locker on once the password and images are in place.
                SettingStore.setValue(activity, "locker_switch", "open");
                // Posted to the main looper because hideProgress and the callback touch the UI.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                        Bundle argsBundle = new Bundle();
                        // This key marks a finished save; the delete button sends
                        // bundle_from_savestyle_close instead.
                        argsBundle.putString("bundle_from_savestyle_2activity", "ACTIVITY");
                        callback.handleSaveStyleResult(argsBundle);// 完成后调用完回调后，回到上一级Activity
                    }
                });
            }
        }).start();
    }

    /**
     * Runs from onCreate, before any view exists, so it only prepares data that initViews uses
     * later.
     */
    private void initData() {
        handler = new PasswordStepHandler(this);
        vibrator = (Vibrator) getActivity().getSystemService(Activity.VIBRATOR_SERVICE);
        // Created here because the tap listener and the delete button both use it; the field is
        // declared below initData.
        inputPin = new LinkedList<>();
        imagePaths = PasswordConfigUtils.readPathCache(getActivity(), true);//读取缓存
        passwordConfig = PasswordConfigUtils.readStyleCache(getActivity(), true);//读取config
        collageStyle = PasswordConfigUtils.buildCollage(getContext(), passwordConfig);
        // Cell i is paired with config item i, so the config needs at least as many items as the
        // collage has cells. For example, an item numbered 7 gets the hint asset
        // hint/diy_password_number_7.png.
        for (int i = 0; i < collageStyle.getCells().size(); i++) {
            int n = passwordConfig.getItems().get(i).getNumber();
            passwordConfig.getItems().get(i).setShowHint(true);//显示提示
            collageStyle.getCells().get(i).setHintPath("hint/diy_password_number_" + n + ".png");
        }
    }

    /**
     * Numbers of the current round in tap order. It never holds more than four and is cleared
     * after the fourth.
     */
    private LinkedList<Integer> inputPin;

    /**
     * Runs from onViewCreated, so the views from onCreateView and the data from initData are both
     * already set.
     */
    private void initViews() {
        templateView.setItemCount(10);
        templateView.init();
        templateView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // Height follows the style's aspect ratio. For example, a 960x1280 style gives scale
        // 1.333; with 1080 from ScreenUtil.getScreenWidth, the sizes passed are 1440 and 1080.
        float scale = collageStyle.getHeight() * 1.0f / collageStyle.getWidth();
        templateView.setCollageStyle(collageStyle, (int) (scale * ScreenUtil.getScreenWidth(getContext())), ScreenUtil.getScreenWidth(getContext()));

        ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();//所有遮罩
        List<Uri> listUri = new ArrayList<Uri>();

        // One bitmap is decoded per cached path, in cache order. Each is paired with a Uri parsed
        // from "null" so that both lists stay the same length.
        for (String path:imagePaths){
            Log.i("Save-temp:","temp:"+path);
            bitmapList.add(BitmapFactory.decodeFile(path));
            listUri.add(Uri.parse("null"));
        }
        templateView.setCollageImages(bitmapList, listUri, true ,collageSize);//bitmapUrilist

        templateView.setTouchEventEnable(false);//单独设定templateView中的itemgroup不可触碰
        templateView.setMaskImageViewsIsReturn(false);
        // serial indexes passwordConfig's items, so the number entered is the tapped item's
        // configured number, not its position.
        templateView.selectListener = new LibTemplateView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, String hintPath, int serial) {
                // Taps are ignored after four entries or while the 100 ms block from the last tap
                // is still on.
                if (inputPin.size() < 4 && inputEnabled) {
                    bounce(view);
                    // Message 1 turns input back on after 100 ms, and the line below turns it off
                    // until then.
                    handler.sendEmptyMessageDelayed(1, 100);
                    inputEnabled = false;
                    // Size 3 means this tap is the fourth, which completes a round.
                    if (inputPin.size() == 3) {
                        inputPin.addLast(passwordConfig.getItems().get(serial).getNumber());
                        updateIndicators();
                        // End of the first round: the four numbers are copied to savedPassword and
                        // the title asks for them again.
                        if (firstStep) {
                            firstStep = false;
                            titleView.setText(R.string.confirm_pin);

                            for (int i = 0; i < 4; i++) savedPassword[i] = inputPin.get(i);
                        } else {
                            // Second round: the fourth dot is filled before comparing.
                            lockView4.setBackgroundResource(R.drawable.bg_tv_white_solid);
                            boolean matched = true;
                            for (int i = 0; i < 4; i++) {
                                if (savedPassword[i] != inputPin.get(i)) {
                                    matched = false;
                                    titleView.setText(R.string.password_dont_match);
                                    break;
                                }
                            }

                            // After a mismatch firstStep stays false, so the next four taps are
                            // checked against the same savedPassword instead of starting a new
                            // first round.
                            if (matched) {
                                Toast.makeText(getActivity(), R.string.setting_successfully, Toast.LENGTH_SHORT).show();
                                savePassword(savedPassword);//保存该密码数组
                            } else {
                                shakeHint();//抖动提示
                                vibrator.vibrate(100);
                            }
                        }
                        // Cleared in every outcome so the next round starts empty. The dot reset
                        // happens when the fourth dot's pulse ends.
                        inputPin.clear();
                    } else {
                        // From the first to the third tap the button reads as delete rather than
                        // cancel.
                        deleteView.setText(R.string.save_style_delete);
                        inputPin.addLast(passwordConfig.getItems().get(serial).getNumber());
                        updateIndicators();
                    }
                }
            }
        };

        // With nothing entered the button closes through the callback; otherwise it removes the
        // last number and, once empty, reads as cancel again.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputPin.size() == 0) {
                    Bundle argsBundle = new Bundle();
                    argsBundle.putString("bundle_from_savestyle_close", "CLOSE");
                    callback.handleSaveStyleResult(argsBundle);
                } else {
                    inputPin.removeLast();
                    if (inputPin.size() == 0) deleteView.setText(R.string.alert_dialog_cancel);
                    updateIndicators();
                }
            }
        });
    }

    /**
     * Fills the dots for entered numbers, outlines the next one and pulses the newest. For
     * example, size 2 fills dots 1 and 2, outlines dot 3 and pulses dot 2. Deleting uses the same
     * cases: going from 3 to 2 outlines dot 3, and dot 4 is already outlined.
     */
    private void updateIndicators() {
        switch (inputPin.size()) {
            case 0:
                lockView1.setBackgroundResource(R.drawable.bg_tv_white_stroke);
                break;
            case 1:
                lockView1.setBackgroundResource(R.drawable.bg_tv_white_solid);
                lockView2.setBackgroundResource(R.drawable.bg_tv_white_stroke);
                pulse(lockView1, null);
                break;
            case 2:
                lockView1.setBackgroundResource(R.drawable.bg_tv_white_solid);
                lockView2.setBackgroundResource(R.drawable.bg_tv_white_solid);
                lockView3.setBackgroundResource(R.drawable.bg_tv_white_stroke);
                pulse(lockView2, null);
                break;
            case 3:
                lockView1.setBackgroundResource(R.drawable.bg_tv_white_solid);
                lockView2.setBackgroundResource(R.drawable.bg_tv_white_solid);
                lockView3.setBackgroundResource(R.drawable.bg_tv_white_solid);
                lockView4.setBackgroundResource(R.drawable.bg_tv_white_stroke);
                pulse(lockView3, null);
                break;
            case 4:
                lockView1.setBackgroundResource(R.drawable.bg_tv_white_solid);
                lockView2.setBackgroundResource(R.drawable.bg_tv_white_solid);
                lockView3.setBackgroundResource(R.drawable.bg_tv_white_solid);
                lockView4.setBackgroundResource(R.drawable.bg_tv_white_solid);

                // All four are filled, then when the pulse ends they are all outlined again and
                // the button reads cancel, matching inputPin being cleared right after this call.
                pulse(lockView4, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lockView1.setBackgroundResource(R.drawable.bg_tv_white_stroke);
                        lockView2.setBackgroundResource(R.drawable.bg_tv_white_stroke);
                        lockView3.setBackgroundResource(R.drawable.bg_tv_white_stroke);
                        lockView4.setBackgroundResource(R.drawable.bg_tv_white_stroke);

                        deleteView.setText(R.string.alert_dialog_cancel);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                break;
            default:
                // do nothing
        }
    }

    /**
     * Shakes the hint row sideways, swinging from ±70 px down to 0 over one second.
     */
    private void shakeHint() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(hintLayout, View.TRANSLATION_X, -70, 70, -60, 60, -40, 40, -20, 20, 0);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * A static class with a weak reference, so delayed messages do not hold the fragment. Message
     * 0 turns input off and message 1 turns it back on.
     */
    private static class PasswordStepHandler extends Handler {
        private WeakReference<PasswordSetupFragment> fragmentRef;

        public PasswordStepHandler(PasswordSetupFragment passwordSetupFragment) {
            fragmentRef = new WeakReference<>(passwordSetupFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    fragmentRef.get().inputEnabled = false;
                    break;
                case 1:
                    fragmentRef.get().inputEnabled = true;
                    break;
            }
        }
    }

    /**
     * Pending messages are dropped first so no delayed re-enable fires after release, then
     * templateView is freed. templateView is only set in onCreateView.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        templateView.releaseResources();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is only set when the host is a LockActivity; savePassword and the delete
        // button call it.
        if (activity instanceof LockActivity) {
            callback = (FragmentCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Only finds the views here; initViews runs in onViewCreated, once they are all assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_save_style, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.main_color));
        templateView = (LibTemplateView) rootView.findViewById(R.id.template_savestyle);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_savestyle_hint);
        deleteView = (TextView) rootView.findViewById(R.id.tv_savestyle_delete);
        titleView = (TextView) rootView.findViewById(R.id.tv_savestyle_title);
        lockView1 = (ImageView) rootView.findViewById(R.id.iv_savestyle_lock1);
        lockView2 = (ImageView) rootView.findViewById(R.id.iv_savestyle_lock2);
        lockView3 = (ImageView) rootView.findViewById(R.id.iv_savestyle_lock3);
        lockView4 = (ImageView) rootView.findViewById(R.id.iv_savestyle_lock4);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

}
