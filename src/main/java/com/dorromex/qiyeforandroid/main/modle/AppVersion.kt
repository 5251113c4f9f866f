/*
 * One app release record: its version code and name, text, url, creation time and required flag.
 */
package com.dorromex.qiyeforandroid.main.modle

data class AppVersion (
    var createDate: Long ,
    var required: Boolean,
    var title: String,
    var content: String,
    var url: String,
    var versionCode: Int,
    var versionId: String,
    var versionName: String
)
