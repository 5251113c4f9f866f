/*
 * Holds an integer count together with a list of items of any element type T.
 */
package com.dorromex.qiyeforandroid.main.modle

data class PageBean<T>(
        var count: Int,
        var lists: List<T>)
