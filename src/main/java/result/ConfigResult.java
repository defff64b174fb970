package result;

/**
 * What a config builder builds (see app.config2.ConfigBuilder).
 */
public interface ConfigResult {
}
