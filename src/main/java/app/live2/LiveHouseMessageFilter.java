/*
 * Removes menu entries from a room's detail depending on whether the current user is in the queue
 * that LiveRoomManager tracks.
 */
package app.live2;

import java.util.ArrayList;

import app.clipboard.WebOrderUrls;
import app.download2.AccountDbManager;
import app.gift2.RoomDetail;
import app.gift2.TagEntry;

/**
 * 过滤只允许在麦位上才显示的点歌、换歌消息，以及只允许下麦显示的该功能挂机消息
 */

public class LiveHouseMessageFilter {

    public static void removeLiveHouseItems(RoomDetail detail) {
        String myuId = AccountDbManager.getInstance().getCurrentUserId();
        ArrayList<TagEntry> entries = detail.entries;
        if(entries != null && entries.size()>0 ){
            // Walks from the end so that removing index i does not shift entries not yet visited.
            // The song-request entry is dropped for users outside the queue, and the report entry
            // for users in it.
            for(int i=entries.size()-1;i>=0;i--){
                if( WebOrderUrls.getUrl("LIVE_HOUSE_SET").equals(entries.get(i).getValue() )
                        && !LiveRoomManager.getInstance().isUserInQueue(myuId) ){
                    detail.entries.remove(i);//不在麦位上的,卸除"点歌,换歌"功能
                }else if( WebOrderUrls.getUrl("LIVE_HOUSE_REPORT").equals(entries.get(i).getValue() )
                        && LiveRoomManager.getInstance().isUserInQueue(myuId) ){
                    detail.entries.remove(i);//已在麦上,卸除"挂机"
                }
            }
        }
    }

}
