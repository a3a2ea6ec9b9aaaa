/*
 * Inflates the change-trade-password page on a bare activity, fills its three fields, taps submit
 * and returns the latest toast. Each test compares the message the page raises against a string
 * resource.
 */
package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.evtanix.android.futures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The trade password page's own checks before anything is sent: the fields in order, the two new
 * entries identical, and the new password at most 14 letters or digits.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeTradePwdRulesTest {

    /**
     * Every call builds a new activity and page, so no field state carries over from one submit to
     * the next.
     */
    private String submit(String oldPwd, String newPwd, String confirm) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChangeTradePwd page = (ChangeTradePwd) LayoutInflater.from(activity).inflate(R.layout.page_change_trade_password, null);
        ((EditText) page.findViewById(R.id.et_oldPwd)).setText(oldPwd);
        ((EditText) page.findViewById(R.id.et_newPwd)).setText(newPwd);
        ((EditText) page.findViewById(R.id.et_newPwdConfirm)).setText(confirm);
        // Clearing earlier toasts keeps an earlier toast's text from being read when no new toast
        // appears.
        ShadowToast.reset();
        page.findViewById(R.id.submitBtn).performClick();
        // The toast may be posted to the main looper, so the looper is idled before the text is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void emptyOldPasswordIsAskedForFirst() {
        // With all three fields empty, the old password message comes first.
        assertEquals(text(R.string.trade_changepwd_pwd_please_input_oldpwd), submit("", "", ""));
    }

    @Test
    public void differingNewEntriesAreRefused() {
        // Entries that differ only in case count as different.
        assertEquals(text(R.string.trade_changepwd_pwd_newpwd_not_identical), submit("123456", "Abc123", "abc123"));
    }

    @Test
    public void newPasswordMustBeShortAndAlphanumeric() {
        // The underscore breaks the letters-or-digits rule. The second entry has 15 characters,
        // one more than the 14 allowed.
        assertEquals(text(R.string.trade_changepwd_tip), submit("123456", "abc_12", "abc_12"));
        assertEquals(text(R.string.trade_changepwd_tip), submit("123456", "abcdefgh1234567", "abcdefgh1234567"));
    }
}
