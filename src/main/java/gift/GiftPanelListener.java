package gift;

/**
 * The live room's gift panel listener, which LiveMainActivity implements. No caller in the code
 * calls a member through this type, so it declares none.
 */
public interface GiftPanelListener {
}
