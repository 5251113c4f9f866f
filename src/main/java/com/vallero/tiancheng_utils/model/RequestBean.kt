/*
 * Generic response wrapper whose isSuccess is true only when code equals 200.
 */
package com.vallero.tiancheng_utils.model

data class RequestBean<T>(var code: Int, var data: T?, var msg: String?) {
    val isSuccess: Boolean
        get() = code == 200
}
