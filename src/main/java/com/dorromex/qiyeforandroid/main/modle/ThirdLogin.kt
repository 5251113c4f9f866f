/*
 * Pairs a nullable result code with a nullable User payload.
 */
package com.dorromex.qiyeforandroid.main.modle

data class ThirdLogin(var resCode: Int?, var data: User?)
