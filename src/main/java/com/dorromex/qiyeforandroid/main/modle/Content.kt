/*
 * Parcelable tag and content pair, so instances can travel through Android Bundles and Intents.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Content (var tag : String,
    var content : String) : Parcelable
