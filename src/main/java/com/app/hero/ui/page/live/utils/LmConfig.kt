package com.app.hero.ui.page.live.utils

/** Settings of the Lm (co-singer) slots, handed to the room helper and to each song's LmInfo. */
class LmConfig
