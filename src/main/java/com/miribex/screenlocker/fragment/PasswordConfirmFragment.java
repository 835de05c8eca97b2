/*
 * Shows a PicturePINUnlockView with a title and reacts to the messages it sends to this fragment's
 * handler. A fade out message removes the fragment and calls onPasswordReset on the host, and a
 * set item message removes it and calls onPasswordRestore. Any other message gets the default
 * handling.
 */
package com.miribex.screenlocker.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.callback.PasswordConfirmListener;
import com.miribex.screenlocker.widget.PicturePINUnlockView;

public class PasswordConfirmFragment extends BaseFragment {


    /**
     * Static, so a new value applies to every instance; it is read when bindViews runs.
     */
    public static int titleResId = R.string.save_style_title;
    private PasswordConfirmListener unlockCallback;

    @Override
    protected void initViews() {
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ScreenLocker.MSG_FADE_OUT == msg.what) {
                removeSelf();
                unlockCallback.onPasswordReset();
            } else if (ScreenLocker.MSG_SET_ITEM == msg.what) {
                removeSelf();
                unlockCallback.onPasswordRestore();
            } else {
                super.handleMessage(msg);
            }
        }
    };
    @Override
    protected void bindViews() {
        // The layout is inflated here because initViews is empty, and the PIN view can be found
        // only after this call.
        inflateLayout(R.layout.fragment_password_confirm);
        PicturePINUnlockView picturePINUnlockView = (PicturePINUnlockView) findViewById(R.id.pin_unlock_view);
        picturePINUnlockView.setCallbackHandler(handler).setTitle(getString(titleResId));
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement PasswordConfirmListener, or the cast throws.
        this.unlockCallback = (PasswordConfirmListener) activity;
    }
}
