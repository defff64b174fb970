/*
 * Pairs a ViewModel class with the lambda that builds it from CreationExtras.
 */
package app.res.ids2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelInitializer<T : ViewModel>(
    val viewModelClass: Class<T>,
    val initializer: CreationExtras.() -> T
)
