/*
 * Holds one payment-history record as mutable, non-null fields, pairing the order's price, status
 * and timestamps with how and when it was paid.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * No field has a default, so every value must be supplied.
 */
data class PaymentHistoryBean(
    var businessOrderNo: String,
    var companyId: String,
    var createDate: Long,
    var createId: String,
    var createUser: String,
    var isDel: String,
    var orderBusinessId: Int,
    var orderCreateDate: Long,
    var orderDetail: String,
    var orderPrice: Double,
    var orderProId: String,
    var orderStatus: String,
    var paySuccessDate: Long,
    var payType: String,
    var terminalType: String,
    var totalPrice: Double,
    var updateDate: Long
)
