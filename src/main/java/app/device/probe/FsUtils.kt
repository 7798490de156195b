/*
 * Creates, deletes and hashes files and directories, reporting the outcome as a Boolean or
 * nullable string instead of throwing. createFileIfAbsent and recreateFile both go through
 * ensureDirectory for the parent path, and deleteRecursively dispatches to a recursive directory
 * delete or a plain file delete. The MD5 helpers stream the file through a digest and hand the
 * bytes to HexUtils.bytesToHex.
 */
package app.device.probe

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object FsUtils {

    /**
     * Ensure that the directory exists. Create the directory and its parent directories
     * if it does not exist
     */
    @JvmStatic
    fun ensureDirectory(file: File?): Boolean {
        if (file == null) {
            return false
        }
        return if (file.exists()) {
            // An existing regular file at the path counts as failure, since it cannot serve as a
            // directory.
            file.isDirectory
        } else {
            // mkdirs also creates missing parents and returns false if any level cannot be made.
            file.mkdirs()
        }
    }

    /**
     * Forcibly create a new file at the specified location. It will delete the original file
     * if it already exists
     */
    @JvmStatic
    fun recreateFile(file: File?): Boolean {
        if (file == null) {
            return false
        }
        if (file.exists()) {
            // A directory is never replaced; only an existing regular file is deleted first.
            if (file.isDirectory) {
                return false
            } else if (!file.delete()) {
                return false
            }
        }
        // File.parentFile is null for a bare name such as "a.txt", so ensureDirectory returns
        // false and no file is created.
        return ensureDirectory(file.parentFile) && try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * Create a new file at the specified location if it does not exist.
     */
    @JvmStatic
    fun createFileIfAbsent(file: File?): Boolean {
        if (file == null) {
            return false
        }
        if (file.exists()) {
            // An existing directory returns false here, which is what makes the FileUtils write
            // methods refuse it.
            return file.isFile
        }
        return ensureDirectory(file.parentFile) && try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Delete file or directory
     */
    @JvmStatic
    fun deleteRecursively(file: File?): Boolean {
        if (file == null) {
            return false
        }
        // A path that does not exist is not a directory, so it goes to deleteFile and reports
        // true.
        return if (file.isDirectory) deleteDirectory(file) else deleteFile(file)
    }

    private fun deleteDirectory(dir: File?): Boolean {
        if (dir == null) {
            return false
        }
        if (!dir.exists()) {
            return true
        }
        if (!dir.isDirectory) {
            return false
        }
        // listFiles returns null when the directory cannot be listed; that case is handled like an
        // empty directory and goes straight to the final delete.
        val files = dir.listFiles()
        if (files?.isNotEmpty() == true) {
            for (file in files) {
                // Entries that are neither file nor directory are skipped; the first failed delete
                // stops the walk and leaves the remaining entries in place.
                if (file.isFile) {
                    if (!file.delete()) {
                        return false
                    }
                } else if (file.isDirectory) {
                    if (!deleteDirectory(file)) {
                        return false
                    }
                }
            }
        }
        return dir.delete()
    }

    private fun deleteFile(file: File?): Boolean {
        if (file == null) {
            return false
        }
        return if (!file.exists()) {
            true
        } else if (file.isFile) {
            file.delete()
        } else {
            false
        }
    }

    @JvmStatic
    fun getFileMd5(file: File?): String? = HexUtils.bytesToHex(md5Bytes(file))

    @JvmStatic
    fun getMd5ByPath(path: String): String? = getFileMd5(pathToFile(path))

    private fun md5Bytes(file: File?): ByteArray {
        if (file == null) {
            // Gives the same result as a read failure below, so callers cannot tell a null file
            // from an unreadable one.
            return "".toByteArray()
        }

        var dis: DigestInputStream? = null
        try {
            val algorithm = "MD5"
            val digest = MessageDigest.getInstance(algorithm)
            dis = DigestInputStream(FileInputStream(file), digest)
            val buffer = ByteArray(1024)
            // The body is empty because reading through DigestInputStream feeds every byte to the
            // digest; the buffer only sets the chunk size.
            while (dis.read(buffer) != -1) {
            }
            return dis.messageDigest.digest()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            CloseUtils.closeIO(dis)
        }
        return "".toByteArray()
    }

    private fun pathToFile(path: String): File? = if (path.isBlank()) null else File(path)
}
