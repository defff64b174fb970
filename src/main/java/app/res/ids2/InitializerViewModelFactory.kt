/*
 * Creates a ViewModel by running the initializer registered for exactly the requested class. The
 * fold visits every initializer, runs each match and keeps the last match's result. With no match,
 * it throws IllegalArgumentException.
 */
package app.res.ids2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST") // Checks are done at run-time
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T = initializers.fold<ViewModelInitializer<*>, T?>(null) { c, it ->
        if (it.viewModelClass == modelClass) it.initializer(extras) as? T else c
    }
        ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")

}
