/*
 * Three nullable strings (appSource, channelName, configKey), each null unless passed in.
 */
package com.cytaria.accounting.immediately.bean

class JDUpdateRequest(
    var appSource: String? = null,
    var channelName: String? = null,
    var configKey: String? = null
)
