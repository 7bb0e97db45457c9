package de.mirorix.utils;

import java.security.MessageDigest;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the data that the app stores: credentials in the preferences and map tiles
 * in the offline database. Strings are encrypted from UTF-8 and given as hexadecimal text.
 */
public class CryptoUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final String KEY_SEED = "de.mirorix.storage";

	private static CryptoUtils sInstance;

	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	private CryptoUtils() throws Exception {
		// Key and IV both come from the SHA-256 of KEY_SEED: bytes 0-15 are the AES-128 key, bytes
		// 16-31 the IV. Changing the seed or this split makes all stored data undecryptable.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(digest, 0, key, 0, 16);
		System.arraycopy(digest, 16, iv, 0, 16);
		mKey = new SecretKeySpec(key, "AES");
		mIv = new IvParameterSpec(iv);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized CryptoUtils getInstance() throws Exception {
		if (sInstance == null) {
			sInstance = new CryptoUtils();
		}
		return sInstance;
	}

	public byte[] encryptData(byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
	}

	/**
	 * @return the decrypted data, or null when it cannot be decrypted (e.g. damaged data)
	 */
	public byte[] decryptData(byte[] data) {
		try {
			return cipher(Cipher.DECRYPT_MODE).doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Encrypts the data followed by its CRC32 checksum.
	 *
	 * @return the encrypted data, or null when the cipher fails
	 */
	public byte[] encryptDataCRC(byte[] data) {
		byte[] withCrc = new byte[data.length + 4];
		System.arraycopy(data, 0, withCrc, 0, data.length);
		long crc = crc(data, data.length);
		for (int i = 0; i < 4; i++) {
			// The CRC is appended big-endian. For example, CRC 0x12345678 gives the bytes 12 34 56
			// 78.
			withCrc[data.length + i] = (byte) (crc >>> (24 - 8 * i));
		}
		try {
			return encryptData(withCrc);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the data encrypted by encryptDataCRC, or null when it cannot be decrypted or its
	 *         checksum does not match
	 */
	public byte[] decryptDataCRC(byte[] data) {
		byte[] withCrc = decryptData(data);
		// Fewer than 4 bytes cannot hold the checksum.
		if (withCrc == null || withCrc.length < 4) {
			return null;
		}
		int length = withCrc.length - 4;
		long stored = 0;
		for (int i = 0; i < 4; i++) {
			// The & 0xff keeps negative bytes from sign-extending over the bytes already shifted
			// in.
			stored = (stored << 8) | (withCrc[length + i] & 0xff);
		}
		if (stored != crc(withCrc, length)) {
			return null;
		}
		byte[] result = new byte[length];
		System.arraycopy(withCrc, 0, result, 0, length);
		return result;
	}

	public String encryptString(String text) throws Exception {
		byte[] encrypted = encryptData(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(encrypted.length * 2);
		for (byte b : encrypted) {
			// Masking to 0..255 gives exactly two lowercase digits per byte. A -1 byte gives "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * @return the text, or "" for an empty input
	 */
	public String decryptString(String hex) throws Exception {
		// encryptString("") yields 32 hex digits (one padded block), so "" never comes from it.
		if (hex.length() == 0) {
			return "";
		}
		// Two hex digits per byte. An odd trailing digit is ignored, and a non-hex pair throws
		// NumberFormatException.
		byte[] encrypted = new byte[hex.length() / 2];
		for (int i = 0; i < encrypted.length; i++) {
			encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] decrypted = decryptData(encrypted);
		if (decrypted == null) {
			throw new java.security.GeneralSecurityException("Cannot decrypt the text");
		}
		return new String(decrypted, "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		// A new Cipher per call, since a Cipher holds state between init and doFinal.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, mKey, mIv);
		return cipher;
	}

	private static long crc(byte[] data, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		return crc.getValue();
	}
}
