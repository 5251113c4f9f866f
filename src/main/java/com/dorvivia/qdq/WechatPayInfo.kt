package com.dorvivia.qdq

/**
 * The data of a pay order reply: alipayInfo is the order string for Alipay, wxAppInfo the fields
 * of a WeChat PayReq.
 */
data class WechatPayInfo(
        var alipayInfo: String?,

        var wxAppInfo: WxAppInfo?
) {
    data class WxAppInfo(
            var noncestr: String?,
            var partnerid: String?,
            var prepayid: String?,
            var sign: String?,
            var timestamp: String?
    )
}
