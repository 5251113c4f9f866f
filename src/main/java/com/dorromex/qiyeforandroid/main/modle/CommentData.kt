/*
 * Holds a flat comment record with creator, origin and source ids but no praise state or nested
 * replies.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * Every field defaults to an empty string or zero and none is nullable, so CommentData() builds
 * with no arguments.
 */
data class CommentData(
    var content: String = "",
    var count: Int = 0,
    var createDate: Long = 0L,
    var createId: String = "",
    var discussId: String = "",
    var fromUserId: String = "",
    var fromUserName: String = "",
    var originId: String = "",
    var sourceCode: String = "",
    var sourceId: String = "",
    var toUserId: String = "",
    var userPic: String = "",
    var toUserName: String = ""
) {
}
