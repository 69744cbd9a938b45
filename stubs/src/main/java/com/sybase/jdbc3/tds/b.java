/*
 * Stand-in for the driver's password digest, which is not in the project: a plain SHA-256 digest
 * of the server's key and the password bytes, by java.security.MessageDigest. The 32 digest bytes
 * go to out; the return value is the XOR of them, which the caller stores as byte 32.
 */
package com.sybase.jdbc3.tds;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class b
{
    int a(byte[] key, int keyLen, byte[] value, int valueLen, byte[] out)
    {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
        md.update(key, 0, keyLen);
        md.update(value, 0, valueLen);
        byte[] digest = md.digest();
        System.arraycopy(digest, 0, out, 0, digest.length);
        int check = 0;
        for (byte d : digest) {
            check ^= d;
        }
        return check;
    }
}
