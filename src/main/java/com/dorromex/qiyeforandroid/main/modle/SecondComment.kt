/*
 * Holds one record's text, user ids and names, dates, praise state and counts, plus a mutable list
 * of Discuss entries, as mutable properties of a data class.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * Every property except discussList defaults to an empty string, zero or false, so callers must
 * always pass discussList when constructing one.
 */
data class SecondComment(
        var content: String = "",
        var count: Int = 0,
        var createDate: Long = 0,
        var createId: String = "",
        var praise: Boolean = false,
        var discussId: String = "",
        var discussList: MutableList<Discuss>,
        var fromUserId: String = "",
        var fromUserName: String = "",
        var isHigh: String = "",
        var originId: String = "",
        var praiseNum: Int = 0,
        var sourceId: String = "",
        var toUserId: String = "",
        var updateDate: Long = 0,
        var userPic: String = ""
)
