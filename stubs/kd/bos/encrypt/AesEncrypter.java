package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform's AES encrypter: AES/ECB/PKCS5Padding with the key's UTF-8 bytes cut or
 * zero-padded to the key size (128, 192 or 256 bits); cipher text in Base64.
 */
public class AesEncrypter {

    public String encrypt(String value, String key, int keySize) {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8), key, keySize));
    }

    public String decrypt(String value, String key, int keySize) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(value), key, keySize), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] input, String key, int keySize) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), keySize / 8), "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
