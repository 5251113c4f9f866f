/*
 * Pairs a count with a list of Fans.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * The count is stored apart from lists.size.
 */
data class FansList(var count: Int,
                    var lists: List<Fans>)
