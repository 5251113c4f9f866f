/*
 * Holds optional success and failure lambdas; create fills them through a builder block, as in
 * create { success { } failure { } }.
 */
package com.vallero.tiancheng_utils.common

class Callback<T>{
    var onSuccess: ((data: T) -> Unit)? = null
    var onFailure: ((t: FailureBean) -> Unit)? = null

    fun success(onSuccess: ((data: T) -> Unit)) {
        this.onSuccess = onSuccess
    }

    fun failure(onFailure: ((t: FailureBean) -> Unit)) {
        this.onFailure = onFailure
    }

    companion object {
        fun <T> create(init: Callback<T>.() -> Unit): Callback<T> {
            return Callback<T>().apply { init() }
        }
    }
}
