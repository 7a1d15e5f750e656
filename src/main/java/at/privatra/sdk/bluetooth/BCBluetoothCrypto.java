/*
 * Builds, escapes, encrypts and decrypts the byte frames exchanged over Bluetooth. buildFrame lays
 * out STX, message id, length byte, payload, two checksum bytes and ETX, escaping the payload
 * first if asked. encryptFrame wraps an AES-CBC IV and ciphertext in escaped STX/ETX framing, and
 * decryptFrame turns IV plus ciphertext back into plaintext. All helpers share one static logger,
 * which setLogger must install first.
 */
package at.privatra.sdk.bluetooth;

import at.privatra.sdk.core.ILogger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The BCBluetoothCrypto class offers frame building, escaping, hashing and
 * AES encryption helpers, as well as access to the internal logger.
 */
class BCBluetoothCrypto {

	/**
	 * This stays null until setLogger runs, so any log call or logged failure before then throws.
	 */
	private static ILogger logger;


	/**
	 * Set the internal logger
	 * 
	 * @param log
	 */
	public static void setLogger(ILogger log) {
		logger = log;
	}
	
	public static int logError(String tag, String msg) {
		return logger.e(tag, msg);
	}
	
	public static int logInfo(String tag, String msg) {
		return logger.i(tag, msg);
	}

	/**
	 * Reverses escapeFrame: a 16 followed by 16 yields one 16 and skips both, while a lone 16 is
	 * dropped and the byte after it is kept as data, e.g. {16, 2, 16, 16} becomes {2, 16}.
	 */
	protected static byte[] unescapeFrame(byte[] frame) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		for (int i = 0; i < frame.length; ++i) {
			byte data = frame[i];
			if (data == 0x10) {
				if (i < (frame.length - 1)) {
					if ((frame[i + 1]) == 0x10) {
						baos.write(data);
						i++;
					}
				}
			} else {
				baos.write(data);
			}
		}

		return baos.toByteArray();
	}

	public static int logInfoWithException(String tag, String msg, Throwable exception) {
		return logger.i(tag, msg, exception);
	}
	
	public static boolean isLoggable(int level) {
		return logger.isLoggable(level);
	}
	
	public static int logDebug(String tag, String msg) {
		return logger.d(tag, msg);
	}


	/**
	 * Returns null after logging if the digest cannot be computed.
	 */
	protected static byte[] sha256(byte[] value) {
		try{
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
			md.reset();
			return md.digest(value);

		} catch(Exception e) {
			logger.e("BCBluetoothCryptoAESCipher", "Error while applying hash transformation.");
		}
		return null;
	}

	/**
	 * Prefixes each 2, 3 or 16 byte with a 16 so a receiver can tell payload bytes from the STX
	 * and ETX delimiters, e.g. {2, 65} becomes {16, 2, 65}.
	 */
	private static byte[] escapeFrame(byte[] frame) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < frame.length; ++i) {
			byte data = frame[i];
			switch (data) {
				case (byte) 2:
				case (byte) 3:
				case (byte) 16:
					// No break is needed because every byte is written below, escaped ones after
					// their prefix.
					baos.write((byte) 16);
			}
			baos.write(data);
		}
		return baos.toByteArray();
	}

	protected static byte[] buildFrame(BCBluetoothPayloadUtil.MessageID type, byte[] data, boolean escaped) {

		// Escaping happens before the length is taken, so the frame size counts the escaped bytes.
		if(escaped) {  data = escapeFrame(data);}
		// Six bytes of overhead, so a 4-byte payload gives a 10-byte frame with data at indices 3
		// to 6; the length and checksum bytes are left zero here.
		int length = 1 + 1 + 1 + 3 + (data != null ? data.length : 0); 

		byte[] frame = new byte[length];
		int i = 0;

		// STX
		frame[i++] = 2; 

		// message id
		frame[i++] = type.getMessageId();

		// placeholder for length
		frame[i++] = 0;

		// checksum
		frame[length-3] = 0;
		frame[length-2] = 0;

		//ETX
		frame[length - 1] = 3;


		if(data != null){
			System.arraycopy( data, 0, frame, i, data.length );
		}


		return frame;
	}


	/**
	 * Output is STX, then the escaped IV and ciphertext, then ETX; no IV is passed to init, so the
	 * cipher picks one that getIV returns.
	 */
	protected static byte[] encryptFrame(byte[] frame, byte[] key) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] cipherFrame = null;

		// STX
		baos.write((byte) 2);

		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
			SecretKeySpec spec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
			c.init(Cipher.ENCRYPT_MODE, spec);

			byte[] cipherText = c.doFinal(frame);
			byte[] iv = c.getIV();

			cipherFrame = new byte[iv.length + cipherText.length];
			System.arraycopy(iv, 0, cipherFrame, 0, iv.length);
			System.arraycopy(cipherText, 0, cipherFrame, iv.length, cipherText.length);

		} catch(Exception e) {
			logger.e("BCBluetoothCryptoAESCipher", "Failed to encrypt data.");	
		}

		cipherFrame = escapeFrame(cipherFrame);

		// ciphertext 
		baos.write(cipherFrame, 0, cipherFrame.length);

		// ETX
		baos.write((byte) 3);


		return baos.toByteArray();
	}


	/**
	 * Treats the first 16 bytes as the IV and the rest as whole 16-byte blocks, e.g. 48 bytes
	 * become an IV and 32 bytes of ciphertext; other lengths or a cipher failure return null.
	 */
	protected static byte[] decryptFrame(byte[] cipherFrame, byte[] key) {

		if (cipherFrame == null || cipherFrame.length < 16 || (cipherFrame.length - 16) % 16 != 0) {
			logger.e("BCBluetoothCryptoAESCipher", "Failed to decrypt data.");
			return null;
		}

		// split iv and ciphertext
		byte[] iv = new byte[16];
		System.arraycopy(cipherFrame, 0, iv, 0, 16);

		byte[] cipherText = new byte[cipherFrame.length - 16];
		System.arraycopy(cipherFrame, 16, cipherText, 0, cipherFrame.length - 16);


		// decrypt
		byte[] clearFrame = null;
		try {
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			SecretKeySpec spec = new SecretKeySpec(key, "AES/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
			clearFrame = c.doFinal(cipherText);
		} catch(Exception e) {
			logger.e("BCBluetoothCryptoAESCipher", "Failed to decrypt data.");				
		}

		if (clearFrame == null) {
			return null;
		}


		// manual padding
		int paddingStart = clearFrame.length - 1;

		// find padding
		for (int i = (clearFrame.length - 1); i>= 0; i--) {
			if(clearFrame[i] != 0) {
				break;
			}
			paddingStart--;
		}


		return Arrays.copyOf(clearFrame, paddingStart + 1);
	}


	/**
	 * Writes each byte as two lowercase hex digits and a space inside brackets, e.g. {10, -1}
	 * gives "[0a ff ]".
	 */
	protected static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for(byte b : data) {
			sb.append(String.format("%02x ", b));
		}

		return sb.append("]").toString();
	}

}
