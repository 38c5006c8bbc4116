/*
 * Checks RequestDataHelper's result-word predicates. Each predicate must accept its own word, and
 * for the pairs tested it must reject another predicate's word.
 */
package io.bluemoon.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The server's "result" words that sign-up and login branch on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestDataHelperTest {

    @Test
    public void signUpResultsAreToldApart() {
        assertTrue(RequestDataHelper.isSuccess("success"));
        assertTrue(RequestDataHelper.isDuplicatedEmail("duplicate_email"));
        assertFalse(RequestDataHelper.isSuccess("duplicate_email"));
        assertTrue(RequestDataHelper.isDuplicatedNickName("duplicate_nickName"));
        assertFalse(RequestDataHelper.isDuplicatedEmail("duplicate_nickName"));
        assertTrue(RequestDataHelper.isWithdraw("withdraw"));
        assertTrue(RequestDataHelper.isFail("fail_password"));
        // A missing result word must read as not-success and must not throw.
        assertFalse(RequestDataHelper.isSuccess(null));
    }
}
