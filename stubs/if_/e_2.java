// Stand-in for the device vendor's audio kit callback (the kit is served by no registry): only the
// member this app implements, written from its caller.
package if_;

public interface e_2 {
    /** 0: the kit is ready; 1000: the karaoke service is bound; 1806: the device has no such service. */
    void onResult(int resultType);
}
