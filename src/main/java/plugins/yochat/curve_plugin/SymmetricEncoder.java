/*
 * Encrypts and decrypts byte arrays with AES in CFB mode without padding, building a new Cipher on
 * each call from the key and IV the caller passes.
 */
package plugins.yochat.curve_plugin;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密算法AES的实现
 */
public class SymmetricEncoder {
    private static final int CACHE_SIZE = 1024;
    private static final String SHA1PRNG = "SHA1PRNG";
    private static final String ALGORITHM = "AES";
    private static final String CFB_NO_PADDING = "AES/CFB/NOPadding";

    /***
     * 加密
     */
    public static byte[] encrypt(byte[] clear, byte[] key, byte[] iv) throws Exception {
        // The key length selects AES-128, 192 or 256 (16, 24 or 32 bytes) and the IV must be 16
        // bytes; CFB works as a stream, so 5 bytes in give 5 bytes out.
        SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);
        Cipher cipher = Cipher.getInstance(CFB_NO_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(clear);
    }

    /***
     * 解密
     */
    public static byte[] decrypt(byte[] encrypted, byte[] key, byte[] iv) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);
        Cipher cipher = Cipher.getInstance(CFB_NO_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(encrypted);
    }


}
