/*
 * Hosts the lock collage and the password screens in one container and switches between them. The
 * collage fragment is built once from the launching intent's "uri" and "locationType" extras and
 * kept in lockFragment. The setup and confirm fragments are added over it, hiding whatever
 * currentFragment holds. Fragment callbacks drive the switches: a passed confirm leads to setup, a
 * cancel leads back to the collage, and a save result goes either back to the collage or on to
 * ScreenLocker, closing this activity.
 */
package com.miribex.screenlocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.fragment.PasswordConfirmFragment;
import com.miribex.screenlocker.fragment.PasswordSetupFragment;
import com.miribex.screenlocker.fragment.PhotoCollageFragment;
import com.miribex.screenlocker.callback.FragmentCallback;
import com.miribex.screenlocker.callback.LockActionListener;
import com.miribex.screenlocker.callback.PasswordConfirmListener;
import com.umeng.analytics.MobclickAgent;
import org.cyvirix.lib.activity.BaseFragmentActivity;


/**
 * 锁屏预览与密码设置界面
 */
public class LockActivity extends BaseFragmentActivity implements LockActionListener, FragmentCallback, PasswordConfirmListener {
    /**
     * Points at the setup fragment or the collage, but never at the confirm fragment. After a
     * confirm is shown, it still refers to the fragment hidden under it.
     */
    private Fragment currentFragment;
    /**
     * Created on first show and reused afterwards, so every return to the collage shows the same
     * instance.
     */
    private PhotoCollageFragment lockFragment;

    /**
     * 切换显示界面
     */
    private void switchFragment(boolean showLock, Bundle bundle) {
        if (showLock) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (lockFragment == null) {
                lockFragment = PhotoCollageFragment.newInstance(getIntent().getStringExtra("uri"), getIntent().getStringExtra("locationType"));
            }
            // The setup fragment is released before the replace below takes it out of the
            // container.
            if(currentFragment instanceof PasswordSetupFragment) {
                ((PasswordSetupFragment)currentFragment).release();
            }
            // replace removes every fragment in the container, hidden setup and confirm fragments
            // included, and leaves the collage there alone.
            transaction.replace(R.id.container_lock, lockFragment);
            transaction.show(lockFragment);
            // State loss is accepted on every switch. This matches onSaveInstanceState, which
            // saves nothing.
            transaction.commitAllowingStateLoss();
            currentFragment = lockFragment;
        } else {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            // A bundle with "password_confirm" set to true shows the confirm fragment. Anything
            // else shows setup, such as the empty bundle from showPasswordSetup.
            if(bundle.getBoolean("password_confirm", false)) {
                PasswordConfirmFragment confirmFragment = new PasswordConfirmFragment();
                // The title goes through a static field, so it holds for every confirm fragment
                // created afterwards.
                PasswordConfirmFragment.titleResId = R.string.save_style_title_previous;
                tx.add(R.id.container_lock, confirmFragment);
                if(currentFragment != null) {
                    tx.hide(currentFragment);
                }
                tx.show(confirmFragment);
                tx.commitAllowingStateLoss();
            }else {
                PasswordSetupFragment fragment = new PasswordSetupFragment();
                tx.add(R.id.container_lock, fragment);
                if(currentFragment != null) {
                    tx.hide(currentFragment);
                }
                tx.show(fragment);
                tx.commitAllowingStateLoss();
                currentFragment = fragment;
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        switchFragment(true, null);
    }

    /**
     * Skipping the superclass call leaves the fragments out of the saved state. A recreated
     * activity therefore starts again from the collage in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    /**
     * onCreate always creates lockFragment through switchFragment, so it is set by the time the
     * collage is cleared here, before the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        //clear
        lockFragment.clearCollage();
        super.onDestroy();
    }

    public void showPasswordSetup() {
        switchFragment(false, new Bundle());
    }

    @Override
    public void showPasswordConfirm(Bundle bundle) {
        switchFragment(false, bundle);
    }

    public void showLockFragment() {
        //直接跳到主题界面
        switchFragment(true, null);
    }

    /** The old password was right: on to the setup. */
    @Override
    public void onPasswordReset() {
        showPasswordSetup();
    }

    /** The confirm was cancelled: back to the collage. */
    @Override
    public void onPasswordRestore() {
        showLockFragment();
    }

    @Override
    public void handleSaveStyleResult(Bundle bundle) {
        // Only the first non-empty key is acted on. A bundle with neither key leaves the current
        // screen as it is.
        if(!TextUtils.isEmpty(bundle.getString("bundle_from_savestyle_close"))) {//中转回预览界面
            switchFragment(true, null);
        }else if(!TextUtils.isEmpty(bundle.getString("bundle_from_savestyle_2activity"))) {//跳转到退出：结束activity即可
            // The no-animation flag together with overridePendingTransition(0, 0) makes the
            // handover to ScreenLocker instant, before this activity finishes.
            Intent intent = new Intent(this, ScreenLocker.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // Back from setup returns to the collage instead of leaving. With the confirm fragment on
        // top, currentFragment is still the collage, so back closes the activity there too.
        if(currentFragment instanceof PasswordSetupFragment) {//如果是密码设置界面，则退回到主题选择界面
            switchFragment(true, null);
        }else {
            super.onBackPressed();
            // 退出
            finish();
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

}
