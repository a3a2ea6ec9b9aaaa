/*
 * Performs raw RSA modular exponentiation with the RsaKey values given to setKey, and wraps it in
 * PKCS#1-style padding for a single 64-byte block. padData builds a block-type-2 block with random
 * filler and runs it through rsaProcess. unpadData runs a block through rsaProcess and then strips
 * block-type-1 padding. setKey must be called first, because getMaxDataLength and rsaProcess read
 * the modulus without a null check.
 */
package unnamed;

import java.security.SecureRandom;

public class RsaPkcs1Cipher {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RsaKey exponent;
    private boolean isPrivateKey;
    private RsaKey modulus;

    public void setKey(boolean isPrivateKey, RsaKey modulus, RsaKey exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
        this.isPrivateKey = isPrivateKey;
    }

    /**
     * Byte length of the modulus, rounded up, minus one for a private key; 0 before setKey. A
     * 512-bit modulus gives 64, or 63 when private; getMaxDataLength swaps the two cases.
     */
    public int getModulusSize() {
        if (this.modulus != null) {
            if (this.isPrivateKey) {
                return (((this.modulus.bitLength() + 7) / 8) - 1);
            }
            return ((this.modulus.bitLength() + 7) / 8);
        }
        return 0;
    }

    public int getMaxDataLength() {
        if (this.isPrivateKey) {
            return ((this.modulus.bitLength() + 7) / 8);
        }
        return (((this.modulus.bitLength() + 7) / 8) - 1);
    }

    /**
     * Inputs longer than getModulusSize()+1 bytes return null, as do inputs of exactly that length
     * whose first byte has its top bit set. For a private key the output is stripped of a surplus
     * leading zero or left-padded with zeros to getMaxDataLength (64 bytes for a 512-bit modulus);
     * for a public key only a leading zero is dropped.
     */
    public byte[] rsaProcess(byte[] data, int offset, int length) {
        byte[] encryptedData = null;
        if (length > getModulusSize() + 1) {
            return null;
        }
        if (length == getModulusSize() + 1 && (data[offset] & 128) != 0) {
            return null;
        }
        byte[] datas;
        if (offset == 0 && length == data.length) {
            datas = data;
        } else {
            datas = new byte[length];
            System.arraycopy(data, offset, datas, 0, length);
        }
        encryptedData = new RsaKey(1, datas).modPow(this.exponent, this.modulus).toByteArray();
        if (this.isPrivateKey) {
            if (encryptedData[0] == 0 && encryptedData.length > getMaxDataLength()) {
                byte[] tempArray = new byte[(encryptedData.length - 1)];
                System.arraycopy(encryptedData, 1, tempArray, 0, tempArray.length);
                encryptedData = tempArray;
            } else if (encryptedData.length < getMaxDataLength()) {
                byte[] figureArray = new byte[getMaxDataLength()];
                System.arraycopy(encryptedData, 0, figureArray, figureArray.length - encryptedData.length, encryptedData.length);
                encryptedData = figureArray;
            }
        } else if (encryptedData[0] == 0) {
            byte[] tempArray = new byte[(encryptedData.length - 1)];
            System.arraycopy(encryptedData, 1, tempArray, 0, tempArray.length);
            encryptedData = tempArray;
        }
        return encryptedData;
    }

    // Builds a 64-byte block type 2 (00 02 <random nonzero filler> 00 <data>) and processes it.
    public byte[] padData(byte[] data, int offset, int length) {
        byte[] buffer = new byte[256];
        int dataLen = (length + offset) - offset;
        // The padding takes 11 bytes, so at most 53 data bytes fit. With 20 bytes, the filler
        // occupies indices 2 to 42, index 43 holds the zero separator and the data lands at 44 to
        // 63.
        if ((dataLen + 11) + 0 > 64) {
            return null;
        }
        buffer[0] = 0;
        buffer[1] = 2;
        for (int i2 = 2; i2 < (64 - dataLen) - 1; i2++) {
            // nextInt(255)+1 yields 1 to 255, so no filler byte can be taken for the zero
            // separator.
            buffer[i2] = (byte) (RANDOM.nextInt(255) + 1);
        }
        buffer[(64 - dataLen) - 1] = 0;
        System.arraycopy(data, offset, buffer, (64 - dataLen) + 0, dataLen);
        return rsaProcess(buffer, 0, 64);
    }

    // Processes a 64-byte block and strips block type 1 padding (00 01 FF.. 00 <data>).
    public byte[] unpadData(byte[] data, int offset, int length) {
        int dataLen = (length + offset) - offset;
        if (dataLen > 64) {
            return null;
        }
        byte[] buffer = rsaProcess(data, offset, dataLen);
        if (buffer == null) {
            return null;
        }
        if (buffer.length != 64) {
            return null;
        }
        if (buffer[0] != 0 || buffer[1] != 1) {
            return null;
        }
        int index = 2;
        while (true) {
            // Skips 0xFF filler, which reads as -1 in a signed byte; the byte that ends the scan
            // must be the zero separator.
            if (index >= buffer.length - 1) {
                break;
            } else if (buffer[index] != -1) {
                break;
            } else {
                index++;
            }
        }
        int index2 = index + 1;
        if (buffer[index] != 0) {
            return null;
        }
        int dataLen2 = buffer.length - index2;
        if (dataLen2 + 11 > 64) {
            return null;
        }
        byte[] data2 = new byte[dataLen2];
        System.arraycopy(buffer, index2, data2, 0, dataLen2);
        return data2;
    }
}
