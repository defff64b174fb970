package com.app.hero.ui.page.live.utils

/** Settings handed to the compere controller of a compere's song. */
class CompereConfig
