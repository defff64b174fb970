package com.app.hero.model;

public abstract class BaseModel implements Result2 {
    /**
     * Marked transient, so the flag is left out of the serialized form.
     */
    private transient boolean cache;

    @Override
    public boolean isSuccess() {
        return Result2.Result2Helper.isSuccess(this);
    }

    public final void setCache(boolean cache) {
        this.cache = cache;
    }

    @Override
    public boolean isFailure() {
        return Result2.Result2Helper.isFailure(this);
    }
}
