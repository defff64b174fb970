/*
 * The id, name and avatar a user exposes, all as non-null strings.
 */
package com.app.hero.model

interface UserInfo {
    val userId: String
    val userName: String
    val userAvatar: String
}
