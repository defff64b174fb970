package app.image

import fk.a0_2

object HttpClientHolder {
    /**
     * Exposed as a static method for Java callers.
     */
    @JvmStatic
    fun createHttpClient(): a0_2 = a0_2.a_2().c()
}
