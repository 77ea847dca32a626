package com.cytaria.accounting.immediately.bean

/**
 * The version info held in JDUpdateBean.configValue.
 */
class JDUpdateInfoBean(
    var versionId: String? = null,
    var versionBody: String? = null,
    var downloadUrl: String? = null,
    var mustUpdate: Boolean? = null
)
