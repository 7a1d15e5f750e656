package at.privatra.sdk.token;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandomSpi;

/**
 * Random bytes straight from the Linux kernel's PRNG, for keys and salts.
 */
class BCTokenSecurePRNG {

    /**
     * Checks once that the kernel's PRNG can be read.
     */
    static synchronized void ensureInitialized() {
        // Checks /dev/urandom only. An unreadable device fails at once with a SecurityException
        // rather than at the first key generation.
        if (!new File(BCRandomMode.URANDOM.getDevice()).canRead()) {
            throw new SecurityException("Linux PRNG is not readable");
        }
    }

    /**
     * Reads from, and seeds, the device of its random mode (/dev/urandom when none is given).
     */
    static class LinuxPRNGSecureRandom extends SecureRandomSpi {
        private final File device;

        LinuxPRNGSecureRandom(BCRandomMode mode) {
            device = new File((mode == null ? BCRandomMode.URANDOM : mode).getDevice());
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            // Writing to the device mixes the bytes into the kernel pool. A failure is only
            // logged, because the bytes read later do not depend on this seed.
            try (OutputStream out = new FileOutputStream(device)) {
                out.write(seed);
            } catch (IOException e) {
                BCLog.w("BCTokenSecurePRNG", "Failed to mix seed into " + device);
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(device))) {
                // readFully blocks until the array is full and throws at end of stream, so a
                // caller never gets a partly filled array.
                in.readFully(bytes);
            } catch (IOException e) {
                throw new SecurityException("Failed to read from " + device, e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int size) {
            // A seed is simply fresh bytes from the same device. A size of 0 gives an empty array.
            byte[] seed = new byte[size];
            engineNextBytes(seed);
            return seed;
        }
    }
}
