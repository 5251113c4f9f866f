/*
 * Holds payment details for one order: an order number, a pay type, one nested app-info object and
 * two further payload strings.
 */
package com.dorromex.qiyeforandroid.main.modle

data class PayInfo(
        /**
         * 商城订单id
         */
        var businessOrderNo: String,


        var payType: String,

        var wxAppInfo: WxAppInfo,

        var alipayInfo: String,

        var wxpayInfo: String
) {
    /**
     * Every field, timestamp included, is a non-null String with no default value.
     */
    data class WxAppInfo(
            var appid: String,
            var noncestr: String,
            var packageName: String,
            var partnerid: String,
            var prepayid: String,
            var sign: String,
            var timestamp: String
    )


}
