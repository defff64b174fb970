/*
 * Fluent contract in which each with-method returns a builder so calls can chain, and build yields
 * a ConfigResult.
 */
package app.config2;

import androidx.lifecycle.SavedStateHandle;
import request.RequestOptions;
import result.ConfigResult;

public interface ConfigBuilder {

    ConfigBuilder withLifecycle(SavedStateHandle lifecycle);

    ConfigBuilder withOptions(RequestOptions options);

    ConfigResult build();
}
