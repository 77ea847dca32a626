/*
 * Sends SMS, login and feedback requests to a remote service and turns each response into a
 * JDResultData success or error. The public methods getSMS, login and feedback each pass their
 * matching request method to safeApiCall as a lambda. Each request method builds a new
 * MSRetrofitClientMS for NEW_URL, calls one service endpoint and checks the response code.
 * Messages for the user are shown as toasts posted through ThreadUtils.runOnUiThread.
 */
package com.app.accounting.immediately.repository.datasource

import android.os.Handler
import android.os.Looper

import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDFeedbackBean
import com.cytaria.accounting.immediately.bean.JDUserBean
import com.cytaria.accounting.immediately.bean.base.JDResultData
import com.cytaria.accounting.immediately.util.SPUtils
import com.cytaria.accounting.immediately.util.ThreadUtils
import com.cytaria.accounting.immediately.util.safeApiCall

import java.io.IOException
import java.util.Observable

class RemoteDataSource {

    private val remoteDataSourceObservable= RemoteDataSourceObservable()
    private val handler = Handler(Looper.getMainLooper())


    suspend fun requestSMS(map: MutableMap<String, Any>):JDResultData<Any> {
        val msNetBean = MSRetrofitClientMS(NEW_URL).service.getSMS(map)
        // Only code 200 counts as success; any other code, such as 500, becomes an Error whose
        // IOException text is the fixed prefix followed directly by the server message.
        if(msNetBean.code == 200){
            // The SMS request shows a toast on success as well, while login and feedback return
            // success silently.
            showToast("短信发送成功")
            return  JDResultData.Success(msNetBean.data)
        }else{
            showToast(msNetBean.message)
            return JDResultData.Error(IOException("Failed to sms" + msNetBean.message))
        }
    }


    suspend fun requestLogin(map: MutableMap<String, Any>):JDResultData<JDUserBean> {
        // Token parameters are built here but the request is sent with the given map
        val parms = LinkedHashMap<String, Any>()
        val token = SPUtils.getInstance().getString("token","")
        parms["token"] = token
        val msNetBean = MSRetrofitClientMS(NEW_URL).service.login(map)
        if(msNetBean.code == 200){
            return  JDResultData.Success(msNetBean.data)
        }else{
            showToast(msNetBean.message)
            return JDResultData.Error(IOException("Failed to login" + msNetBean.message))
        }
    }

    suspend fun login(map: MutableMap<String, Any>):JDResultData<JDUserBean> {
       return safeApiCall(
            { requestLogin(map) }
        )

    }

    suspend fun requestFeedback(bean: JDFeedbackBean):JDResultData<String> {
        val msNetBean = MSRetrofitClientMS(NEW_URL).service.getFeedResult(bean)
        if(msNetBean.code == 200){
            return  JDResultData.Success(msNetBean.data)
        }else{
            // No toast here, so a failed feedback reaches the caller only through the returned
            // Error.
            return JDResultData.Error(IOException("Failed to get feedback" + msNetBean.message))
        }
    }

    suspend fun getSMS(params: MutableMap<String, Any>):JDResultData<Any> {
        return safeApiCall(
            { requestSMS(params) }
        )

    }
    suspend fun feedback(beanJD: JDFeedbackBean):JDResultData<String> {
        return safeApiCall(
            { requestFeedback(beanJD) }
        )

    }

    /**
     * Wraps the text in a ToastRunnable and hands it to ThreadUtils.runOnUiThread, because Android
     * toasts are shown from the UI thread and the callers are suspend functions.
     */
    fun showToast(str: String) {
        ThreadUtils.runOnUiThread(ToastRunnable(str))
    }

    class RemoteDataSourceObservable : Observable()

}
