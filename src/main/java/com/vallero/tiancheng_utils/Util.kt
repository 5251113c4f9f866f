/*
 * Maps the SIM's country ISO code to the first field of the matching comma-separated entry in the
 * CountryCodes array. It returns an empty string when no entry matches.
 */
package com.vallero.tiancheng_utils

import android.content.Context
import android.telephony.TelephonyManager

fun getCountryZipCode(context: Context): String {
    var simCountryIso = ""
    var countryZipCode = ""

    val manager = context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    simCountryIso = manager.simCountryIso
    // Uppercased because the comparison below is case-sensitive.
    val countryId = simCountryIso.toUpperCase()
    context.resources.getStringArray(R.array.CountryCodes).forEach {
        // Each entry must contain a comma. An entry without one throws on fields[1].
        val fields = it.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        // Spaces and control characters are trimmed on both sides, and the first match wins.
        if (fields[1].trim { it <= ' ' } == countryId.trim { it <= ' ' }) {
            countryZipCode = fields[0]
            return countryZipCode
        }
    }
    return countryZipCode
}
