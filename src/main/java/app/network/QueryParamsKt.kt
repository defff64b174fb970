package app.network

import app.net.BaseQueryParams
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Modifier

/**
 * build query params.
 *
 */
fun buildQueryParams(block: QueryParams.() -> Unit): QueryParams =
    QueryParamMap().also(block)

/**
 * Puts every field of [params] (its class and superclasses, statics left out) under its
 * SerializedName key, or its own name where it has none; null values are left out.
 */
fun QueryParams.query(params: BaseQueryParams) {
    var type: Class<*>? = params.javaClass
    while (type != null && type != Any::class.java) {
        for (field in type.declaredFields) {
            if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
            field.isAccessible = true
            val value = field.get(params) ?: continue
            val key = field.getAnnotation(SerializedName::class.java)?.value ?: field.name
            putParam(key, value)
        }
        type = type.superclass
    }
}

/**
 * Lets [block] put its params, as the small query classes (e.g. UserIdQuery) do.
 */
fun QueryParams.query(block: (QueryParams) -> Unit) = block(this)
