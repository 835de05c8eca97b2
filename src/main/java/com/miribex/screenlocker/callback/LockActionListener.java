package com.miribex.screenlocker.callback;

import android.os.Bundle;

/**
 * The host of PhotoCollageFragment: Apply asks it for the password screens.
 */
public interface LockActionListener {
    /** bundle's "password_confirm" asks for the old password first, else the setup opens. */
    void showPasswordConfirm(Bundle bundle);
}
