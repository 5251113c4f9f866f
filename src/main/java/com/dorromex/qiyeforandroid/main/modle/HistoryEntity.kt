/*
 * Holds one trade record: ids, state and type as strings, amounts as Int and times as Long, where
 * finishTime is the only nullable field and may stay null.
 */
package com.dorromex.qiyeforandroid.main.modle

data class HistoryEntity(
    var createDate: Long,
    var createId: String,
    var finishTime: Long?,
    var isDel: String,
    var payeeAccountType: String,
    var remark: String,
    var tradeAmount: Int,
    var tradeBalance: Int,
    var tradeDate: Long,
    var tradeDesc: String,
    var tradeId: String,
    var tradeNumber: String,
    var tradeState: String,
    var tradeTargetId: String,
    var tradeType: String,
    var updateDate: Long,
    var userId: String
)
