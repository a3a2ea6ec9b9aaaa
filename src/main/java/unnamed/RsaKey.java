package unnamed;

import java.math.BigInteger;

/** A number of an RSA key (modulus or exponent), big-endian magnitude. */
public class RsaKey extends BigInteger {

    public RsaKey(int signum, byte[] magnitude) {
        super(signum, magnitude);
    }

    public RsaKey(byte[] value) {
        super(value);
    }
}
