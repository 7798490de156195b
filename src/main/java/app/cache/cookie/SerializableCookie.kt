package app.cache.cookie

import app.device.probe.CloseUtils
import app.device.probe.HexUtils

import g.n

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

internal class SerializableCookie private constructor(@field:Transient private var cookie: n) :
    Serializable {
    companion object {
        /**
         * Java-serializes the wrapper and hex-encodes the bytes so they fit in a preferences
         * string. On IOException the trace is printed and the bytes written so far are still
         * encoded.
         */
        fun serialize(cookie: n): String {
            var oos: ObjectOutputStream? = null
            val byteArray = ByteArrayOutputStream()
            try {
                oos = ObjectOutputStream(byteArray)
                oos.writeObject(SerializableCookie(cookie))
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Closing flushes the stream's buffered data, so it must happen before toByteArray
                // reads the bytes.
                CloseUtils.close(oos)
            }

            val bytes = byteArray.toByteArray()
            return HexUtils.bytesToHex(bytes)
        }

        /**
         * Returns null when the hex cannot be read as a stream or its class is not found; loadAll
         * skips such entries.
         */
        fun deserialize(cookieString: String): n? {
            val bytes: ByteArray = HexUtils.hexToBytes(cookieString)
            val byteArray = ByteArrayInputStream(bytes)
            var ois: ObjectInputStream? = null
            var result: n? = null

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
