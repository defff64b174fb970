/*
 * Room callbacks: a user joining with index, name and level; a SongInfo message; and a gift sent
 * with counts, a view holder and ids.
 */
package app.room.callback;

import app.gift2.SongInfo;
import app.live.adapter.CarMarketAdapter;

public interface RoomEventListener {

    void onUserJoin(String index, String name, int level);

    void onMessage(SongInfo params);

    void onGiftSent(int count, int value, CarMarketAdapter.ViewHolder param, String recipientId, String senderId, String rooms, int left);
}
