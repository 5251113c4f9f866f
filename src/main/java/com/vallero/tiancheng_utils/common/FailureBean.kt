/*
 * Enumerates the errors the app reports, each pairing a numeric code with a message. Codes repeat
 * across constants, so only the constant itself identifies an error.
 */
package com.vallero.tiancheng_utils.common

/**
 * Both properties are var, so changing a constant's code or message changes it for every user of
 * that constant.
 */
enum class FailureBean(var code: Int, var message: String) {
    UNKNOWN_ERROR(-1, "Unknown server or network error. An unknown error has occurred"),
    NETWORK_ERROR(-2, "Please check your network connection"),
    /**
     * -2 is shared by network and account errors alike, so the code alone cannot tell them apart.
     */
    NETWORK_TIMEOUT_ERROR(-2, "network connection timeout"),
    NETWORK_UNAVAILABLE_ERROR(-2, "No address associated with hostname"),
    /**
     * 50401 and 50402 cover failed checks and failed parsing of returned data.
     */
    SECURITY_CHECK_ERROR(50401, "云端返回数据安全校验失败"),
    JSON_PARSE_ERROR(50402, "云端返回数据解析失败"),
    ACCOUNT_HAS_BEEN_CONFIRM(-2, "account was already confirmed, please try signing in"),
    ACCOUNT_HAS_BEEN_REGISTER(-2, "account has already been taken"),
    /**
     * 50002 means the token is missing and 50001 that it has expired; both messages ask the user
     * to sign in again.
     */
    TOKEN_UNAVAILABLE_ERROR(50002, "缺少token，需重新登录"),
    TOKEN_OUTDATE_ERROR(50001, "token过期，需重新登录"),
    VERIFICATION_CODE_IS_INVALID_ERROR(-1, "verification code is invalid"),
    PASSWORD_RULE_ERROR(-1, "verification code is invalid"),
    ACCOUNT_PASSWORD_IS_NOT_CORRECT_ERROR(-2, "Invalid email or password"),
    ACCOUNT_SHOULD_BE_CONFIRM_ERROR(-2, "You have to confirm your account before continuing"),
    ACCOUNT_HAS_BEEN_LOCK_ERROR(-2, "Your account is locked."),


    DEVICE_HAS_BEEN_DELETED_ERROR(403, "Device has been deleted"),
    DEVICE_ALREADY_GRANTED_ERROR(-1, "User ID is already granted for that resource"),
    DEVICE_SHARE_ACCOUNT_NOT_EXIST(-1, "account doesn't exist for the current OEM"),
    DEVICE_SHARE_OWNER(-1, "can't be the same as owner"),

    /**
     * -3 is used by this constant alone.
     */
    ROOM_IS_EXIST_ERROR(-3, "room is exist"),

    NO_TEMPLATE_ERROR(-1, "no template"),

    CONFIG_NET_STOP_CONFIG_ERROR(1014, "配网失败,原因：停止配网操作"),
    CONFIG_NET_SSID_IS_NULL_ERROR(1015, "配网失败,原因： wifiSsid 为空"),
    CONFIG_NET_CONNECT_AP_FAILURE_ERROR(1016, "配网失败:连接设备热点失败"),
    CONFIG_NET_NO_DEVICE_ERROR(1017, "配网失败:未检测到设备"),
    /**
     * 1013 is shared with CONFIG_NET_NO_WIFI, while the other network-setup codes run from 1014 to
     * 1017.
     */
    CONFIG_NET_SWITCH_NETWORK_ERROR(1013, "配网失败,原因：切换到目标网络失败"),
    CONFIG_NET_NO_WIFI(1013, "no wifi"),

    MESSAGE_READ_CACHE_ERROR(1010, "读取消息缓存数据失败"),
    MESSAGE_REFRESH_ERROR(50301, "消息更新失败"),
    MESSAGE_DELETE_ERROR(50302, "消息删除失败"),
    MESSAGE_SEARCH_ERROR(50303, "消息查询失败")


}
