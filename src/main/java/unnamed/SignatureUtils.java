/*
 * Computes hex-encoded digests of signing certificates, either for the running app through
 * PackageManager or for an APK file opened as a jar. Both paths take the first certificate's
 * encoded bytes, pass them to a caller-supplied Codec, and hex-encode the result with toHexString.
 * createDefaultHasher picks the digest name by API level. The caught checked exceptions are logged
 * and give an empty string or null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 签名工具
 */
public class SignatureUtils {
    /**
     * 获取当前app签名hash值
     * @param context
     * @param hasher
     * @return
     */
    public static String getSignatureHash(Context context,Codec hasher) {
        // A null context and any caught failure both return the empty string, so the result alone
        // cannot tell them apart.
        if (context == null) {
            return "";
        }
        String result = "";

        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; an app with several certificates is identified
            // by that one alone.
            Signature sign = pinfo.signatures[0];// 通常情况下 app仅有一份签名信息

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bis = new ByteArrayInputStream(sign.toByteArray());
            X509Certificate x509 =(X509Certificate) cf.generateCertificate(bis);
            // Parsing and then re-encoding the certificate gives the encoded form that the hasher
            // digests.
            byte[] encoded = x509.getEncoded();
            byte[] hashed = hasher.encodeBytes(encoded);
            result = SignatureUtils.toHexString(hashed);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 创建默认哈希算法。
     * @return Codec
     */
    public static Codec createDefaultHasher(){
        String hasherName = "SHA1";
        // KITKAT_WATCH is API 20, so API 21 and later get SHA256 and older versions SHA1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            hasherName = "SHA256";
        }
        return CipherFactory.createDigest( hasherName );
    }

    /**
     * 获得文件的hash签名。
     * @param file
     * @param hasher 指定哈希算法
     * @return 返回hash值，如果失败，则返回空字符串
     */
    public static String getFileHash( File file, Codec hasher ){
        String hash = "";
        // A null file, a missing file or an APK without a readable certificate all give the empty
        // string.
        if( file != null && file.exists() ){
            byte[] info = readApkCertificate( file );
            if( info != null ){
                byte[] hashed = hasher.encodeBytes(info);
                hash = toHexString(hashed);
            }
        }
        return hash;
    }

    /**
     * 根据apk文件获取包信息
     * @param context
     * @param file
     * @return 返回包信息，如果失败，返回null
     */
    public static PackageInfo getApkPackageInfo(Context context,File file){
        if(file != null && file.exists() && context != null){
            PackageManager manager = context.getPackageManager();
            // Returns whatever PackageManager parses from the archive, which is null for a file it
            // cannot parse.
            return manager.getPackageArchiveInfo(file.getAbsolutePath(), 16512);
        }        
        return null;
    }

    /**
     * 字节流转16进制
     * @param bytes 字节流对象
     * @return 16进制
     */
    public static String toHexString(byte[] bytes){
        // Each byte becomes two lowercase digits, high nibble first; for example byte -1 masks to
        // 255 and gives "ff", and byte 10 gives "0a".
        final char[] lookup = "0123456789abcdef".toCharArray();
        int i = 0;
        char[] hexChars = new char[ bytes.length  *  2];
        for (byte b : bytes) {
            int v = b & 0xFF;
            hexChars[i++] = lookup[v >>> 4];
            hexChars[i++] = lookup[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 手机或者安装平板上读取app签名，返回Certificate编码
     * @param apkFile apk文件
     * @return Certificate的编码，如果失败，返回null
     */
    private static byte[] readApkCertificate(File apkFile) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkFile);
            // The manifest entry is used to find the signer's certificate; an archive without it
            // returns null.
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            if (jarEntry == null) {
                return null;
            }
            InputStream is = jarFile.getInputStream(jarEntry);
            if (is == null) {
                return null;
            }
            // 证书只有在条目被完整读取后才可获取
            byte[] readBuffer = new byte[4096];
            // The read data is discarded; reading to the end also makes JarFile check the entry's
            // digest, and a mismatch there throws SecurityException, which is not caught.
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }

            // Null here means the entry carries no signature; only the first certificate is
            // encoded.
            Certificate[] certificates = jarEntry.getCertificates();
            if (certificates == null || certificates.length <= 0) {
                return null;
            }
            return certificates[0].getEncoded();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (CertificateEncodingException ex) {
            ex.printStackTrace();
        } finally {
            // Closing the jar in finally also closes the entry stream opened above.
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return null;
    }
}
