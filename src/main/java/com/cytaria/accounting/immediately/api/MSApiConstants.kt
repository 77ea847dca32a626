/*
 * Holds the API base URLs and maps a host type code to one.
 */
package com.cytaria.accounting.immediately.api

const val newUrl = "https://app-api.accounting.example/"
const val debugUrl = "https://t-app-api.accounting.example/"

const val NEW_URL = 1
const val IS_DEBUG = false

fun getHost(type: Int): String {
    lateinit var host: String
    when (type) {
        NEW_URL -> host = newUrl
    }
    // Any type other than NEW_URL leaves host unassigned, so this read throws
    // UninitializedPropertyAccessException.
    return host
}
