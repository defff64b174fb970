/*
 * Gson model mapping keys c and p to an id and an image list, defaulting to "0" and empty.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

data class FirCar(
    @SerializedName("c")
    override val id: String = "0",
    @SerializedName("p")
    override val images: List<String> = emptyList(),
) : StringListHolder
