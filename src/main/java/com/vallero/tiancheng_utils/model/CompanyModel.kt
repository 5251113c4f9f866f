/*
 * Company entry with id, name, logo and a mutable selection flag.
 */
package com.vallero.tiancheng_utils.model

data class CompanyModel(
    var id: String,
    /**
     * 是否选中
     */
    var isSelect: Boolean,
    var name: String,
    var logo: String
)
