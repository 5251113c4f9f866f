package com.vallero.tiancheng_utils.utils

/**
 * An address found from a location fix.
 */
data class AddressEntity(val province: String?, val district: String?, val city: String?)
