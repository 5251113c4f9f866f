/*
 * Declares the Gson type token for a request wrapper holding a list of websites.
 */
package com.dorromex.qiyeforandroid.personal.activity

import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.model.RequestBean
import com.dorromex.qiyeforandroid.main.modle.Website

class WebsiteListType : TypeToken<RequestBean<List<Website>>>() {
}
