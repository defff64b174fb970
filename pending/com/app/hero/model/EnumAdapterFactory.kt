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
        val rawType = type.c()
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
         * id. MessageType uses a different writer call, matched by G0 on read.
         */
        override fun d(writer: com.google.gson.stream.JsonWriter, value: T?) {
            if (value == null) {
                writer.f0()
            } else when (value) {
                is HostRole -> writer.K0(value.value)
                is SingMode -> writer.K0(value.value)
                is LuckyType -> writer.K0(value.value)
                is MessageType -> writer.L0(value.value)
                is UserLevel -> writer.K0(value.value)
                is CurrencyType -> writer.K0(value.id)
                is RoomType -> writer.K0(value.value)
                is AccessLevel -> writer.K0(value.value)
                is RegionType -> writer.K0(value.value)
                is GiftType -> writer.K0(value.value)
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun b(reader: com.google.gson.stream.JsonReader): T? {
            var enumValue: Any? = null
            // A null token is consumed so the reader stays in step, and null is returned.
            if (reader.I0() == com.google.gson.stream.JsonToken.NULL) {
                reader.B0()
            } else {
                // A non-matching class yields null and falls through to the next test. Unknown
                // numbers map to a default rather than throwing: Normal, None, UNKNOWN, Unknown or
                // Coin. The last four enums defer to their fromValue.
                val hostRole = if (enumClass == HostRole::class.java) {
                    val value = reader.k0()
                    HostRole.values().firstOrNull { it.value == value } ?: HostRole.Normal
                } else null ?: if (enumClass == SingMode::class.java) {
                    val value = reader.k0()
                    SingMode.values().firstOrNull { it.value == value } ?: SingMode.Normal
                } else null ?: if (enumClass == LuckyType::class.java) {
                    val value = reader.k0()
                    LuckyType.values().firstOrNull { it.value == value } ?: LuckyType.None
                } else null ?: if (enumClass == MessageType::class.java) {
                    val value = reader.G0()
                    MessageType.values().firstOrNull { it.value == value } ?: MessageType.UNKNOWN
                } else null ?: if (enumClass == UserLevel::class.java) {
                    val value = reader.k0()
                    UserLevel.values().firstOrNull { it.value == value } ?: UserLevel.Unknown
                } else null ?: if (enumClass == CurrencyType::class.java) {
                    val value = reader.k0()
                    CurrencyType.values().firstOrNull { it.id == value } ?: CurrencyType.Coin
                } else null ?: if (enumClass == RoomType::class.java) {
                    RoomType.fromValue(reader.k0())
                } else null ?: if (enumClass == AccessLevel::class.java) {
                    AccessLevel.fromValue(reader.k0())
                } else null ?: if (enumClass == RegionType::class.java) {
                    RegionType.fromValue(reader.k0())
                } else null ?: if (enumClass == GiftType::class.java) {
                    GiftType.fromValue(reader.k0())
                } else null
                enumValue = hostRole
            }
            return enumValue as T?
        }
    }
}
