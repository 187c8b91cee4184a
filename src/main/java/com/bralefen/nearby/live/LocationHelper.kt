/*
 * Read-only views of the current location; each access queries Location again.
 */
package com.bralefen.nearby.live

import com.bralefen.location.Location

object LocationHelper {

    val latitude: Double
        get() = Location.getLatitude()

    val longitude: Double
        get() = Location.getLongitude()

    val city: String
        get() = Location.getCity()

}
