package app.carconfig;

import util.DependencyModule;

/**
 * The type Car view model factory.
 */
public final class CarViewModelFactory implements DependencyModule {
    /**
     * Creates a new remote car repository.
     *
     * @return the car repository
     */
    public static RemoteCarRepository createRepository(){
        // Each call returns a new repository; nothing is cached here.
        return new RemoteCarRepository();
    }
}
