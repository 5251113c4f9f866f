/*
 * Parcelable url and path pair; both default to empty, so Cover() needs no arguments.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Cover(
    var url: String = "",
    var path: String = ""
):Parcelable
