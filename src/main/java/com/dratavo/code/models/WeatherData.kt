/*
 * Holds location and weather readings and turns them into label resources: an SPF choice from the
 * UV index, and a temperature description from the rounded temperature. Zero stands for "no data"
 * in every availability flag. reset clears the city and all readings but keeps the coordinates.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import kotlin.math.roundToInt

data class WeatherData(var latitude: Double = 0.0,
                       var longitude: Double = 0.0,
                       var city:String = "",
                       var humidity:Double = 0.0,
                       var temperature:Double = 0.0,
                       var minTemperature:Double = 0.0,
                       var maxTemperature:Double = 0.0,
                       var uvIndex:Int = 0,) {

    /**
     * hasCityData, hasWeatherData and hasUvData are computed once, at construction. Later
     * assignments or reset do not change them, whereas hasLocation is a getter and always reflects
     * the current coordinates.
     */
    val hasCityData: Boolean = city.isNotEmpty()

    /**
     * A reading of exactly 0.0 in any of the four fields makes the whole flag false.
     */
    val hasWeatherData = humidity != 0.0
            && temperature != 0.0
            && minTemperature != 0.0
            && maxTemperature != 0.0
    val hasUvData = uvIndex != 0

    val hasLocation: Boolean
        get() = latitude != 0.0 && longitude != 0.0

    /**
     * SPF 30 for a UV index up to 5, SPF 50 above.
     */
    val spfStringId: Int
        get() {
            return if (uvIndex <= 5) R.string.spf30 else R.string.spf50
        }


    val temperatureDescStringId: Int
        get() {
            // roundToInt rounds half up, so 19.5 becomes 20 and reads as warm, and -0.4 becomes 0
            // and reads as very cold. A NaN temperature makes roundToInt throw. The bands cover
            // every Int, so the else branch is never reached.
            val temp = temperature.roundToInt()

            return when(temp) {
                in Int.MIN_VALUE..0 -> R.string.temperatue_very_cold
                in 1..10 -> R.string.temperatue_cold
                in 11..19 -> R.string.temperatue_cool
                in 20..24 -> R.string.temperatue_warm
                in 25..28 -> R.string.temperatue_hot
                in 29..32 -> R.string.temperatue_feeling_hot
                in 33..44 -> R.string.temperatue_very_hot
                in 45..Int.MAX_VALUE -> R.string.temperatue_extremely_hot
                else -> throw RuntimeException("Invalid value=" + temp)
            }
        }

    fun reset(){
        city = ""
        humidity = 0.0
        temperature = 0.0
        minTemperature = 0.0
        maxTemperature = 0.0
        uvIndex = 0
    }
}
