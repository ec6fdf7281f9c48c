/*
 * Symmetric AES helpers keyed by a string seed. The seed's bytes seed a SHA1PRNG generator that
 * produces a 128-bit AES key, so the same seed on the same provider yields the same key.
 * processFile streams a file through AES/CFB in 1 KB chunks, using the file name as seed. encrypt
 * and decrypt turn strings into uppercase hex AES/CBC ciphertext and back. Each cipher uses an IV
 * of block-size zero bytes, so both sides need only the seed.
 */
package com.jalvirix.common.misc;

import android.os.Build;

import com.jalvirix.common.helper.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    public static final String TAG = CryptoHelper.class.getSimpleName();
    Runtime runtime = Runtime.getRuntime();

    /**
     * 用AES/CFB/NoPadding對文件進行加密或解密，成功時返回true
     */
    public boolean processFile(int mode, String srcFile, String destFile,
                               String fileName) {
        Cipher cipher;
        byte[] keyBytes;
        FileChannel in = null, out = null;
        File file;
        //mode = 1，加密
        //mode = 2，解密
        if (mode == Cipher.ENCRYPT_MODE || mode == Cipher.DECRYPT_MODE) {

            try {
                cipher = Cipher.getInstance("AES/CFB/NoPadding");
                keyBytes = deriveKey(fileName.getBytes());
                file = new File(srcFile);
                in = new RandomAccessFile(file, "r").getChannel();
                file = new File(destFile);
                out = new RandomAccessFile(file, "rw").getChannel();
                SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
                Logger.info(TAG, "10时间=" + System.currentTimeMillis());
                cipher.init(mode, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                while (in.read(buffer) != -1) {
                    buffer.flip();
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes, 0, bytes.length);
                    // doFinal resets the cipher to its IV after each call, so every chunk is
                    // processed on its own. CFB without padding keeps each output chunk the size
                    // of its input, e.g. a 1024-byte read writes 1024 bytes.
                    ByteBuffer origin = ByteBuffer.wrap(cipher.doFinal(bytes));
                    out.write(origin);
                    buffer.clear();
                }
                return true;
            } catch (Exception e) {
                // Any failure, including a missing source file or an unknown algorithm, returns
                // false; whatever was already written to destFile stays.
                return false;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    Logger.info(TAG, "11时间=" + System.currentTimeMillis());
                } catch (IOException e) {
                }


            }
        }
        // Reached only when mode is neither 1 nor 2, so no file is opened.
        Logger.info(TAG, "11时间=" + System.currentTimeMillis());
        return false;
    }

    public String encrypt(String seed, String cleartext) {
        byte[] result = null;
        try {
            result = encryptAes(deriveKey(seed.getBytes()), cleartext.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encryption fails, result stays null and bytesToHex turns it into an empty string.
        return bytesToHex(result);
    }

    public static byte[] lastKey;

    public String decrypt(String seed, String encrypted) {
        Logger.info(TAG, "decrypt=" + lastKey);
        byte[] result = null;
        String deResult = null;
        try {
            result = decryptAes(deriveKey(seed.getBytes()), hexToBytes(encrypted));
            deResult = new String(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the hex is malformed or decryption fails.
        return deResult;
    }

    private byte[] deriveKey(byte[] seed) throws Exception {
        SecureRandom sr;
        // If the named provider is absent, getInstance throws, and each caller's catch turns that
        // into a failed result.
        if (Build.VERSION.SDK_INT >= 17) {
            // API 17及以上使用Crypto提供者，否則使用默認提供者
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        // Seeding before the first output makes the generator's stream depend only on the seed,
        // which is what makes the 16-byte key reproducible.
        sr.setSeed(seed);
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        kg.init(128, sr);
        return kg.generateKey().getEncoded();
    }

    private byte[] encryptAes(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(clear);
    }

    private byte[] decryptAes(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(encrypted);
    }

    // ---------------
    // Utility Methods
    // ---------------

    public String toHex(String txt) {
        return bytesToHex(txt.getBytes());
    }

    public String hexToString(String txt) {
        return new String(hexToBytes(txt));
    }

    /**
     * Reads two hex digits per byte and ignores a trailing odd digit; "0AFF" gives {0x0A, -1},
     * since 255 narrows to -1 in byteValue.
     */
    public byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bytes;
    }

    public String bytesToHex(byte[] bytes) {
        String result = "";
        if (bytes != null && bytes.length > 0) {
            StringBuffer buf = new StringBuffer(bytes.length << 1);
            for (int i = 0; i < bytes.length; i++) {
                appendHexByte(buf, bytes[i]);
            }
            result = buf.toString();
        }
        return result;
    }

    /**
     * Appends the high nibble, then the low one; for b = -1, (b >> 4) & 0x0f is 15, so it appends
     * "FF".
     */
    private void appendHexByte(StringBuffer buf, byte b) {
        buf.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(b & 0x0f));
    }
}
