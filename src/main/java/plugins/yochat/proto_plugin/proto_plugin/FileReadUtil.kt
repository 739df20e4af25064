/*
 * Decrypts a whole file with AES in CFB mode and returns the plaintext bytes. The key and IV
 * arrive as Base64 text and are decoded by decodeFromString. The file then streams in 1024-byte
 * chunks through a CipherOutputStream into an in-memory buffer, so the whole result is held in
 * memory.
 */
package plugins.yochat.proto_plugin.proto_plugin

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class FileReadUtil {
    companion object {
        private const val ALGORITHM = "AES"
        private const val CFB_NO_PADDING = "AES/CFB/NOPadding"
        private const val CACHE_SIZE = 1024

        fun decryptFileToByte(aesKey: String, aesVector: String, sourceFilePath: String): ByteArray? {
            val encryptFile = File(sourceFilePath)
            var byteArray: ByteArray? = null
            // A path that does not exist, or one that names a directory, yields null; an empty
            // file yields an empty array.
            if (!encryptFile.exists()) return null

            if (encryptFile.isFile) {
                val outputStream = ByteArrayOutputStream()
                // use closes the file on every path, errors included.
                FileInputStream(encryptFile).use { inputStream ->

                    val keySpec = SecretKeySpec(decodeFromString(aesKey), ALGORITHM)
                    val cipher = Cipher.getInstance(CFB_NO_PADDING)
                    val iv = IvParameterSpec(decodeFromString(aesVector))

                    // CFB with no padding makes the output exactly as long as the file; init
                    // throws if the decoded key is not 16, 24 or 32 bytes or the IV is not 16, and
                    // that exception leaves this method.
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, iv)

                    val cipherOutputStream = CipherOutputStream(outputStream, cipher);
                    val buf = ByteArray(CACHE_SIZE)

                    var end = inputStream.read(buf);
                    while (end != -1) {
                        cipherOutputStream.write(buf, 0, end)
                        cipherOutputStream.flush()
                        end = inputStream.read(buf)
                    }
                    // Closing the cipher stream finalises the cipher, so it must come before
                    // outputStream is read.
                    cipherOutputStream.close();
                    outputStream.close()
                }
                byteArray = outputStream.toByteArray()

            }
            return byteArray;
        }

        /**
         * Invalid Base64 makes Base64.decode throw IllegalArgumentException, which this catch does
         * not handle.
         */
        private fun decodeFromString(text: String): ByteArray {
            var res = ByteArray(0)
            try {
                val par = text.toByteArray(charset("UTF-8"))
                res = Base64.decode(par, Base64.NO_WRAP)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            return res
        }
    }
}
