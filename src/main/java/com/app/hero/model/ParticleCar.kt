/*
 * Same shape as FirCar: Gson keys c and p map to an id and an image list.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

data class ParticleCar(
    @SerializedName("c")
    override val id: String = "0",
    @SerializedName("p")
    override val images: List<String> = emptyList(),
) : StringListHolder
