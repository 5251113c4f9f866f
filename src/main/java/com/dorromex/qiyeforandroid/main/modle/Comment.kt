/*
 * Holds one comment's text, author, target user, praise state and counts, with its replies nested
 * as SecondLevelComment items.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * Only isHigh has a default, so every other field must be passed; userPic alone may be null.
 */
data class Comment(
    var content: String,
    var count: Int,
    var createDate: Long,
    var praise: Boolean,
    var discussId: String,
    var fromUserId: String,
    var fromUserName: String,
    var praiseNum: Int,
    var toUserId: String,
    var isHigh: String = "",
    var userPic: String?,
    var discussList: List<SecondLevelComment>
) {
}
