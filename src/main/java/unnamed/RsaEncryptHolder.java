package unnamed;

/**
 * Handler object of the auth SDK: holds the encryptor of the login parameters.
 */
public class RsaEncryptHolder {

    private final UrlBuilder encryptor;

    public RsaEncryptHolder(UrlBuilder encryptor) {
        this.encryptor = encryptor;
    }
}
