/*
 * Walks account closure from the more tab through profile edit, the notice, the reasons form and
 * code entry. Each screen is checked by casting what Start.follow returns. The code is read from
 * ImAccounts only after the form's confirm, the tap that leads to the code screen. After closure,
 * the sign-in used at the start must stay on the login screen, while a second account still signs
 * in and sees the remaining members in a group chat.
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
 * Closing the account from the profile: notice, reasons, then the code sent to the mobile; a wrong code keeps the code
 * screen, the right one closes the account, and after sign-out the account no longer signs in; a colleague's group
 * chat then lists the members left.
 */
@RunWith(RobolectricTestRunner::class)
class UnRegisterVerifyCodeActivityTest {

    @Test
    fun closedAccountNoLongerSignsIn() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_more_tab).performClick()
        Start.follow(app, main, 1)
        main.requireViewById<View>(R.id.tv_edit).performClick()
        val profile = Start.follow(app, main, 2) as UserInfoEditActivity
        // isShown requires the close-account entry to be visible on the profile, not just present
        // in the layout.
        assertTrue(profile.requireViewById<View>(R.id.tv_unRegist).isShown)
        profile.requireViewById<View>(R.id.tv_unRegist).performClick()
        val notice = Start.follow(app, profile, 2) as UnRegisterActivity
        // The select image is tapped before confirm; the cast on the next line expects the reasons
        // form to follow.
        notice.requireViewById<View>(R.id.img_select).performClick()
        notice.requireViewById<View>(R.id.tv_confirm).performClick()
        val form = Start.follow(app, notice, 2) as UnRegisterFormActivity
        // Picks one reason before confirming.
        form.requireViewById<View>(R.id.span1).performClick()
        form.requireViewById<View>(R.id.tv_confirm).performClick()
        val verify = Start.follow(app, form, 2) as UnRegisterVerifyCodeActivity

        val code = ImAccounts.lastSms("13800000001")
        // The entered code always differs from the received one: "1111" when the received code is
        // "0000", and "0000" otherwise.
        verify.requireViewById<EditText>(R.id.phoneCode).setText(if (code == "0000") "1111" else "0000")
        verify.requireViewById<View>(R.id.tv_confirm).performClick()
        // A wrong code must leave the code screen in front.
        assertTrue(Start.follow(app, verify, 2) is UnRegisterVerifyCodeActivity)
        verify.requireViewById<EditText>(R.id.phoneCode).setText(code)
        verify.requireViewById<View>(R.id.tv_confirm).performClick()
        val success = Start.follow(app, verify, 2) as UnRegisterSuccessActivity
        success.requireViewById<View>(R.id.btn_confirm).performClick()
        // Confirming the success screen must end on the login screen, which is reused for both
        // sign-ins below.
        val login = Start.follow(app, success, 3) as LoginActivity

        // This is the same call that signed in at the start; it must now leave LoginActivity in
        // front.
        assertTrue(LoginActivityTest.signIn(app, login) is LoginActivity)
        val colleague = LoginActivityTest.signIn(app, login, account = "13800000002")
        val chats = Start.texts(colleague.requireViewById(R.id.rv_msg))
        // The chat list must show a name made of the two remaining members joined by "、".
        assertTrue(chats.toString(), "Bob Li、Carol Wang" in chats)
    }
}
