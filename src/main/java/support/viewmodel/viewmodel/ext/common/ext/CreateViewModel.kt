package support.viewmodel.viewmodel.ext.common.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import extras.inject.inject.core.session.core.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * The Koin-built view model of clazz held by owner's ViewModelStore (made on first request).
 */
fun <T : ViewModel> createViewModel(
    owner: ViewModelStoreOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
): T = getViewModel(owner, clazz, qualifier, parameters)
