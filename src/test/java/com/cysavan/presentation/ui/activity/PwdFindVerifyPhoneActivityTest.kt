/*
 * Drives password reset end to end under Robolectric: login, phone entry, code entry, new
 * password, then back to login. Each step taps a control and casts the screen Start.follow
 * returns, so a wrong screen fails the test at once. The code is read from ImAccounts after the
 * verify-phone tap, which is the step that asks for it.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import android.widget.EditText
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.stubs.imcore.ImAccounts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Password reset from the login screen: a wrong code keeps the code screen, the code the mobile received lets a new
 * password be set, and sign-in then takes the new password and not the old one.
 */
@RunWith(RobolectricTestRunner::class)
class PwdFindVerifyPhoneActivityTest {

    @Test
    fun codeTheMobileReceivedSetsANewPassword() {
        val app = RuntimeEnvironment.getApplication()
        val login = Start.run(app) as LoginActivity
        login.requireViewById<View>(R.id.tv_find_pwd).performClick()
        val phone = Start.follow(app, login, 2) as PwdFindVerifyPhoneActivity
        phone.requireViewById<EditText>(R.id.activity_pwd_find_phone_et).setText("13800000001")
        phone.requireViewById<View>(R.id.btn_pwd_find_verify_phone).performClick()
        val verify = Start.follow(app, phone, 2) as PwdFindVerifyCodeActivity

        val code = ImAccounts.lastSms("13800000001")
        // The entered code always differs from the received one: if lastSms gives "0000" the test
        // types "1111", and for any other code it types "0000".
        verify.requireViewById<EditText>(R.id.phoneCode).setText(if (code == "0000") "1111" else "0000")
        // A wrong code must leave the code screen in front.
        assertTrue(Start.follow(app, verify, 2) is PwdFindVerifyCodeActivity)
        verify.requireViewById<EditText>(R.id.phoneCode).setText(code)
        val newPwd = Start.follow(app, verify, 2) as PwdFindNewPwdActivity
        newPwd.requireViewById<EditText>(R.id.editText_pwd_find_input).setText("Renewed_2")
        newPwd.requireViewById<View>(R.id.pwd_find_btn_done).performClick()
        // Finishing the new password must lead back to the login screen, which is then reused for
        // both sign-in attempts below.
        val again = Start.follow(app, newPwd, 3) as LoginActivity

        // With the old password the login screen stays in front, and only the new password reaches
        // MainActivity.
        assertTrue(LoginActivityTest.signIn(app, again, "Passw0rd!") is LoginActivity)
        assertTrue(LoginActivityTest.signIn(app, again, "Renewed_2") is MainActivity)
    }
}
