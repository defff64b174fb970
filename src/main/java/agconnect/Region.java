/*
 * Fixed set of region constants compared by integer code; getCountryCode maps codes 1 to 4 to
 * two-letter codes and anything else, including UNSPECIFIED, to UNKNOWN.
 */
package agconnect;

import java.util.Arrays;

public final class Region {
    public static final Region UNSPECIFIED = new Region(0);
    public static final Region CHINA = new Region(1);
    public static final Region GERMANY = new Region(2);
    public static final Region RUSSIA = new Region(3);
    public static final Region SINGAPORE = new Region(4);

    private final int code;

    /**
     * The private constructor keeps the five constants as the only instances.
     */
    private Region(int code){
        this.code = code;
    }

    private int hashOf(Object... objects){
        return Arrays.hashCode(objects);
    }

    public String getCountryCode(){
        switch (code){
            case 1:
                return "CN";
            case 2:
                return "DE";
            case 3:
                return "RU";
            case 4:
                return "SG";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Two regions are equal when their classes match exactly and their codes match.
     */
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }else if(obj != null && Region.class == obj.getClass()){
            Region region = (Region)obj;
            return this.code == region.code;
        }else {
            return false;
        }
    }

    /**
     * Hashes the boxed code through Arrays.hashCode, so equal codes give equal hashes, as equals
     * requires.
     */
    public int hashCode(){
        return hashOf(code);
    }
}
