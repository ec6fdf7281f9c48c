// Stand-in for Android's old "Crypto" security provider (a platform part, removed in Android 7), which
// CryptoHelper asks for its SHA1PRNG: a seeded generator that gives the same key for the same seed.
// It hands on to the JDK's own SHA1PRNG. Registered for the JVM by stubs/java.security (pom argLine).
package crypto.provider;

import java.security.Provider;

public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", "1.0", "SHA1PRNG random numbers");
        put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
    }
}
