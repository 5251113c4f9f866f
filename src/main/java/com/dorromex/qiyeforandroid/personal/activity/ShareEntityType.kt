/*
 * Declares the Gson type token for reading a single share entity.
 */
package com.dorromex.qiyeforandroid.personal.activity

import com.google.gson.reflect.TypeToken
import com.dorromex.qiyeforandroid.main.modle.ShareEntity

class ShareEntityType : TypeToken<ShareEntity>() {
}
