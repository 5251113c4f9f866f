package com.vallero.tiancheng_utils

import android.content.Context
import android.telephony.TelephonyManager

/**
 * Returns an empty string when no entry matches the SIM country.
 */
fun getCountryZipCode(Context: Context): String {
    var CountryID = ""
    var CountryZipCode = ""

    val manager = Context
            .getSystemService(android.content.Context.TELEPHONY_SERVICE) as TelephonyManager
    CountryID = manager.simCountryIso
    val countryId = CountryID.toUpperCase()
    Context.resources.getStringArray(R.array.CountryCodes).forEach {
        // Each entry must contain a comma. An entry without one throws on g[1].
        val g = it.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        // Only the SIM value is upper-cased, so entries must already be upper case.
        if (g[1].trim { it <= ' ' } == countryId.trim { it <= ' ' }) {
            CountryZipCode = g[0]
            return CountryZipCode
        }
    }
    return CountryZipCode
}
