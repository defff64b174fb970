package com.app.hero.ui.page.live

import okhttp3.ResponseBody
import app.network.NetworkService

/**
 * Function reference to [NetworkService.get].
 */
class RepoGetReference(private val receiver: NetworkService) {
    suspend operator fun invoke(url: String, params: Map<String, Any>): ResponseBody {
        return receiver.postMap(url, params)
    }
}
