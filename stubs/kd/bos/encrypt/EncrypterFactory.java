package kd.bos.encrypt;

/**
 * Stand-in for the platform's encrypter factory: a real AES cipher.
 */
public class EncrypterFactory {

    private static final AesEncrypter AES = new AesEncrypter();

    private EncrypterFactory() {
    }

    public static AesEncrypter getAesEncrypter() {
        return AES;
    }
}
