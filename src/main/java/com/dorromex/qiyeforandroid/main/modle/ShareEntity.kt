package com.dorromex.qiyeforandroid.main.modle

/**
 * 封装的分享实体类
 */
 data class ShareEntity(var title: String?, var webUrl: String, var picUrl: String?, var describe: String?)
