package com.cytaria.accounting.immediately.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import com.cytaria.accounting.immediately.api.MSApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Base screen: onCreate runs initActivity, which sets the layout of setLayoutId(), then initView
 * and initData. Holds one progress dialog that may be shown and dismissed from any thread.
 */
abstract class BaseMSActivity : AppCompatActivity() {

    private val progressDialog = MSProgressDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(savedInstanceState)
    }

    open fun initActivity(bundle: Bundle?) {
        setContentView(setLayoutId())
        initView(bundle)
        initData()
    }

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    /**
     * Shows the progress dialog with the string resId; the dialog can be cancelled with Back.
     */
    fun showProgressDialog(resId: Int) = progressDialog.show(resId) { if (isFinishing || isDestroyed) null else this }

    /**
     * Closes the progress dialog on the main thread; does nothing when none is showing.
     */
    fun dismissProgressDialog() = progressDialog.dismiss()

    /**
     * Runs [call], then on the main thread closes the progress dialog and hands the data of a 200
     * answer to [onOk]; an expired login logs out, any other answer or a failure is toasted and
     * runs [onFail].
     */
    protected suspend fun <T> callApi(
        call: suspend () -> MSApiResult<T>, onFail: () -> Unit = {}, onOk: (T?) -> Unit
    ) {
        try {
            val result = call()
            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                if (result.code == 200) {
                    onOk(result.data)
                } else if (isLoginExpired(result.code, result.message)) {
                    logout(this@BaseMSActivity)
                } else {
                    showToast(result.message)
                    onFail()
                }
            }
        } catch (e: Exception) {
            dismissProgressDialog()
            showToast(e.toString())
            onFail()
        }
    }

    override fun onDestroy() {
        progressDialog.release()
        super.onDestroy()
    }
}
