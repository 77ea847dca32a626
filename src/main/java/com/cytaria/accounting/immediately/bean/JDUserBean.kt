package com.cytaria.accounting.immediately.bean

/**
 * The user the server answers for a token. loginStatus 1 means logged in with a phone; a tourist
 * has 0.
 */
class JDUserBean(
    val id: Long = 0,
    val token: String? = null,
    val loginStatus: Int = 0,
    val nickname: String? = null,
    val headPicture: String? = null,
    val phoneNumber: String? = null
)
