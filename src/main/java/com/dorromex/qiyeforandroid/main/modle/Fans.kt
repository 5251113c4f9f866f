/*
 * Describes one follow link between a from id and a to id.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * Only userPic may be null.
 */
data class Fans(var followId: String,
                var fromId: String,
                var isFollow: Boolean,
                var userName: String,
                var toId: String,
                var serviceDesc: String,
                var userPic: String?)
