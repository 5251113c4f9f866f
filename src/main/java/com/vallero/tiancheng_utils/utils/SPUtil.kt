/*
 * Wraps the app's default SharedPreferences in static helpers that pick the typed getter or setter
 * from a value's runtime type. The companion's init block opens the preferences from
 * BaseApp.context and creates one editor that every write shares, so BaseApp.context must be set
 * before the first call. Writes use apply, which commits in memory at once and writes to disk in
 * the background.
 */
package com.vallero.tiancheng_utils.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.vallero.tiancheng_utils.BaseApp

class SPUtil {
    companion object {
        private var sharedPreferences: SharedPreferences? = null
        private var editor: SharedPreferences.Editor? = null

        init {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApp.context)
            // 获取SharedPreferences编辑器
            editor = sharedPreferences!!.edit()
        }

        /**
         * description:  通用保存字段信息
         * @param key   字段名
         * @param obj  数据
         */
        fun put(key: String, obj: Any) {
            // Types without a setter of their own are stored as their toString text, so reading
            // them back needs a default of some other type and yields a String.
            when (obj) {
                is String -> editor!!.putString(key, obj).apply()
                is Int -> editor!!.putInt(key, obj).apply()
                is Boolean -> editor!!.putBoolean(key, obj).apply()
                is Float -> editor!!.putFloat(key, obj).apply()
                is Long -> editor!!.putLong(key, obj).apply()
                else -> editor!!.putString(key, obj.toString()).apply()
            }
        }

        /**
         * description:  通用获取字段信息
         * @param key   字段名
         */
        operator fun get(key: String, defaultObject: Any): Any {
            var temp: Any? = null
            // The default's type picks the getter, and the platform getter throws
            // ClassCastException if the key holds another type; for example, get("n", 0) after
            // put("n", "5") throws.
            temp = when (defaultObject) {
                is String -> sharedPreferences?.getString(key, defaultObject)
                is Int -> sharedPreferences?.getInt(key, defaultObject)
                is Boolean -> sharedPreferences?.getBoolean(key, defaultObject)
                is Float -> sharedPreferences?.getFloat(key, defaultObject)
                is Long -> sharedPreferences?.getLong(key, defaultObject)
                else -> sharedPreferences!!.getString(key, null) ?: defaultObject
            }
            // With a default of another type, a present key yields its stored text and an absent
            // key the default.
            return temp!!
        }

        /**
         * description:  移除某个key值已经对应的值
         * @param key  要删除属性
         */
        fun remove(key: String) {
            // The removal is staged on the shared editor and then applied, which is what makes it
            // reach the preferences.
            editor!!.remove(key)
            editor!!.apply()
        }

        /**
         * description:  清除所有数据
         */
        fun clear() {
            editor!!.clear()
            editor!!.apply()
        }


        /**
         * description:  查询某个key值是否存在
         * @param key
         */
        operator fun contains(key: String): Boolean {
            // Declared as an operator so callers can write key in SPUtil.
            return sharedPreferences!!.contains(key)
        }


        val all: Map<String, *>
            get() = sharedPreferences!!.all

    }


}
