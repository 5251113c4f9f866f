/*
 * Holds one company article, with titles, dates, follow state and optional text and pictures, as a
 * Parcelable value object for passing between Android components.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcel code from constructor properties; description, companyLogo, content
 * and pics may be null.
 */
@Parcelize
data class DynamicEntity(var articleId: String,
                         var bigTitle: String,
                         var companyId: String,
                         var companyName: String,
                         var shareUrl: String,
                         var createDate: Long,
                         var description: String?,
                         var entryName: String,
                         var isFollow: Boolean,
                         var updateDate: Long,
                         var companyLogo: String?,
                         val content: String?,
                         var pics: List<String>?) : Parcelable
