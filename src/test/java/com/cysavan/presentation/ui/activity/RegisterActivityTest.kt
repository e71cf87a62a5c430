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
 * Sign-up from the login screen: picture code, the code the mobile received, a name and a password; a wrong code is
 * refused, the right one makes the account and signs in with it.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    @Test
    fun newMobileSignsUpWithTheCodeItReceived() {
        val app = RuntimeEnvironment.getApplication()
        val mobile = "13900000009"
        val login = Start.run(app) as LoginActivity
        login.requireViewById<View>(R.id.tv_register).performClick()
        val register = Start.follow(app, login, 2) as RegisterActivity
        register.requireViewById<EditText>(R.id.editText_register_phone).setText(mobile)
        register.requireViewById<View>(R.id.register_get_img_code_btn).performClick()
        Start.follow(app, register, 2)
        // The picture code has to be entered before the mobile code can be requested. The test
        // reads it from ImAccounts.
        register.requireViewById<EditText>(R.id.register_phoneCode_img_input).setText(ImAccounts.imageCode())
        register.requireViewById<View>(R.id.btn_get_verify_code).performClick()
        val verify = Start.follow(app, register, 2) as VerifyCodeActivity

        val code = ImAccounts.lastSms(mobile)
        // A wrong code still passes through the name and password screens. It is refused only when
        // register is tapped, which leaves the password screen in front.
        assertTrue(signUp(app, verify, if (code == "0000") "1111" else "0000") is RegisterPwdInputActivity)
        // The same code screen is reused with the right code and must end on the main screen.
        val front = signUp(app, verify, code)
        assertTrue(front.javaClass.name, front is MainActivity)
    }

    /** Enters the code, a name and a password, and taps the register button. */
    private fun signUp(app: android.app.Application, verify: VerifyCodeActivity, code: String): android.app.Activity {
        // The name and password entered are the same on both attempts, so only the code decides
        // the outcome.
        verify.requireViewById<EditText>(R.id.phoneCode).setText(code)
        val name = Start.follow(app, verify, 2) as RegisterNameEditActivity
        name.requireViewById<EditText>(R.id.editText_register_username).setText("Dana Wu")
        name.requireViewById<View>(R.id.btn_username_confirm).performClick()
        val pwd = Start.follow(app, name, 2) as RegisterPwdInputActivity
        pwd.requireViewById<EditText>(R.id.editText_register_pwd).setText("Newpass_1")
        pwd.requireViewById<View>(R.id.btn_register_register).performClick()
        return Start.follow(app, pwd, 5)
    }
}
