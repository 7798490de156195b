/*
 * Turns an OkHttp Cookie into a hex string and back using Java serialization. serialize wraps the
 * cookie in this class, and its writeObject writes the cookie's fields in a fixed order.
 * deserialize reads the object back, and readObject rebuilds the Cookie from fields read in that
 * same order. Errors are printed, not thrown. On a read failure deserialize returns null.
 */
package app.cache.cookie

import app.device.probe.CloseUtils
import app.device.probe.HexUtils

import okhttp3.Cookie

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The constructor is private, so instances come only from serialize or from deserialization.
 */
internal class SerializableCookie private constructor(@field:Transient private var cookie: Cookie) :
    Serializable {
    /**
     * Cookie is not Serializable and the field is transient, so its values are written one by one
     * and the cookie is built again from them in readObject.
     */
    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // The write order here is name, value, expiry, domain, path, secure, httpOnly, hostOnly.
        // readObject must read the fields in exactly this order.
        out.writeObject(cookie.name)
        out.writeObject(cookie.value)
        // A session cookie keeps -1, so it comes back without an expiry.
        out.writeLong(if (cookie.persistent) cookie.expiresAt else -1L)
        out.writeObject(cookie.domain)
        out.writeObject(cookie.path)
        out.writeBoolean(cookie.secure)
        out.writeBoolean(cookie.httpOnly)
        out.writeBoolean(cookie.hostOnly)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        val builder = Cookie.Builder()
            .name(input.readObject() as String)
            .value(input.readObject() as String)
        val expiresAt = input.readLong()
        if (expiresAt != -1L) {
            builder.expiresAt(expiresAt)
        }
        // The domain is held until the hostOnly flag has been read, because that flag picks which
        // builder call sets it.
        val domain = input.readObject() as String
        val path = input.readObject() as String
        if (input.readBoolean()) builder.secure()
        if (input.readBoolean()) builder.httpOnly()
        // hostOnly decides how the domain is set.
        if (input.readBoolean()) builder.hostOnlyDomain(domain) else builder.domain(domain)
        // Every stream written by writeObject sets name, value and domain, which the builder needs
        // before build().
        cookie = builder.path(path).build()
    }

    companion object {
        fun serialize(cookie: Cookie): String {
            var oos: ObjectOutputStream? = null
            val byteArray = ByteArrayOutputStream()
            try {
                oos = ObjectOutputStream(byteArray)
                oos.writeObject(SerializableCookie(cookie))
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Closing flushes the ObjectOutputStream's buffered block data into byteArray. The
                // bytes are therefore taken only after this.
                CloseUtils.close(oos)
            }

            val bytes = byteArray.toByteArray()
            // The hex form lets the bytes be kept as a SharedPreferences string value.
            return HexUtils.bytesToHex(bytes)
        }

        fun deserialize(cookieString: String): Cookie? {
            val bytes: ByteArray = HexUtils.hexToBytes(cookieString)
            val byteArray = ByteArrayInputStream(bytes)
            var ois: ObjectInputStream? = null
            var result: Cookie? = null

            try {
                ois = ObjectInputStream(byteArray)
                result = (ois.readObject() as SerializableCookie).cookie
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } finally {
                CloseUtils.close(ois)
            }
            return result
        }
    }
}
