/*
 * Holds an article's titles, body text, cover picture, optional card and template, and its list of
 * content items.
 */
package com.dorromex.qiyeforandroid.main.modle

/**
 * Card, template and content list have no defaults, so every caller must pass them.
 */
data class ArticleContent(
    var articleId:String="",
    var bigTitle: String="",
    var card: BusinessCard?,
    var content: String="",
    var coverPic: String="",
    var selfTemplate: Template?,
    var showBcard: Int=0,
    var contentList: MutableList<Content>
)
