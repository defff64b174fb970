/*
 * Order entries with code, message and hasMore; code starts at -100, hasMore at true.
 */
package app.emoji.bean;

import java.util.ArrayList;

import app.order.Order;

public class SongListResult {
    public int code = -100;
    public String message = null;
    public boolean hasMore = true;
    public ArrayList<Order> songs = null;
}
