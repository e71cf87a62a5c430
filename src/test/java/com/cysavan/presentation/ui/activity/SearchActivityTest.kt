/*
 * Signs in, opens the contacts tab, taps its search field and types three queries into the search
 * screen. After each query the test calls Start.follow and then reads every on-screen text through
 * Start.texts. All three queries go into the same EditText, so each one replaces the last.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import android.widget.EditText
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The contacts search finds the members the user can see by name and by phone number, and says when nothing matches.
 */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Test
    fun findsByNameAndPhoneAndTellsWhenNothingMatches() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_addressbook_tab).performClick()
        // The search field belongs to the screen in front after the tab tap, while the search
        // screen is then taken from main.
        Start.follow(app, main, 3).requireViewById<View>(R.id.et_search).performClick()
        val search = Start.follow(app, main, 2)
        assertTrue(search.javaClass.name, search is SearchActivity)
        val field = search.requireViewById<EditText>(R.id.search_et)

        field.setText("erin")
        Start.follow(app, search, 2)
        assertTrue(Start.texts(search.window.decorView).toString(), "Erin Xu" in Start.texts(search.window.decorView))

        field.setText("13800000003")
        Start.follow(app, search, 2)
        val texts = Start.texts(search.window.decorView)
        // A phone-number query must narrow the results: the member with that number shows, and the
        // member found by name before is gone.
        assertTrue(texts.toString(), "Carol Wang" in texts && "Erin Xu" !in texts)

        field.setText("zzz")
        Start.follow(app, search, 2)
        // The no-result label is read through getString, so the check does not hang on one
        // language's wording.
        assertTrue(app.getString(R.string.label_search_no_result) in Start.texts(search.window.decorView))
    }
}
