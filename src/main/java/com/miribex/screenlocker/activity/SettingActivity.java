/*
 * Builds the settings screen as a column of SettingItemView rows created in code, each seeded from
 * a stored value (SettingStore's "locker_switch" or a "Setting" entry read through
 * SharedPreferenceUtils) and writing back when changed. Switching the locker off while lock_style
 * is "pic_pin", or switching the password off, adds a PasswordConfirmFragment instead of writing
 * at once. The fragment answers through onPasswordReset or onPasswordRestore, and lockState
 * records which switch began that exchange. Two rows open a system or MIUI settings screen and
 * then, after a short delay, a PromptActivity carrying a hint text, while the gesture direction is
 * picked in a radio dialog.
 */
package com.miribex.screenlocker.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.lockermake.LockerBaseActivity;
import com.miribex.screenlocker.activity.lockermake.PromptActivity;
import com.miribex.screenlocker.callback.PasswordConfirmListener;
import com.miribex.screenlocker.fragment.PasswordConfirmFragment;
import com.miribex.screenlocker.onlinestore.activity.OnlinePasswordActivity;
import com.miribex.screenlocker.util.SettingStore;
import com.miribex.screenlocker.widget.SettingItemView;
import com.miribex.screenlocker.widget.TopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.cyvirix.lib.util.SharedPreferenceUtils;

public class SettingActivity extends LockerBaseActivity implements PasswordConfirmListener {
    private SettingItemView lockerItem;
    private SettingItemView passwordItem;
    private SettingItemView motionItem;
    private LinearLayout settingList;
    /**
     * Which switch started the pending password confirmation: 0 none, 1 the locker switch, 2 the
     * password switch; while it is 2 the password switch's listener also ignores every change,
     * including ones made in code.
     */
    private int lockState = 0;

