/*
 * Captures the generic type RequestBean<MonthPageView> so Gson can parse the monthly browse
 * response.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.model.RequestBean
import com.dorromex.qiyeforandroid.main.modle.MonthPageView

class MonthBrowseTypeToken : TypeToken<RequestBean<MonthPageView>>()
