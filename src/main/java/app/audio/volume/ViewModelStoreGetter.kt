/*
 * Supplies the activity's view model store on demand as a store producer.
 */
package app.audio.volume

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(private val activity:ComponentActivity) :()-> ViewModelStore{
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
