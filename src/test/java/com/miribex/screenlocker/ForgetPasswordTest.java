/*
 * Drives ForgetPasswordActivity in its two modes. With the extra false, it saves a question index
 * and a PasswordCodec-encoded answer into the pref_password preferences. With the extra true, a
 * matching question and answer open LockActivity, and anything else opens nothing. Each call of
 * answer builds a fresh activity, so the steps share state only through saved preferences. Native
 * graphics make the collage cells' colours readable.
 */
package com.miribex.screenlocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.miribex.screenlocker.activity.ForgetPasswordActivity;
import com.miribex.screenlocker.activity.LockActivity;
import com.miribex.screenlocker.model.collage.LibMaskImageViewTouch;
import com.miribex.screenlocker.util.PasswordCodec;

import org.cyvirix.lib.util.SharedPreferenceUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgetPasswordTest {

    /** Opens the screen (setting the question, or answering it), picks the question, types and confirms. */
    private ForgetPasswordActivity answer(boolean forgetFlow, int question, String answer) {
        // The boolean extra picks the mode: true answers the saved question, false sets it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class)
                .putExtra("intent_2forgetpassword", forgetFlow);
        ForgetPasswordActivity activity =
                Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_forget)).setSelection(question);
        ((EditText) activity.findViewById(R.id.et_forget_answer)).setText(answer);
        // Results are read straight after the click with no looper idling, so confirm must
        // validate and save or check synchronously.
        activity.findViewById(R.id.tv_forget_confirm).performClick();
        return activity;
    }

    /**
     * Reads a raw value from the pref_password file; null when the key was never written.
     */
    private static String stored(String key) {
        return SharedPreferenceUtils.getPara(RuntimeEnvironment.getApplication(), "pref_password", key);
    }

    @Test
    public void theRightAnswerOpensTheStyleInUseAndAWrongOneDoesNot() throws Exception {
        // no question saved yet: nothing matches
        assertNull(shadowOf(answer(true, 0, "Rex")).getNextStartedActivity());
        // A picture password must exist first; the starts its setup queued are cleared so the
        // later getNextStartedActivity calls see only this screen's.
        shadowOf(PicturePasswordTest.setPassword()).clearNextStartedActivities();
        // Saves question 1 with answer Rex; the question is stored as the index string "1" and the
        // answer only in encoded form, never as plain text.
        ForgetPasswordActivity set = answer(false, 1, "Rex");
        assertTrue(set.isFinishing());
        assertEquals("1", stored("key_forgetpassword_question"));
        assertEquals(PasswordCodec.encode("Rex"), stored("key_forgetpassword_answer"));
        assertNotEquals("Rex", stored("key_forgetpassword_answer"));

        // The same index and answer now match and start LockActivity, whose intent is then used to
        // build the lock screen itself.
        Intent next = shadowOf(answer(true, 1, "Rex")).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        // the collage shows bundled style 01: five columns, cell i holds number i + 1's picture
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
        LibMaskImageViewTouch[] cells = PicturePasswordTest.cells(lock.findViewById(R.id.container_lock), R.id.template_lock);
        assertEquals(10, cells.length);
        // Five columns across the screen width, with integer division; a width of 320, for
        // example, gives cells 64 wide.
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < 10; i++) {
            assertEquals(w / 5, cells[i].getLayoutParams().width);
            // Cell i shows number i + 1's colour, so cell 0 shows COLORS[1] and cell 9 wraps to
            // COLORS[0].
            PicturePasswordTest.assertColor(PicturePasswordTest.COLORS[(i + 1) % 10], PicturePasswordTest.centre(cells[i]));
        }
        // A wrong answer to the right question and the right answer to a different question both
        // start nothing.
        assertNull(shadowOf(answer(true, 1, "Max")).getNextStartedActivity());
        assertNull(shadowOf(answer(true, 0, "Rex")).getNextStartedActivity());
    }

    @Test
    public void emptyAndOverlongAnswersShowTheirErrors() {
        // An empty answer sets an error on the field and keeps the screen open.
        ForgetPasswordActivity empty = answer(false, 0, "");
        assertEquals("请填写答案", ((EditText) empty.findViewById(R.id.et_forget_answer)).getError());
        assertFalse(empty.isFinishing());

        // 21 characters is one over the 20-character limit: the field shows its error, the screen
        // stays open and no answer is stored.
        ForgetPasswordActivity longer = answer(false, 0, "abcdefghijklmnopqrstu");
        assertEquals("不超过20个字符", ((EditText) longer.findViewById(R.id.et_forget_answer)).getError());
        assertFalse(longer.isFinishing());
        assertNull(stored("key_forgetpassword_answer"));

        // 20 characters are still taken
        assertTrue(answer(false, 0, "abcdefghijklmnopqrst").isFinishing());
        // Exactly 20 characters passes and is stored encoded.
        assertEquals(PasswordCodec.encode("abcdefghijklmnopqrst"), stored("key_forgetpassword_answer"));
    }
}
