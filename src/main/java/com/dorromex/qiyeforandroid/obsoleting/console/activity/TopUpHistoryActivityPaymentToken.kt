/*
 * Subclasses Gson's TypeToken so the nested generic response type is kept for parsing.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.model.RequestBean
import com.dorromex.qiyeforandroid.main.modle.PaymentHistoryBean

class TopUpHistoryActivityPaymentToken : TypeToken<RequestBean<List<PaymentHistoryBean>>>()
