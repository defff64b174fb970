package app.binding

import app.config.ClientParams
import app.crypto.decryptToString
import app.crypto.encryptBytes
import app.network.NetworkService
import com.app.hero.model.fromJsonReader
import com.app.hero.model.fromJsonString
import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.DataFormat
import okhttp3.ResponseBody

/**
 * A base repository class for performing remote data operations.
 *
 * This abstract class extends the [RemoteRepository] and supplies the [NetworkService] used for requests,
 * the parsing of response bodies and the processing of request bodies.
 */
abstract class AppRemoteRepository : RemoteRepository() {
    /**
     * A lateinit property representing the network manager used for making remote requests.
     */
    lateinit var networkManager: NetworkService

    /**
     * Get the client to be used for the request.
     *
     * @return The client to be used for the request.
     */
    override val client: NetworkService get() = networkManager

    /**
     * Parses the response body into [clazz] according to [strategy].
     * When [clazz] is [ResponseBody], the body itself is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> parseResponse(
        response: ResponseBody,
        strategy: DataFormat,
        clazz: Class<T>
    ): T = with(response) { if (clazz == ResponseBody::class.java) this as T else when (strategy) {
        // AUTO and ENCRYPTED both decrypt the body. The flag is true for AUTO and false for
        // ENCRYPTED.
        DataFormat.AUTO, DataFormat.ENCRYPTED -> {
            // bytes() reads the whole body into memory.
            val text = bytes().decryptToString(strategy != DataFormat.ENCRYPTED)
            text.fromJsonString(clazz)
        }

        // The body is parsed as a character stream without buffering it whole, and use closes the
        // reader afterwards.
        DataFormat.UNENCRYPTED -> charStream().use {
            it.fromJsonReader(clazz)
        }

        DataFormat.SIMPLE_CODE -> codeString().fromJsonString(clazz)

        // XML always throws, so callers must not request it.
        DataFormat.XML -> throw UnsupportedOperationException("xml not supported yet")
        DataFormat.SPLIT_CODE -> codeString(true).fromJsonString(clazz)
    } as T }

    /**
     * Encrypts the provided `ByteArray` of a request body.
     *
     * @param byteArray The ByteArray to be encrypted.
     * @return The ByteArray in its encrypted form.
     */
    override fun process(bytes: ByteArray) = bytes.encryptBytes()

    /**
     * Exposes the [ClientParams] values of its companion object.
     */
    companion object : ClientParams by ClientParams {
        /** The client values that requests send, as one object. */
        val instance: Companion get() = this

        /** The client's own value a request sends beside its query: the client version. */
        fun queryParamValue(): String = clientVersion
    }
}
