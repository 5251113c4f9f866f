package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 文章
 */
@Parcelize
data class Article (
        var articleId: String = "",
        var bigTitle: String? = "",
        var source: String? = "",
        var userId: String? = "",
        var card: BusinessCard?,
        var content: String? = "",
        var articleDesc: String? = "",
        var coverPic: String? = "",
        var selfTemplate: Template?,
        var praiseNum: Int = 0,
        var praise: Boolean? = false,
        var reportNum: Int = 0,
        var forwardNum: Int = 0,
        var browseNum: Int = 0,
        var shareNum: Int = 0,
        var discussNum: Int = 0,
        var viewUrl: String? = "",
        var linkUrl: String? = "",
        var showBcard: Int = 0,
        var createDate: Long? = 0L,
        var contentList: MutableList<Content>?
): Parcelable
