package com.dorromex.qiyeforandroid.main.modle

/**
 * The payload type is chosen by T, so one wrapper serves every message kind alongside the shared
 * push fields.
 */
data class MessageBase<T>(
    var body: T,
    var isAlert: Boolean,
    var createDate: Long,
    /**
     * [msgPushId] 推送ID
     * [description] 消息内容
     * [targetId] 目标标识
     * [msgType] 消息类型
     * [title] 消息标题
     */
    var msgPushId: String,
    var description: String,
    var targetId: String,
    var msgType: String,
    var title: String
)
