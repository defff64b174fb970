/*
 * Plain holder pairing a count with a timestamp and an expiry value.
 */
package app.gift2;

public class CountRecord {
   public int count;

   public long timestamp;

    public long expire;
}
