/*
 * Holds three layout resource identifiers as fixed integer constants for use elsewhere.
 */
package app.core;

public final class LayoutIds {
                 
    public static final int LAYOUT_1               =  2131492917 ;                
    public static final int LAYOUT_2               =  2131493112 ;                
    public static final int LAYOUT_3               =  2131493595 ;                
}
