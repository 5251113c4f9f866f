/*
 * Pairs a user with a company list that may be null rather than empty.
 */
package com.dorromex.qiyeforandroid.main.modle

class UserData(
        val user: User,
        val company: List<Company>?
)
