/*
 * Names two kinds of resource, a gift and a lucky bubble, used as a type tag.
 */
package com.app.hero.ui.page.live.utils

enum class ResourceType { Gift, LuckyBubble }
