package app.galnotec

/**
 * The room's lead-song status as the lead-song panel reports it: the mode (0 off, 1 private lead,
 * 2 public lead) and the last download state code (the lead-song info's result code, -100 after a
 * failed download).
 */
class GalnoTecStatus {
    private var mode = 0
    private var downloadState = 0

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun updateDownloadState(state: Int) {
        downloadState = state
    }
}
