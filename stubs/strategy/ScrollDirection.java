// Stand-in for the rolling text view library's scroll direction (no registry here serves the library):
// only the member that the app uses.
package strategy;

public enum ScrollDirection {
    SCROLL_DOWN
}
