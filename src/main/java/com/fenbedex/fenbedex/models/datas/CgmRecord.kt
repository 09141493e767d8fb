/*
 * Holds one glucose value as an Int together with a Long date.
 */
package com.fenbedex.fenbedex.models.datas

data class CgmRecord (val date: Long, val glucose: Int)
{
}
