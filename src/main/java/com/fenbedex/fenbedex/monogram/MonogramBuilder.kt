/*
 * Builds a label from the first-name initial, the last-name initial and leading user-number
 * digits: lastName "Lee", firstName "Ana", userNumber 123 gives "AL12".
 */
package com.fenbedex.fenbedex.monogram

object MonogramBuilder {
    @JvmStatic
    fun buildMonogram(lastName: String, firstName: String, userNumber: Int): String {
        // Numbers above 9 keep two leading digits, otherwise one.
        val number = if(userNumber > 9) userNumber.toString().substring(0, 2) else userNumber.toString().substring(0, 1)

        val firstNameInitial = if(firstName.trim { it <= ' ' }.isNotEmpty()) firstName.trim { it <= ' ' }.substring(0, 1) else ""
        val lastNameInitial = if(lastName.isNotEmpty()) lastName.substring(0, 1) else ""

        return firstNameInitial + lastNameInitial + number
    }
}
