package app.carconfig

import com.app.hero.model.NamedItem

/** The car config as [RemoteCarRepository.observeCarCfgs] hands it on: its cars by name. */
data class CarConfigMap(
    val version: String,
    val prefix: String,
    val cars: Map<String, NamedItem>,
)
