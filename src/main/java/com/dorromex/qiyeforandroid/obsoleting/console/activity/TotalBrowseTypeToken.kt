/*
 * Captures the generic type RequestBean<PageView> so Gson can parse the total browse response.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.model.RequestBean
import com.dorromex.qiyeforandroid.main.modle.PageView

class TotalBrowseTypeToken : TypeToken<RequestBean<PageView>>()
