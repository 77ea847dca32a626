package extras.inject.inject.core.session.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * The Koin-built view model of clazz held by owner's ViewModelStore (made on first request).
 */
fun <T : ViewModel> getViewModel(
    owner: ViewModelStoreOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): T = owner.getViewModel(qualifier = qualifier, clazz = clazz, parameters = parameters)
