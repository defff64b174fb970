package app.config2;

import androidx.lifecycle.i0_2;
import request.RequestOptions;
import result.ConfigResult;

public interface ConfigBuilder {

    /**
     * Each setter returns a ConfigBuilder, so calls can be chained before build.
     */
    ConfigBuilder withLifecycle(i0_2 lifecycle);

    ConfigBuilder withOptions(RequestOptions options);

    ConfigResult build();
}
