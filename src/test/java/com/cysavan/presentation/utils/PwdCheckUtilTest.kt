package com.cysavan.presentation.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Registration and password reset accept a password only of ASCII letters, digits, '@', '_' and '='.
 */
class PwdCheckUtilTest {

    @Test
    fun onlyLettersDigitsAndThreeSignsPass() {
        assertTrue(PwdCheckUtil.isPwdValid("Abc_12=@xyz"))
        assertFalse(PwdCheckUtil.isPwdValid("abc 123"))
        assertFalse(PwdCheckUtil.isPwdValid("abc-123"))
        // Non-ASCII letters fail even with valid ASCII characters around them.
        assertFalse(PwdCheckUtil.isPwdValid("密码abc123"))
    }
}
