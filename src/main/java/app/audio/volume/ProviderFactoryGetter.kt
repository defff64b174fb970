/*
 * Supplies the activity's default view model factory on demand, for use as a view model lazy's
 * factory producer.
 */
package app.audio.volume

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ProviderFactoryGetter(private val activity:ComponentActivity) :()-> ViewModelProvider.Factory{
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
