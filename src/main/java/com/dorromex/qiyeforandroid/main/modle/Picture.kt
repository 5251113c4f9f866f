/*
 * Image fields, each with a default, so Picture() needs no arguments.
 */
package com.dorromex.qiyeforandroid.main.modle

data class Picture(
        var ossId: String = "",
        var url: String = "",
        var path: String = "",
        var isNative: Boolean = false
)
