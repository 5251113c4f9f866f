/*
 * Holds an account's balance, withdrawal balance and optional payout details, and @Parcelize
 * generates the Parcelable code so it can be passed in a Bundle or Intent.
 */
package com.dorromex.qiyeforandroid.main.modle

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TradeAccount(
        var account: String,
        var balance: Int,
        var alipayAccount: String?,
        var alipayRealName: String?,
        var sex: Int,
        var userId: String,
        var withdrawalBalance: Int
): Parcelable
