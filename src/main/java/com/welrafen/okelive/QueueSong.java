/*
 * Plain data holder for one queued song: its id and owner, opaque song bytes, arrays of user ids
 * for priority, chorus and Lm requests and members, and per-song caps.
 */
package com.welrafen.okelive;

public class QueueSong {
    public long                 iid;            //歌曲唯一标识id
    public long                 userId;         //歌曲拥有者id
    public byte                 songData[];     //歌曲数据
    public long                 prioirtyUsers[];        //优先的人的数组
    /**
     * An int here, while onPrioritySong's id overload passes its count as a short.
     */
    public int                  prioirtyCount;          //优先次数
    public long                 reqChorusUsers[];       //申请合唱的人的数组
    public long                 chorusUsers[];          //合唱的人的数组
    public long                 reqLmUsers[];   //申请lm的人的数组
    public long                 lmUsers[];      //lm的人的数组
    /**
     * Lm switch and the two caps correspond to setLmSwitch and the byte caps given to addSong.
     */
    public boolean              lmSwitch;       //lm开关
    /**
     * Signed byte, so meaningful caps lie between 0 and 127.
     */
    public byte                 maxLmCount;     //lm最大人数
    public byte                 maxChorusCount; //合唱最大人数
}
