/*
 * Signs in, opens the map from the address book's location icon, then reads the markers placed on
 * the Baidu map and checks their positions against the two company locations.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * The map of the companies the user works with puts markers where the companies stand, the user's own among them (markers carry the company's
 * name drawn in, hence real graphics).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarkerClusterActivityTest {

    @Test
    fun mapShowsTheCompaniesMarker() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_addressbook_tab).performClick()
        Start.follow(app, main, 3).requireViewById<View>(R.id.title_main_location_iv).performClick()
        val map = Start.follow(app, main, 5)
        assertTrue(map.javaClass.name, map is MarkerClusterActivity)

        // The map's overlays are read from its private field by reflection, and only the Marker
        // entries are kept as latitude and longitude pairs.
        val overlays = ReflectionHelpers.getField<List<Any>>(map.requireViewById<MapView>(R.id.mapView).map, "overlays")
        val places = overlays.filterIsInstance<Marker>().map { it.position.latitude to it.position.longitude }
        // The user's own company must be at 31.2304, 121.4737. The next check requires every
        // marker to sit at exactly that place or at 29.8683, 121.5440, compared as exact doubles.
        assertTrue(places.toString(), (31.2304 to 121.4737) in places)
        assertTrue(places.toString(), places.all { it == (31.2304 to 121.4737) || it == (29.8683 to 121.5440) })
    }
}
