package app.crypto

/** The app's settings namespace; cache keys are built on it by extensions such as animDataKey. */
object AppConfig
