/*
 * Pairs a goods id and count with a payType, the only field that can change.
 */
package com.dorromex.qiyeforandroid.main.modle

data class PaymentModeEntity(
    val goodsId: String,
    val num: Int,
    var payType:String,
)
