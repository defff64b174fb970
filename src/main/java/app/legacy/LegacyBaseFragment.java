/*
 * Deprecated empty subclass of Record that adds no members.
 */
package app.legacy;

import app.model.Record;

@Deprecated
public class LegacyBaseFragment extends Record {
}
