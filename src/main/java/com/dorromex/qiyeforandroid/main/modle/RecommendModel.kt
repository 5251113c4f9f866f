/*
 * Carries paging fields and an article list, all nullable; only lastKey defaults to null.
 */
package com.dorromex.qiyeforandroid.main.modle

data class RecommendModel(var lastKey:String?=null,var page:Int?,var queryMark:String?,var articles:List<Article>?)
