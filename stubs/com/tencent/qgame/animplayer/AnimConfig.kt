// Stand-in for the VAP animation player's AnimConfig (the library is not served by the registry here).
package com.tencent.qgame.animplayer

/** The size of one played animation, as the player reads it from the file. */
class AnimConfig {
    var width = 0
    var height = 0
}
