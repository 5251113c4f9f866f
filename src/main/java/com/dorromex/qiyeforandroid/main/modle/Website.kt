/*
 * Plain holder for one website's name, domain, logo and URL, all non-null.
 */
package com.dorromex.qiyeforandroid.main.modle

data class Website(
        var domain: String,
        var logo: String,
        var websiteName: String,
        var websiteUrl: String
)
