package app.async.function

/*
 * 转换器接口 接收参数WeakTarget 返回结果Result
 */
fun interface Transformer<WeakTarget,Result> {
    /**
     * The result is nullable, so every caller must handle a null return.
     */
    fun apply(target: WeakTarget): Result?
}
