/*
 * Reads and writes whole files, returning null or false instead of throwing when the file is
 * missing or an I/O error occurs. Both write methods first call FsUtils.createFileIfAbsent, so
 * parent directories are created and a path naming a directory is rejected before any stream
 * opens. Each method passes its reader, writer or channel to CloseUtils.closeIO in a finally
 * block.
 */
package app.device.probe

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object FileUtils {

    /**
     * readText rejoins lines with this separator, so the returned text uses the platform separator
     * whatever the file held.
     */
    private val lineSeparator: String = System.getProperty("line.separator")

    private fun toFile(path: String): File? = if (path.isBlank()) null else File(path)

    @JvmStatic
    fun readText(file: File?, charset: String? = null): String? {
        var reader: BufferedReader? = null
        // A null or missing file yields null, not an empty string.
        return if (file?.exists() == true) {
            try {
                // An unknown charset name throws UnsupportedEncodingException, which is an
                // IOException, so it also ends in null.
                reader = if (charset.isNullOrBlank()) {
                    BufferedReader(InputStreamReader(FileInputStream(file)))
                } else {
                    BufferedReader(InputStreamReader(FileInputStream(file), charset))
                }
                val sb = StringBuilder()
                var line = reader.readLine()
                // The separator goes only between lines: "a\nb\n" becomes "a", separator, "b",
                // dropping the final newline; an empty file gives "".
                if (null != line) {
                    sb.append(line)
                    while (true) {
                        line = reader.readLine()
                        if (null == line) {
                            break
                        }
                        sb.append(lineSeparator).append(line)
                    }
                }
                sb.toString()
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } finally {
                CloseUtils.closeIO(reader)
            }
        } else {
            null
        }
    }

    @JvmStatic
    fun writeText(file: File?, data: String, append: Boolean = false): Boolean {
        if (file == null || !FsUtils.createFileIfAbsent(file)) {
            return false
        }

        var bw: BufferedWriter? = null
        return try {
            // With append false the existing content is truncated.
            bw = BufferedWriter(FileWriter(file, append))
            bw.write(data)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            CloseUtils.closeIO(bw)
        }
    }

    @JvmStatic
    fun writeBytes(file: File?, bytes: ByteArray, append: Boolean = false): Boolean {
        if (file == null || !FsUtils.createFileIfAbsent(file)) {
            return false
        }

        var fileChannel: FileChannel? = null
        return try {
            fileChannel = FileOutputStream(file, append).channel
            fileChannel.write(ByteBuffer.wrap(bytes))
            // Forces content and metadata to storage before success is reported.
            fileChannel.force(true)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            CloseUtils.closeIO(fileChannel)
        }
    }

    @JvmStatic
    fun writeBytesToPath(path: String, bytes: ByteArray, append: Boolean = false): Boolean =
        writeBytes(toFile(path), bytes, append)
}
