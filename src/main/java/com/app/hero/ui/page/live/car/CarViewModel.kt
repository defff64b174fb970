/*
 * Turns CarEvent requests into car animations. The repository's latest car config is collected in
 * the background, playCarAnim resolves the event's car id against it, and the result is emitted on
 * a shared flow exposed as the view state's carFlow. Until a config arrives, every id resolves to
 * null.
 */
package com.app.hero.ui.page.live.car

import app.carconfig.CarConfigMap
import app.carconfig.CarEvent
import app.carconfig.CarViewState
import app.carconfig.RemoteCarRepository
import com.app.hero.model.FirCar
import com.app.hero.model.NamedItem
import com.app.hero.model.ParticleCar
import com.app.hero.model.StringListHolder
import com.app.hero.model.SVGACar
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import app.flow2.ResourceViewModel
import app.flow2.UiEvent
import app.flow2.launchTask

open class CarViewModel(private val carRepository: RemoteCarRepository) :
    ResourceViewModel<CarViewState, Any, UiEvent>() {

    /**
     * With no replay and no buffer, emit suspends until every subscriber takes the event, and
     * events sent while nobody subscribes are lost.
     */
    private val animFlow = MutableSharedFlow<CarEvent>()

    private val carState =
        MutableStateFlow(CarViewState(carFlow = animFlow.asSharedFlow()))

    /**
     * Overwritten on every config emission and null until the first one arrives.
     */
    private var carInfo: CarConfigMap? = null

    init {
        observeCarInfo()
    }

    private suspend fun resolveCar(id: String?): NamedItem? {
        if (id == null) return null
        val cfg = carInfo ?: return null
        val item = cfg.cars[id] ?: return null
        return when (item) {
            is StringListHolder -> {
                val uploaded = carRepository.buildPrefixedNames(cfg.prefix, item)
                // The car is only usable when every name could be resolved.
                if (uploaded.size != item.images.size) return null
                when (item) {
                    is FirCar -> item.copy(images = uploaded)
                    is ParticleCar -> item.copy(images = uploaded)
                }
            }

            is SVGACar -> {
                val uploaded = carRepository.uploadCarName(item)
                // An SVGA car is returned unchanged; the upload result only decides whether it is
                // kept.
                if (uploaded == null) return null
                item
            }
        }
    }

    private fun observeCarInfo() {
        launch {
            carRepository.observeCarCfgs().collectSafely { carInfo = it }
        }
    }

    protected fun playCarAnim(carAnim: CarEvent) {
        launchTask {
            val carItem = resolveCar(carAnim.carId)
            // The title upload runs even when the car could not be resolved.
            if (carAnim.title != null) {
                carRepository.uploadTitle(carAnim.title)
            }
            // An event with an unknown car but a title still emits with car set to null, and one
            // with neither emits nothing.
            if (carItem != null || carAnim.title != null) {
                animFlow.emit(carAnim.copy(car = carItem))
            }
        }
    }

    override fun createViewState(): MutableStateFlow<CarViewState> {
        return carState
    }

}
