/*
 * Holds isPraised, typed as an Int, beside a praiseNum count.
 */
package com.dorromex.qiyeforandroid.main.modle

data class Praise(
    var isPraised: Int,
    var praiseNum: Int
)
