package app.gift3;

/**
 * The per-room helper the room manager builds on first use and drops on destroy, so each room
 * gets a fresh one. No caller reads members of it yet.
 */
public class LiveRoomHelper {
}
