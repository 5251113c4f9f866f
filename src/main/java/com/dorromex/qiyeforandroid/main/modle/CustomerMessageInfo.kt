/*
 * Immutably pairs a message type string with an integer unDealCount.
 */
package com.dorromex.qiyeforandroid.main.modle

data class CustomerMessageInfo (
    val msgType: String, val unDealCount: Int
)
