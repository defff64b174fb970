// Stand-in for the native reverb engine (no registry serves it): only the members that the app calls.
// No effect is applied: reverb() copies the source file to the target and reports completion.
package com.welrafen.reverb;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Reverb {
    private final ReverbObs listener;
    private volatile boolean stopped = false;

    public Reverb(ReverbObs listener) {
        this.listener = listener;
    }

    /** Writes srcPcm to dstPcm (the effect level is not applied here); 0 on success, -1 on failure. */
    public int reverb(String srcPcm, String dstPcm, float level) {
        stopped = false;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(srcPcm); OutputStream out = new FileOutputStream(dstPcm)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (stopped) {
                    if (listener != null) listener.onReverbFailed(-2);
                    return -1;
                }
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            if (listener != null) listener.onReverbFailed(-1);
            return -1;
        }
        if (listener != null) {
            listener.onReverbProgress(100);
            listener.onReverbComplete();
        }
        return 0;
    }

    public void stop() {
        stopped = true;
    }
}
