// Stand-in for the rolling text view library's character strategies (no registry here serves
// the library): only the member that the app uses. A strategy keeps its direction; the stand-in view
// rolls nothing with it.
package strategy;

public final class CharStrategies {
    private final ScrollDirection direction;

    private CharStrategies(ScrollDirection direction) {
        this.direction = direction;
    }

    /** Every character rolls the same way, in the given direction. */
    public static CharStrategies forDirection(ScrollDirection direction) {
        return new CharStrategies(direction);
    }
}
