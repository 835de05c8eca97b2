/*
 * The host learns how the confirm ended only from which of the two methods is called.
 */
package com.miribex.screenlocker.callback;

/**
 * The host of PasswordConfirmFragment: the old password was entered right (reset), or the
 * confirm was cancelled (restore).
 */
public interface PasswordConfirmListener {
    void onPasswordReset();

    void onPasswordRestore();
}
