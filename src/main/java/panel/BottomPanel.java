package panel;

/** The live room's bottom panel; the screen only holds and drops it. */
public class BottomPanel {
}
