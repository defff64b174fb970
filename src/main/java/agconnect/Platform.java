/*
 * Holds one private static DefaultConfigImpl and declares a Callback interface.
 */
package agconnect;

public abstract class Platform {
    private static final Platform INSTANCE = new core.DefaultConfigImpl();

    public interface Callback {
        void run();
    }
}
