package app.audio.volume;

/**
 * The bottom-sheet content fragment that HiltInjectedFragment injects itself as: the component's
 * FragmentInjector takes it. The song panel's own views come from its concrete subclass.
 */
public abstract class LiveSongInfoFragment extends HiltInjectedFragment {
}
