package com.cysavan.presentation.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The call screen sizes each video tile from the number of participants: one fills the screen,
 * two to four get a half of each side, more get a third.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoLayoutCalculatorTest {

    private fun tile(heads: Int): Pair<Int, Int> {
        // The screen is 1080 × 1920. The tile is half of each side for 2 to 4 participants and a
        // third for more.
        val rect = VideoLayoutCalculator.getLayoutRect(1080, 1920, VideoLayoutCalculator.getLayoutTypeHeadDown(heads, 0))
        return rect.videoWidth to rect.videoHeight
    }

    @Test
    fun tilesShrinkWithTheNumberOfParticipants() {
        assertEquals(1080 to 1920, tile(1))
        assertEquals(540 to 960, tile(2))
        // Four participants still get half of each side, a 2 × 2 grid of 540 × 960 tiles.
        assertEquals(540 to 960, tile(4))
        assertEquals(360 to 640, tile(5))
    }
}
