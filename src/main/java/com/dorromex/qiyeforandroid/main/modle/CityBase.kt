/*
 * Pairs a city name with a numeric id as a mutable value type.
 */
package com.dorromex.qiyeforandroid.main.modle

data class CityBase(
        var cityName: String,
        var id: Int)
