/*
 * Plain data holder for a company's detail fields. It is not a Room entity, and only extPhone may
 * be null.
 */
package com.dorromex.qiyeforandroid.main.modle

data class CompanyProfile(
    var businessScope: String,
    var companyId: String,
    var content: String,
    var domain: String,
    var email: String,
    var extPhone: String?,
    var industryType: String,
    var isFollow: Boolean,
    var logo: String,
    var name: String,
    var phone: String,
    var pic: String)
