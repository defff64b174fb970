package request;

/**
 * The options a config builder is given before build (see app.config2.ConfigBuilder).
 */
public interface RequestOptions {
}
