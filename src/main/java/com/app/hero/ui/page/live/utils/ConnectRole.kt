package com.app.hero.ui.page.live.utils

/**
 * Connect role
 * @property None No role
 * @property Initiator Initiator
 * @property Requester Requester
 * @property Participator Participator
 */
enum class ConnectRole {
    /**
     * None means no role; the other three are the connection roles.
     */
    None,
    Initiator,
    Requester,
    Participator
}
