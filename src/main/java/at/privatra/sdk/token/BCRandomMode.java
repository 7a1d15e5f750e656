package at.privatra.sdk.token;

/**
 * The Linux device that BCTokenSecurePRNG reads its random bytes from.
 */
public enum BCRandomMode {
    URANDOM("/dev/urandom"),
    /**
     * On Linux, reads from /dev/random may block until the kernel has enough entropy.
     */
    RANDOM("/dev/random");

    private final String device;

    BCRandomMode(String device) {
        this.device = device;
    }

    String getDevice() {
        return device;
    }
}
