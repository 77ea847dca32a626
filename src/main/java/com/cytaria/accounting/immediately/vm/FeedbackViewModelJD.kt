/*
 * Runs the feedback request on an IO coroutine of the base scope and reports its outcome as one
 * text LiveData. The value is posted, not set, because it is written from a background thread.
 */
package com.cytaria.accounting.immediately.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.app.accounting.immediately.repository.datasource.RemoteDataSource
import com.cytaria.accounting.immediately.bean.JDFeedbackBean
import com.cytaria.accounting.immediately.bean.base.JDResultData
import com.cytaria.accounting.immediately.vm.base.JDBaseViewModel

/**
 * Sends feedback; feedbackResult() gets a text for the user on success and on failure.
 */
class FeedbackViewModelJD(private val remoteDataSource: RemoteDataSource) : JDBaseViewModel() {

    private val result = MutableLiveData<String?>()

    fun feedbackResult(): LiveData<String?> = result

    fun submitFeedback(bean: JDFeedbackBean) {
        launchIO {
            val response = remoteDataSource.feedback(bean)
            if (response is JDResultData.Success) {
                // A success with null data falls back to a fixed success text, so observers get
                // text either way.
                result.postValue(response.data ?: "提交成功")
            } else if (response is JDResultData.Error) {
                // The exception's message may be null, which the nullable LiveData allows; a
                // response that is neither Success nor Error posts nothing.
                result.postValue(response.exception.message)
            }
        }
    }
}
