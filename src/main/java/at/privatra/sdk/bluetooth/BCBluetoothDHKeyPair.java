/*
 * Generates a Diffie-Hellman key pair over a group's prime and generator and derives a shared
 * secret from the peer's raw public value. The constructor creates the keys at once. If that
 * fails, the error is logged and the keys stay null, so getPublicKeyBytes and computeSharedSecret
 * then return null.
 */
package at.privatra.sdk.bluetooth;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

class BCBluetoothDHKeyPair {

	private DHPublicKey publicKey;
	private DHPrivateKey privateKey;

	private DHGroup group;

	protected BCBluetoothDHKeyPair(DHGroup group) {
		try {
			this.group = group;
			generateKeyPair(group.getPrime(), group.getGenerator());
		} catch(Exception e) {
			BCBluetoothCrypto.logError("BCBluetoothCryptoDHKey", "Error while generating DH-Key.");
		}
	}


	private void generateKeyPair(BigInteger prime, BigInteger generator) throws Exception {

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DiffieHellman");
		kpg.initialize(new DHParameterSpec(prime, generator));

		KeyPair kp = kpg.generateKeyPair();
		publicKey = (DHPublicKey) kp.getPublic();
		privateKey = (DHPrivateKey) kp.getPrivate();

	}

	protected byte[] getPublicKeyBytes() {
		if(publicKey != null) {
			// Gives the big-endian two's-complement form of Y, which can carry a leading zero byte
			// when its top bit is set.
			return publicKey.getY().toByteArray();
		} else {
			return null;
		}
	}


	/**
	 * Rebuilds the peer key with this group's prime and generator; any parse or agreement failure
	 * is logged and yields null.
	 */
	protected byte[] computeSharedSecret(byte[] otherPublicKey) {
		if(privateKey == null || group == null ) {
			return null;
		}

		try {
			KeyAgreement ka = KeyAgreement.getInstance("DiffieHellman");
			ka.init(this.privateKey);

			// pad with a zero byte in front so the value is read as positive
			ByteBuffer bufferClass = ByteBuffer.allocate(otherPublicKey.length + 1);
			// A raw {0x80} would read as -128, while {0x00, 0x80} reads as 128.
			bufferClass.put((byte)0x00);
			bufferClass.put(otherPublicKey);
			byte[] paddedOtherPublicKey = bufferClass.array();

			BigInteger otherKeyValue = new BigInteger(paddedOtherPublicKey);

			KeyFactory kf = KeyFactory.getInstance("DiffieHellman");

			BigInteger prime = group.getPrime();
			BigInteger generator = group.getGenerator();

			DHPublicKeySpec spec = new DHPublicKeySpec(otherKeyValue, prime, generator);

			PublicKey remotePublicKey = kf.generatePublic(spec);

			ka.doPhase(remotePublicKey, true);

			return ka.generateSecret();

		} catch(Exception e) {
			BCBluetoothCrypto.logError("BCBluetoothCryptoDHKey", "Error while generating DH-Secret.");
			return null;
		}
	}


}
