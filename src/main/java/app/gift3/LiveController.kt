package app.gift3

/** The controller of a live room's gift panel; the live SDK holds at most one. */
class LiveController
