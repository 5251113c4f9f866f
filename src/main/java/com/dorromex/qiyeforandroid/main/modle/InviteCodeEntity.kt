/*
 * Holds an invite code together with the title, description, share link and account details.
 */
package com.dorromex.qiyeforandroid.main.modle

data class InviteCodeEntity(
    var inviteCode: String,
    var title: String,
    var description: String,
    var shareUrl: String,
    var userName: String,
    var userId: String,
    var account: String
)
