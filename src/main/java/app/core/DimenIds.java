package app.core;

public final class DimenIds {
     
    /**
     * Compile-time constant, so classes that read it inline the number when they are compiled.
     */
    public static final int VALUE           =  2131099809 ;                
}
