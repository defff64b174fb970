package com.app.hero.model

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory

internal class EnumAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(
        gson: Gson?,
        type: com.google.gson.reflect.TypeToken<T>
    ): TypeAdapter<T>? {
        // Returning null lets Gson try the next factory, so non-enums and unlisted enums keep
        // default handling.
        val rawType = type.getRawType()
        if (!rawType.isEnum) {
            return null
        }
        // Adding an enum means updating this list, the writer when and the reader chain together.
        val isRegisteredEnum = rawType == HostRole::class.java ||
                rawType == SingMode::class.java ||
                rawType == LuckyType::class.java ||
                rawType == UserLevel::class.java ||
                rawType == CurrencyType::class.java ||
                rawType == RoomType::class.java ||
                rawType == AccessLevel::class.java ||
                rawType == RegionType::class.java ||
                rawType == GiftType::class.java ||
                rawType == MessageType::class.java
        if (!isRegisteredEnum) {
            return null
        }
        return EnumTypeAdapter(rawType) as TypeAdapter<T>
    }

    private class EnumTypeAdapter<T>(private val enumClass: Class<T>) : TypeAdapter<T>() {

        /**
         * Null becomes a JSON null. Each enum writes its value field, and CurrencyType writes its
         * id. MessageType uses a different writer call, matched by nextString on read.
         */
        override fun write(writer: com.google.gson.stream.JsonWriter, value: T?) {
            if (value == null) {
                writer.nullValue()
            } else when (value) {
                is HostRole -> writer.value(value.value)
                is SingMode -> writer.value(value.value)
                is LuckyType -> writer.value(value.value)
                is MessageType -> writer.value(value.value)
                is UserLevel -> writer.value(value.value)
                is CurrencyType -> writer.value(value.id)
                is RoomType -> writer.value(value.value)
                is AccessLevel -> writer.value(value.value)
                is RegionType -> writer.value(value.value)
                is GiftType -> writer.value(value.value)
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun read(reader: com.google.gson.stream.JsonReader): T? {
            var enumValue: Any? = null
            // A null token is consumed so the reader stays in step, and null is returned.
            if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
                reader.nextNull()
            } else {
                // A non-matching class yields null and falls through to the next test. Unknown
                // numbers map to a default rather than throwing: Normal, None, UNKNOWN, Unknown or
                // Coin. The last four enums defer to their fromValue.
                val hostRole = if (enumClass == HostRole::class.java) {
                    val value = reader.nextInt()
                    HostRole.values().firstOrNull { it.value == value } ?: HostRole.Normal
                } else null ?: if (enumClass == SingMode::class.java) {
                    val value = reader.nextInt()
                    SingMode.values().firstOrNull { it.value == value } ?: SingMode.Normal
                } else null ?: if (enumClass == LuckyType::class.java) {
                    val value = reader.nextInt()
                    LuckyType.values().firstOrNull { it.value == value } ?: LuckyType.None
                } else null ?: if (enumClass == MessageType::class.java) {
                    val value = reader.nextString()
                    MessageType.values().firstOrNull { it.value == value } ?: MessageType.UNKNOWN
                } else null ?: if (enumClass == UserLevel::class.java) {
                    val value = reader.nextInt()
                    UserLevel.values().firstOrNull { it.value == value } ?: UserLevel.Unknown
                } else null ?: if (enumClass == CurrencyType::class.java) {
                    val value = reader.nextInt()
                    CurrencyType.values().firstOrNull { it.id == value } ?: CurrencyType.Coin
                } else null ?: if (enumClass == RoomType::class.java) {
                    RoomType.fromValue(reader.nextInt())
                } else null ?: if (enumClass == AccessLevel::class.java) {
                    AccessLevel.fromValue(reader.nextInt())
                } else null ?: if (enumClass == RegionType::class.java) {
                    RegionType.fromValue(reader.nextInt())
                } else null ?: if (enumClass == GiftType::class.java) {
                    GiftType.fromValue(reader.nextInt())
                } else null
                enumValue = hostRole
            }
            return enumValue as T?
        }
    }
}
