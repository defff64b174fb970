/*
 * Holds wheel adapters' DataSetObserver list, created on the first registration. Registering the
 * same observer twice adds it twice, and unregistering removes one entry, or does nothing before
 * any registration.
 */
package app.wheel;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

public abstract class ObservableAdapter implements WheelAdapter {

    private List<DataSetObserver> observers;

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

}
