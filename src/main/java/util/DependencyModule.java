package util;

/**
 * Marks the generated holders that hand a dependency key or binding to the injection graph.
 */
public interface DependencyModule {
}
