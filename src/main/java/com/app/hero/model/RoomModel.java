package com.app.hero.model;

/**
 * The room page's model as the room manager holds it; the manager keeps the reference only.
 */
public class RoomModel {
}
