/*
 * Holds one discussion entry: text, praise state and counts, sender and receiver ids and names,
 * two Long date fields, and a nested untyped list.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * Only discussList lacks a default, so every construction must pass it; the data class's equals,
 * hashCode and copy cover all seventeen properties.
 */
data class Discuss(
    var content: String = "",
    var count: Int = 0,
    var praise: Boolean = false,
    var createDate: Long = 0L,
    var createId: String = "",
    var discussId: String = "",
    var discussList: List<Any>,
    var fromUserId: String = "",
    var fromUserName: String = "",
    var isHigh: String = "",
    var originId: String = "",
    var praiseNum: Int = 0,
    var sourceId: String = "",
    var toUserId: String = "",
    var toUserName: String = "",
    var updateDate: Long = 0L,
    var userPic: String = ""
)
