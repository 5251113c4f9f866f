package com.dorromex.qiyeforandroid.main.modle

/**
 * Description:消息类型
 */
enum class MessageTypeEnum{
    /**
     * 系统
     */
    SYS,

    /**
     * 被关注
     */
    FOLLOWED,

    /**
     * 动态
     */
    FOLLOW_TRENDS,

    /**
     * 客户联系
     */
    CUS_CONSULTATION,

    /**
     * 客户建议
     */
    CUS_ADVICE,

    /**
     * 客户投诉
     */
    CUS_COMPLAIN
}
