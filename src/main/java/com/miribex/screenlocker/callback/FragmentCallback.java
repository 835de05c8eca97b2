/*
 * A one-method contract in which the result's meaning rests entirely on which key the Bundle
 * holds.
 */
package com.miribex.screenlocker.callback;

import android.os.Bundle;

/**
 * The host of PasswordSetupFragment: "bundle_from_savestyle_close" when the user cancels,
 * "bundle_from_savestyle_2activity" once the password is saved.
 */
public interface FragmentCallback {
    void handleSaveStyleResult(Bundle bundle);
}
