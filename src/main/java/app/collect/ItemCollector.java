/*
 * Gathers each accepted Task into a list, in the order they arrive.
 */
package app.collect;

import java.util.ArrayList;
import java.util.List;
import task.Task;

public class ItemCollector implements ItemSink {
    private List<Task> items = new ArrayList<>();

    @Override
    public void accept(Task item) {
        items.add(item);
    }

    public List<Task> getItems() {
        // Returns the backing list itself, not a copy.
        return items;
    }
}
