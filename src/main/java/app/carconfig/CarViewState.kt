/*
 * Holds optional car and user info plus a shared stream of car events.
 */
package app.carconfig

import com.app.hero.model.TextProvider
import kotlinx.coroutines.flow.SharedFlow

data class CarViewState(
    val carInfo: UserCarInfo? = null,
    val userInfo: TextProvider? = null,
    val carFlow: SharedFlow<CarEvent>,
)
