package com.app.hero.model

interface NamedItem {

    val name: String
}
