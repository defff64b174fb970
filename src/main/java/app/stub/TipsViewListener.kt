package app.stub

/**
 * Listener that TaskGuideTipsView holds while its tips are timed; clearing it ends the timing.
 */
interface TipsViewListener
