/*
 * Carries a single article id as a plain data holder that compares by value.
 */
package com.dorromex.qiyeforandroid.main.modle

data class FollowTrendsMessage(
    var articleId: String
)
