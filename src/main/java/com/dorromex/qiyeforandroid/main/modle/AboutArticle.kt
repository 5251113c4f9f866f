/*
 * Holds an article's view link, author, engagement counts, like flag and optional business card.
 */
package com.dorromex.qiyeforandroid.main.modle

data class AboutArticle(
    var articleId: String ,
    var viewUrl: String,
    var userId: String,
    var userName: String,
    var browseNum: Int = 0,
    var discussNum: Int = 0,
    var praise: Boolean,
    var praiseNum: Int = 0,
    var card: BusinessCard?,
    var shareNum: Int = 0
)
