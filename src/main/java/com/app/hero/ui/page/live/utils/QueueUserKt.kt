package com.app.hero.ui.page.live.utils

import com.welrafen.okelive.QueueUser

/** 1 when the queue user has a car, else 0. */
fun QueueUser.getVehicleFlag(): Int = if (haveCar) 1 else 0
