package com.app.hero.ui.page.live

import fk.f0_2
import app.network.NetworkService

/**
 * Function reference to [NetworkService.get].
 */
class RepoGetReference(private val receiver: NetworkService) {
    suspend operator fun invoke(url: String, params: Map<String, Any>): f0_2 {
        return receiver.get(url, params)
    }
}
