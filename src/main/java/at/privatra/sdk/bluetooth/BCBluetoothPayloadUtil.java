/*
 * Maps each vending-machine frame kind to its one-byte identifier and, through fromId, maps a
 * received byte back to its kind.
 */
package at.privatra.sdk.bluetooth;

/**
 * Frames exchanged with a vending machine.
 */
public class BCBluetoothPayloadUtil {
    public enum MessageID {
        CRYPTO_REQUEST((byte) 0x70),
        CRYPTO_RESPONSE((byte) 0x71),
        BARCODE_TRANSFER((byte) 0x72),
        VEND_RESPONSE((byte) 0x73),
        ERROR((byte) 0x74),
        DISCONNECT((byte) 0x65);

        private byte messageId;

        private MessageID(byte messageId) {
            this.messageId = messageId;
        }

        /**
         * Scans values() in declaration order, and a byte that no constant carries yields null, so
         * callers must check for it.
         */
        protected static MessageID fromId(byte messageId) {
            for (MessageID result : MessageID.values()) {
                if (result.getMessageId() == messageId)
                    return result;
            }
            return null;
        }

        protected byte getMessageId() {
            return this.messageId;
        }
    }
}
