/*
 * Pairs a resource id with its URL as an immutable value.
 */
package com.dorromex.qiyeforandroid.main.modle

data class QiNiuPic(val resourceId:String,val resourceUrl:String)
