/*
 * Gives Gson the full generic type of the paged customer-message response, which it needs to build
 * the nested objects.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.fragment

import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.model.RequestBean
import com.dorromex.qiyeforandroid.main.modle.CustomerMessage
import com.dorromex.qiyeforandroid.main.modle.PageBean

class CustomerMessageTypeToken : TypeToken<RequestBean<PageBean<CustomerMessage>>>() {
}
