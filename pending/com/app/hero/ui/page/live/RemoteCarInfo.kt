package com.app.hero.ui.page.live

data class RemoteCarInfo(@kd.c_2("n") val name : String? = null,
                    @kd.c_2("m") val url : String = "",
                    @kd.c_2("i") val id : String? = null,
                    @kd.c_2("ucg") val selfCar: Int = 0,
                    @kd.c_2("v") val carSpTime: Long = 0,
                    @kd.c_2("t") val carCurrTime: Long = 0
) {
    /**
     * Only the value 1 counts. The default 0, or any other value, gives false.
     */
    val isSelfCar: Boolean
        get() = 1 == selfCar
}
