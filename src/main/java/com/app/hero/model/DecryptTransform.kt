/*
 * Singleton FileCipherTransform that decrypts the shadow file into the real file.
 */
package com.app.hero.model

object DecryptTransform : FileCipherTransform(true)
