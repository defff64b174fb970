/*
 * Two top-level constants, a name string and version 1, exposed to Java as KtvDbConfig.
 */
@file:JvmName("KtvDbConfig")

package com.app.hero.ui.live.complement

val DB_NAME = "LIVEKTVDBNAME"
val DB_VERSION = 1
