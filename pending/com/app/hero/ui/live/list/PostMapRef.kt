package com.app.hero.ui.live.list

import fk.f0_2
import app.network.NetworkService

/**
 * Exposes NetworkService.get as a suspend function of path and params.
 */
class PostMapRef(
    private val service: NetworkService,
) : suspend (String, Map<String, Any?>) -> f0_2 {
    override suspend fun invoke(path: String, params: Map<String, Any?>): f0_2 =
        service.get(path, params)
}
