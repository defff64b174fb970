/*
 * Holds one int constant, none, equal to zero.
 */
package app.stats.mta;

/**
 * <p>文件名称: DefaultIds</p>
 */
public class DefaultIds {
    public final static int none = 0x00;

    public DefaultIds() {

    }
}
