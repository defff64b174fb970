package app.hilt

/**
 * What the compere panel asks of CompereViewModel: pick an ambient-tone icon, step the loop mode,
 * mute, volume, replay, poll progress, and play one background song by its path.
 */
sealed interface CompereIntent {
    class SetLoopMode(val id: Int) : CompereIntent
    object LoopModeClick : CompereIntent
    object MuteClick : CompereIntent
    object VolumeClick : CompereIntent
    object ReplayClick : CompereIntent
    object RefreshProgress : CompereIntent
    class SelectBgm(val path: String) : CompereIntent
}
