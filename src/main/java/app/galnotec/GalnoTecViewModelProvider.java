/*
 * Static factory that builds a new LeadSongRepository on every call.
 */
package app.galnotec;

import util.DependencyModule;

public final class GalnoTecViewModelProvider implements DependencyModule {

    public static LeadSongRepository provide() {
        return new LeadSongRepository();
    }
}