    @Override
    protected void readIntentExtras() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_setting);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTopTitle(R.string.title_setting, Color.WHITE);
        topBar.setOnTopBarClickListener(new TopBar.OnTopBarClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onApply() {
            }
        });
        initItems();
    }

    private void initItems() {
        settingList = (LinearLayout) findViewById(R.id.setting_list);
        // Rows appear on screen in the order of the addView calls below.
        lockerItem = new SettingItemView(this).setTitle(getString(R.string.setting_locker)).setStyle(SettingItemView.SettingStyle.SWITCH);
        // The locker switch starts on only when the stored value is "open" in any letter case; an
        // unset value leaves it off.
        lockerItem.setChecked("open".equalsIgnoreCase(SettingStore.getValue(this, "locker_switch")));
        lockerItem.setOnCheckedChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SettingStore.setValue(SettingActivity.this, "locker_switch", "open");
                } else {
                    // Without a "pic_pin" lock style the locker is closed at once; with one,
                    // "locker_switch" keeps its value until onPasswordReset writes "close".
                    if (!"pic_pin".equalsIgnoreCase(SharedPreferenceUtils.getPara(getApplicationContext(),
                            "Setting", "lock_style"))) {
                        SettingStore.setValue(SettingActivity.this, "locker_switch", "close");
                    } else {
                        // the password must be confirmed before the locker can be switched off
                        lockState = 1;
                        PasswordConfirmFragment passwordConfirmFragment = new PasswordConfirmFragment();
                        // The title is assigned through the fragment class rather than the new
                        // instance, so it has to be set before the fragment is added.
                        PasswordConfirmFragment.titleResId = R.string.save_style_title_now;
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.layout_password_confirm, passwordConfirmFragment);
                        // The fragment goes into the R.id.layout_password_confirm container;
                        // commitAllowingStateLoss lets the commit go through even after instance
                        // state has been saved.
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
        });
        // A tap anywhere on the row flips the switch through toggle(); the sound, vibration and
        // password rows use the same listener.
        lockerItem.setOnClickListener(new ToggleClickListener());
        settingList.addView(lockerItem);

        // The description shows the up text only for the exact value "up"; any other value,
        // including an unset one, shows the right text.
        motionItem = new SettingItemView(this).setTitle(getString(R.string.setting_motion))
                .setDescription(true, "up".equals(SharedPreferenceUtils.getPara(getApplicationContext(), "Setting", "UnLockGestureDirection")) ? getString(R.string.setting_motion_up) : getString(R.string.setting_motion_right))
                .setStyle(SettingItemView.SettingStyle.BUTTON);
        motionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMotionDialog();
            }
        });
        settingList.addView(motionItem);

        SettingItemView disableSysLocker = new SettingItemView(this)
                .setTitle(getString(R.string.setting_disable_system_locker))
                .setDescription(true, getString(R.string.setting_disable_system_locker_description))
                .setStyle(SettingItemView.SettingStyle.BUTTON);
        disableSysLocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or starting these intents is caught and dropped, so
                // the tap then does nothing.
                try {
                    final Intent intent = new Intent("/");
                    // On Xiaomi devices the developer settings action is used; elsewhere the
                    // intent names the lock chooser screen of the system settings package by
                    // component.
                    if (isXiaomi()) {
                        intent.setAction("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    } else {
                        ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
                        intent.setComponent(cm);
                    }
                    // The settings screen is started only if some activity resolves the intent;
                    // the prompt below is posted either way.
                    if (isIntentResolvable(SettingActivity.this, intent)) {
                        startActivityForResult(intent, 0);
                    }
                    // show a prompt on top of the system settings screen
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The same intent object is reused: setClass swaps the target for
                            // PromptActivity, and the 300 ms delay makes it start after the
                            // settings screen launched just before.
                            intent.setClass(SettingActivity.this, PromptActivity.class);
                            String prompt = getString(R.string.setting_prompt);
                            if (isXiaomi()) {
                                prompt = getString(R.string.setting_prompt_miui);
                            }
                            intent.putExtra("text_prompt", prompt);
                            startActivity(intent);
                        }
                    }, 300);
                } catch (Exception e) {
                }
            }
        });
        settingList.addView(disableSysLocker);

        SettingItemView unlockSound = new SettingItemView(this).setTitle(getString(R.string.setting_sound))
                .setDescription(true, getString(R.string.setting_sound_description)).setStyle(SettingItemView.SettingStyle.SWITCH);
        // Sound starts on unless the stored value is "close", so an unset value counts as on; the
        // vibration row below follows the same rule.
        unlockSound.setChecked(!"close".equalsIgnoreCase(SharedPreferenceUtils.getPara(getApplicationContext(), "Setting", "unlock_sound")));
        unlockSound.setOnClickListener(new ToggleClickListener());
        unlockSound.setOnCheckedChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes "open" or "close", the pair of values the startup check above
                // distinguishes.
                SharedPreferenceUtils.setPara(SettingActivity.this.getApplicationContext(), "Setting", "unlock_sound", isChecked ? "open" : "close");
            }
        });
        settingList.addView(unlockSound);

        SettingItemView unlockVibration = new SettingItemView(this).setTitle(getString(R.string.setting_vibration))
                .setDescription(true, getString(R.string.setting_vibration_description)).setStyle(SettingItemView.SettingStyle.SWITCH);
        unlockVibration.setChecked(!"close".equalsIgnoreCase(SharedPreferenceUtils.getPara(getApplicationContext(), "Setting", "unlock_vibrator")));
        unlockVibration.setOnClickListener(new ToggleClickListener());
        unlockVibration.setOnCheckedChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferenceUtils.setPara(SettingActivity.this.getApplicationContext(), "Setting", "unlock_vibrator", isChecked ? "open" : "close");
            }
        });
        settingList.addView(unlockVibration);

        passwordItem = new SettingItemView(this).setTitle(getString(R.string.setting_activate_password)).setStyle(SettingItemView.SettingStyle.SWITCH);
        // On only when lock_style is "pic_pin"; onPasswordReset later changes it to "none".
        passwordItem.setChecked("pic_pin".equalsIgnoreCase(SharedPreferenceUtils.getPara(getApplicationContext(), "Setting", "lock_style")));
        passwordItem.setOnClickListener(new ToggleClickListener());
        passwordItem.setOnCheckedChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // state 2 means the change was made programmatically after the confirm dialog
                if (2 == lockState) {
                    return;
                }
                // Turning the password on leaves for OnlinePasswordActivity and finishes this
                // screen, so the switch is next seeded from lock_style when the screen is created
                // again.
                if (isChecked) {
                    Intent intent = new Intent(SettingActivity.this, OnlinePasswordActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Set before the fragment is added so onPasswordReset and onPasswordRestore
                    // can tell that the password switch started the exchange.
                    lockState = 2;
                    PasswordConfirmFragment passwordConfirmFragment = new PasswordConfirmFragment();
                    PasswordConfirmFragment.titleResId = R.string.save_style_title_now;
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.layout_password_confirm, passwordConfirmFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        });
        settingList.addView(passwordItem);

        // Only on Xiaomi devices: an extra row that opens MIUI's permission editor for this
        // package.
        if (isXiaomi()){
            SettingItemView permission = new SettingItemView(this)
                    .setTitle(getString(R.string.display_pop_up_window))
                    .setDescription(false, "")
                    .setStyle(SettingItemView.SettingStyle.BUTTON);
            permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getPackageName());
                    if (isIntentResolvable(SettingActivity.this, intent)) {
                        startActivity(intent);
                    }
                    // Posted whether or not the editor resolved; after 1200 ms the reused intent
                    // is retargeted at PromptActivity and still carries the "extra_pkgname" extra
                    // alongside the prompt text.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(SettingActivity.this, PromptActivity.class);
                            intent.putExtra("text_prompt", getString(R.string.setting_popupwindow_prompt));
                            startActivity(intent);
                        }
                    }, 1200);
                }
            });
            settingList.addView(permission);
        }
    }

    /**
     * Counts activities that can take the intent under MATCH_DEFAULT_ONLY, so only those declaring
     * the default category match; returns true when there is at least one.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size() > 0;
    }

    /**
     * Compares Build.MANUFACTURER with "Xiaomi" ignoring case; the result decides both the
     * settings target and the extra permission row.
     */
    public static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

    private void showMotionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace this one; only after that can the radio group be found
        // in the window.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_radio_group_menu);
            RadioGroup radioGroup = (RadioGroup) window.findViewById(R.id.radio_group);
            AppCompatRadioButton horizontalButton = (AppCompatRadioButton) radioGroup.findViewById(R.id.radio1);// right
            AppCompatRadioButton verticalButton = (AppCompatRadioButton) radioGroup.findViewById(R.id.radio2);//up
            String direction = SharedPreferenceUtils.getPara(getApplicationContext(), "Setting", "UnLockGestureDirection");
            // Matched ignoring case here, unlike the row description; any other value, including
            // unset, preselects right.
            if ("up".equalsIgnoreCase(direction)) {
                verticalButton.setChecked(true);
            } else {
                horizontalButton.setChecked(true);
            }
            // The listener is attached after the preselection, so that initial setChecked neither
            // writes the preference nor dismisses the dialog.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    AppCompatRadioButton button = (AppCompatRadioButton) group.findViewById(checkedId);
                    motionItem.setDescription(true, (String) button.getText());
                    // radio1 stores "right" and any other id stores "up"; the row description
                    // takes the picked button's label and the dialog closes after every pick.
                    if (checkedId == R.id.radio1) {
                        SharedPreferenceUtils.setPara(getApplicationContext(), "Setting", "UnLockGestureDirection", "right");
                    } else {
                        SharedPreferenceUtils.setPara(getApplicationContext(), "Setting", "UnLockGestureDirection", "up");
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics session tracking, paired with the call in onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Skips the superclass call and leaves outState untouched, so no view or fragment state is put
     * into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Casts the clicked view to SettingItemView, so it must only be set on those rows.
     */
    private class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((SettingItemView) v).toggle();
        }
    }

    @Override
    public void onPasswordReset() {
        // When the locker switch started the exchange, the locker is closed as well.
        if (1 == lockState) {
            SettingStore.setValue(this, "locker_switch", "close");
        }
        // In both cases the lock style becomes "none", so a later switch-off of the locker closes
        // it at once without a confirmation.
        SharedPreferenceUtils.setPara(getApplicationContext(), "Setting", "lock_style", "none");
        // Held at 2 around setChecked(false) so the password listener returns early instead of
        // adding another confirm fragment, then cleared to 0.
        lockState = 2;
        passwordItem.setChecked(false);
        lockState = 0;
    }

    @Override
    public void onPasswordRestore() {
        // Undoes the unchecked switch: for 2 the password switch is re-checked and its listener
        // returns early, so OnlinePasswordActivity is not started; for 1 the locker switch is
        // re-checked and its listener stores "open" again.
        if (2 == lockState) {
            passwordItem.setChecked(true);
        } else if (1 == lockState) {
            lockerItem.setChecked(true);
        }
        lockState = 0;
    }
}
