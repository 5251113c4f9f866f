/*
 * Upload response holding a status code, a message and a list of url-name results.
 */
package com.vallero.tiancheng_utils.http

data class UploadFileBean(
    val statusCode: Int,
    val statusMsg: String,
    val result: List<Result>
) {
    data class Result(
        val url: String,
        val name: String
    )
}
