/*
 * Parcelable template record whose four string fields all default to empty, so it can be built
 * with no arguments.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Template(
    var templateId: String = "",

    var templateName: String = "",

    var templatePic: String = "",

    var templateUrl: String = ""
) : Parcelable
