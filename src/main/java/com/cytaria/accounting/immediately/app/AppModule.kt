/*
 * Koin module with one shared RemoteDataSource, which get() injects into each new LoginViewModelJD
 * and FeedbackViewModelJD.
 */
package com.cytaria.accounting.immediately.app

import com.app.accounting.immediately.repository.datasource.RemoteDataSource
import com.cytaria.accounting.immediately.vm.FeedbackViewModelJD
import com.cytaria.accounting.immediately.vm.LoginViewModelJD
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    single { RemoteDataSource() }
    viewModel { LoginViewModelJD(get()) }
    viewModel { FeedbackViewModelJD(get()) }
}
