/*
 * Mutable value type for a card's profile, contact and follower-count fields, with equality and
 * copy generated from the constructor.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * No property has a default, so callers must pass all sixteen; isFollowed is stored as an Int.
 */
data class CardData(var address: String,
                    var cardId: String,
                    var email: String,
                    var fansNum: Int,
                    var firmName: String,
                    var firmPost: String,
                    var followNum: Int,
                    var isFollowed: Int,
                    var phone: String,
                    var serviceDesc: String,
                    var userId: String,
                    var userName: String,
                    var userPic: String,
                    var weixinNo: String,
                    var qq: String,
                    var weixinQr: String)
