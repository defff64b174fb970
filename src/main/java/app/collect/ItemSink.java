/*
 * Single-method contract for receiving Tasks one at a time.
 */
package app.collect;

import task.Task;

public interface ItemSink {

    public void accept(Task item);
}
