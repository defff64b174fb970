/*
 * Empty deprecated abstract base with no members or behavior.
 */
package agconnect;

@Deprecated
public abstract class LegacyConfig {
}
