package com.cytaria.accounting.immediately.bean

/**
 * One feedback; feedbackType is 1, 2, 3 or 99.
 */
class JDFeedbackBean(
    var appSource: String? = null,
    var appVersion: String? = null,
    var deviceId: String? = null,
    var content: String? = null,
    var contactInformation: String? = null,
    var feedbackType: Int = 1
)
