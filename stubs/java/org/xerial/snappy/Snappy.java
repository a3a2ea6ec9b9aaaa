/*
 * Stand-in for the app's customised native org.xerial.snappy.Snappy (its native library is not
 * available): decompression hands on to the served pure-Java snappy (org.iq80.snappy).
 * getFunClientSupport() names the extra functions the native client supports: none here.
 */
package org.xerial.snappy;

import org.iq80.snappy.CorruptionException;

import java.io.IOException;

public class Snappy {

    public static String getFunClientSupport() {
        return "";
    }

    public static boolean isValidCompressedBuffer(byte[] input, int offset, int length) {
        try {
            org.iq80.snappy.Snappy.uncompress(input, offset, length);
            return true;
        } catch (CorruptionException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    public static int uncompressedLength(byte[] input, int offset, int length) throws IOException {
        try {
            return org.iq80.snappy.Snappy.getUncompressedLength(input, offset);
        } catch (CorruptionException e) {
            throw new IOException(e);
        }
    }

    public static int uncompress(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
            throws IOException {
        try {
            return org.iq80.snappy.Snappy.uncompress(input, inputOffset, inputLength, output, outputOffset);
        } catch (CorruptionException e) {
            throw new IOException(e);
        }
    }
}
