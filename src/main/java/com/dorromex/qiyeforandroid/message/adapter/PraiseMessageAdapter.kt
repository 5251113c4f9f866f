package com.dorromex.qiyeforandroid.message.adapter

import com.dorromex.qiyeforandroid.main.modle.Msg

/**
 * Praise messages show as comment messages do (item_discuss_message).
 */
class PraiseMessageAdapter(data: List<Msg>, itemClickCallback: ItemClickCallback) : DiscussMessageAdapter(data, itemClickCallback) {

    /**
     * 点赞消息 条目点击接口
     */
    interface ItemClickCallback : DiscussMessageAdapter.ItemClickCallback
}
