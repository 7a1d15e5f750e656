// Stand-in for Android's "AndroidKeyStore" (stubs/robolectric), which Robolectric lacks: a JCA
// provider of that name whose key store keeps its entries in memory for the process, and whose
// generators create real keys under the alias of their spec: RSA and EC key pairs with a
// self-signed certificate (as the platform does), and AES keys. Like the platform's, a key pair
// generator refuses a spec for another key type. Tests and the start install it with install().
package androidkeystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class AndroidKeyStoreStandIn extends Provider {

    private static final Map<String, KeyStore.Entry> ENTRIES = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "Android key store stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaPairGenerator.class.getName());
        put("KeyPairGenerator.EC", EcPairGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /**
     * Installs the provider, in place of one that another Robolectric sandbox installed; the key
     * store starts empty, as on a new device.
     */
    public static synchronized void install() {
        ENTRIES.clear();
        if (!(Security.getProvider("AndroidKeyStore") instanceof AndroidKeyStoreStandIn)) {
            Security.removeProvider("AndroidKeyStore");
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The key itself is returned, with its encoding; the platform's key store hands out a
            // handle to a key kept inside it, and its private and secret keys give null from
            // getEncoded().
            KeyStore.Entry entry = ENTRIES.get(alias);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }
            return entry instanceof KeyStore.SecretKeyEntry ? ((KeyStore.SecretKeyEntry) entry).getSecretKey() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            return entry instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) entry).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return ((KeyStore.PrivateKeyEntry) entry).getCertificate();
            }
            return entry instanceof KeyStore.TrustedCertificateEntry ? ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate() : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Each call gives the current time, not the moment the entry was stored; the
            // platform's key store returns the date the entry was created.
            return ENTRIES.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            if (key instanceof PrivateKey) {
                ENTRIES.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
            } else {
                ENTRIES.put(alias, new KeyStore.SecretKeyEntry((SecretKey) key));
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Encoded keys are not imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new KeyStore.TrustedCertificateEntry(cert));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.get(alias) instanceof KeyStore.PrivateKeyEntry || ENTRIES.get(alias) instanceof KeyStore.SecretKeyEntry;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return ENTRIES.get(alias) instanceof KeyStore.TrustedCertificateEntry;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyStore.Entry> entry : ENTRIES.entrySet()) {
                if (cert.equals(engineGetCertificate(entry.getKey()))) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android key store is not exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Generates a key pair of one type, stored under the spec's alias with a self-signed certificate. */
    abstract static class PairGenerator extends KeyPairGeneratorSpi {
        private final String type;
        private final String signature;
        private String alias;
        private int keySize;
        private X500Principal subject;
        private BigInteger serial;
        private Date start;
        private Date end;

        PairGenerator(String type, String signature) {
            this.type = type;
            this.signature = signature;
        }

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new IllegalStateException("The Android key store needs a spec with an alias");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                if (spec.getKeyType() != null && !spec.getKeyType().equalsIgnoreCase(type)) {
                    throw new InvalidAlgorithmParameterException("Key type " + spec.getKeyType() + " does not match " + type);
                }
                alias = spec.getKeystoreAlias();
                keySize = spec.getKeySize();
                subject = spec.getSubjectDN();
                serial = spec.getSerialNumber();
                start = spec.getStartDate();
                end = spec.getEndDate();
            } else if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                keySize = spec.getKeySize();
                subject = spec.getCertificateSubject();
                serial = spec.getCertificateSerialNumber();
                start = spec.getCertificateNotBefore();
                end = spec.getCertificateNotAfter();
            } else {
                throw new InvalidAlgorithmParameterException("Unsupported spec " + params);
            }
            if (keySize <= 0) {
                keySize = type.equals("EC") ? 256 : 2048;
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // The pair is generated in memory by the JVM's own provider for the type; on the
                // platform it is generated inside the key store, and its private key never leaves
                // it.
                KeyPairGenerator generator = KeyPairGenerator.getInstance(type);
                generator.initialize(keySize);
                KeyPair pair = generator.generateKeyPair();
                // When the spec gives no subject, serial or dates, this stub uses CN= with the
                // alias, serial 1 and a validity of one year from now; the platform fills in fixed
                // defaults of its own.
                X500Principal name = subject != null ? subject : new X500Principal("CN=" + alias);
                X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(name, serial != null ? serial : BigInteger.ONE,
                                start != null ? start : new Date(), end != null ? end : new Date(System.currentTimeMillis() + 86400000L * 365),
                                name, pair.getPublic())
                                .build(new JcaContentSignerBuilder(signature).build(pair.getPrivate())));
                ENTRIES.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{certificate}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("Key pair generation failed", e);
            }
        }
    }

    public static class RsaPairGenerator extends PairGenerator {
        public RsaPairGenerator() {
            super("RSA", "SHA256withRSA");
        }
    }

    public static class EcPairGenerator extends PairGenerator {
        public EcPairGenerator() {
            super("EC", "SHA256withECDSA");
        }
    }

    /** Generates an AES key, stored under the spec's alias. */
    public static class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("The Android key store needs a spec with an alias");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Unsupported spec " + params);
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) {
                keySize = spec.getKeySize();
            }
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("The Android key store needs a spec with an alias");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(alias, new KeyStore.SecretKeyEntry(key));
            return key;
        }
    }
}
