/*
 * Reads and writes a single agreement flag under the "agreement_status" key in the "app_config"
 * store, which both methods share.
 */
package app.agreement

import com.cytaria.accounting.immediately.util.SPUtils

object AgreementStore {
    /**
     * Returns false until setAgreementStatus has stored a value, because false is the default
     * passed to getBoolean.
     */
    fun getAgreementStatus(): Boolean {
        return SPUtils.getInstance("app_config")
            .getBoolean("agreement_status", false)
    }

    fun setAgreementStatus(status: Boolean) {
        SPUtils.getInstance("app_config")
            .put("agreement_status", status)
    }
}
