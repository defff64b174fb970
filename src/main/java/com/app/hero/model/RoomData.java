package com.app.hero.model;

/**
 * The room's data as the room manager holds it; the manager keeps the reference only.
 */
public class RoomData {
}
