package app.gift3

/** Plays another singer's stream in the live room. */
interface StreamPlayer
