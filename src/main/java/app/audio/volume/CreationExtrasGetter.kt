/*
 * Supplies view model creation extras: the caller's function result when one was given, else the
 * activity's default extras.
 */
package app.audio.volume

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasGetter(private val function: (()-> CreationExtras)?,private val activity:ComponentActivity) :()->CreationExtras{
    override fun invoke(): CreationExtras {
        return function?.invoke()?:activity.defaultViewModelCreationExtras
    }
}
