/*
 * Plain data holder for one room user: id, version, car flag and opaque user bytes.
 */
package com.welrafen.okelive;

public class QueueUser {
    public long userId;
    public int version;
    public boolean haveCar;
    public byte[] userData;
}
