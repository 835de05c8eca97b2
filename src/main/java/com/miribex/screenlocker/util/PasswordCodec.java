/*
 * Hashes a string with SHA-256 and renders the digest as lowercase hex, so equal inputs always
 * give equal output.
 */
package com.miribex.screenlocker.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way encoding of a password digit or a security answer: the hex SHA-256 of its UTF-8 bytes.
 * Stored values are checked by encoding the input again and comparing.
 */
public class PasswordCodec {

    public static String encode(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x prints a byte as two digits, treating negatives as unsigned, so the 32
                // bytes give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
