/*
 * Shared string constant naming the token key.
 */
package com.vallero.tiancheng_utils

object Constant{
    const val TOKEN = "token"
}
