/*
 * Gives models isSuccess and isFailure by delegating to ApiResult.ApiResultHelper, plus a cache
 * flag that transient keeps out of serialization.
 */
package com.app.hero.model;

public abstract class BaseModel implements ApiResult {
    private transient boolean cache;

    @Override
    public boolean isSuccess() {
        return ApiResult.ApiResultHelper.isSuccess(this);
    }

    public final void setCache(boolean cache) {
        this.cache = cache;
    }

    @Override
    public boolean isFailure() {
        return ApiResult.ApiResultHelper.isFailure(this);
    }
}
