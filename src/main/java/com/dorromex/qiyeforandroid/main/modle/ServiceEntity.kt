/*
 * Models one paid service with its price, level, dates and status, plus a nested ProList of
 * purchase options, each with its own period, price and discount; abortDate, startDate and isAuth
 * may be null.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * 服务
 */
data class ServiceEntity(
    var abortDate: Long?, // 终止日期
    var originPrice: Int, // 费用
    var price: Float, //花费
    var proId: String, // 唯一识别 id
    var proLevel: Int, // 护航的等级
    var proName: String, // 护航名称
    var startDate: Long?, // 开始日期
    var status: String,//服务状态
    var isAuth: Boolean?,
    var proList: List<ProList>
) {
    /**
     * One purchase option; no property here is nullable or defaulted, so every value must be
     * supplied at construction.
     */
    data class ProList(
        var buyPeriod: Int,
        var discountRemark: String,
        var hasDiscounts: Boolean,
        var originPrice: Int,
        //花费
        var price: Float,
        var proId: String
    )
}
