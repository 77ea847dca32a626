/*
 * Both requests run on IO coroutines of the base view model's scope. Only the login outcome
 * reaches the UI, through a LiveData posted from that background thread.
 */
package com.cytaria.accounting.immediately.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.app.accounting.immediately.repository.datasource.RemoteDataSource
import com.cytaria.accounting.immediately.bean.JDUserBean
import com.cytaria.accounting.immediately.bean.base.JDResultData
import com.cytaria.accounting.immediately.vm.base.JDBaseViewModel

/**
 * Requests the SMS code and logs in; a successful login's user is posted to getUserData().
 */
class LoginViewModelJD(private val remoteDataSource: RemoteDataSource) : JDBaseViewModel() {

    private val userData = MutableLiveData<JDUserBean>()

    fun getUserData(): LiveData<JDUserBean> = userData

    fun getSmsCode(map: LinkedHashMap<String, Any>) {
        // The code request's result is discarded, so callers get no signal from it here.
        launchIO { remoteDataSource.getSMS(map) }
    }

    fun login(map: LinkedHashMap<String, Any>) {
        launchIO {
            val result = remoteDataSource.login(map)
            // A failed login posts nothing, so getUserData() observers only ever receive users
            // from successful logins.
            if (result is JDResultData.Success) {
                userData.postValue(result.data)
            }
        }
    }
}
