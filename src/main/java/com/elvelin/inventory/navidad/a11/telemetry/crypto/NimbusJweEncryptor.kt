/*
 * Encrypts JSON strings into compact JWE tokens, using RSA-OAEP-256 key wrapping and A256GCM
 * content encryption. encrypt asks resolveMaterial for a header and an encrypter. resolveMaterial
 * takes the configured PEM and key id from the provider, falls back to the bundled key and the
 * default id, and reuses cached material while both inputs stay unchanged. buildMaterial parses
 * the PEM and builds the header and encrypter pair. An invalid configured key is logged and
 * replaced by the bundled one.
 */
package com.elvelin.inventory.navidad.a11.telemetry.crypto

import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryPublicKeyProvider
import com.elvelin.inventory.navidad.a11.telemetry.logger.getInternalTelemetry
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.util.Base64

import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec

import javax.inject.Inject

import timber.log.Timber

/**
 * 🛡️ Generic JWE Encryptor using nimbus-jose-jwt.
 */
class NimbusJweEncryptor @Inject constructor(
    private val keyProvider: A11TelemetryPublicKeyProvider
) : JweEncryptor {

    /**
     * The requested fields record what was asked for rather than what was built. Because of this,
     * a configured key that failed and fell back still matches the cache on later calls and is not
     * parsed again each time.
     */
    private data class KeyMaterial(
        val requestedPem: String,
        val requestedKid: String,
        val encrypter: RSAEncrypter,
        val header: JWEHeader
    )

    /**
     * Volatile so a value rebuilt on one thread is seen by others; there is no lock, so concurrent
     * misses may each rebuild and the last write wins.
     */
    @Volatile
    private var cached: KeyMaterial? = null

    override fun encrypt(json: String): String {
        // Resolve desired key + kid on every call so runtime config changes apply.
        val material = resolveMaterial()

        val jweObject = JWEObject(
            material.header,
            Payload(json)
        )

        jweObject.encrypt(material.encrypter)
        return jweObject.serialize()
    }

    private fun resolveMaterial(): KeyMaterial {
        val configuredPem = keyProvider.configuredPem()
        val pem = configuredPem
            ?: BUNDLED_PEM
        // A configured key id only applies together with a configured key.
        val kid = keyProvider.configuredKeyId()?.takeIf { configuredPem != null }
            ?: DEFAULT_KID

        val current = cached
        if (current != null && current.requestedPem == pem && current.requestedKid == kid) {
            return current
        }

        val rebuilt = try {
            buildMaterial(pem, kid)
        } catch (t: Throwable) {
            Timber.getInternalTelemetry()
                .e(t, "Invalid telemetry public key from config; using bundled key")
            // If the bundled key itself fails to parse, this second call throws out of encrypt.
            buildMaterial(
                BUNDLED_PEM,
                DEFAULT_KID
            )
        }

        cached = rebuilt.copy(requestedPem = pem, requestedKid = kid)
        return cached!!
    }

    private fun buildMaterial(pem: String, kid: String): KeyMaterial {
        val publicKey = parsePublicKey(pem)
        val algorithm = JWEAlgorithm.RSA_OAEP_256
        val method = EncryptionMethod.A256GCM

        val header = JWEHeader.Builder(algorithm, method)
            .keyID(kid)
            .build()

        val encrypter = RSAEncrypter(publicKey)
        return KeyMaterial(
            requestedPem = pem,
            requestedKid = kid,
            encrypter = encrypter,
            header = header
        )
    }

    private companion object {
        const val DEFAULT_KID = "default"
        const val BUNDLED_PEM = "-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtR2oznAcsmGvdHbC2N8+\nWcp8ANOx4ku4XDcv1B3etZFIo0HBOulKMC8jKzuR1Z/K8U87e/uVrHvUI5cWU9AG\ne3EImts5pw59EdsKFkW9DsNxLtG0v07kxxeurvWMRXf5O3zpAwvcTaI2/JVL5vBt\ncXjLm4hIs7v9vMkT+F2GRKkultHIL6SbDRexum1jOevn93TIrPRYgBAzw1yQjMbb\nfCyznaF25i6zhG6f57SaNki6h74Q3e1HrbLkrTiXPL+rCNv6lEKSs/76RV44Vvhl\n6+LS9eGfnzAX/PsnBdbjGpYmHmmWVqjUhWdV5HHUxlj/W4ywXy0Kard9rNIL5p10\npwIDAQAB\n-----END PUBLIC KEY-----"

        fun parsePublicKey(pem: String): RSAPublicKey {
            // Strips the PEM armor lines and all whitespace, leaving the base64 body of the X.509
            // SubjectPublicKeyInfo that X509EncodedKeySpec expects; input that is not an RSA
            // public key makes generatePublic throw.
            val publicKeyPEM = pem
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replace("\\s".toRegex(), "")

            val publicBytes = Base64.from(publicKeyPEM).decode()
            val keySpec = X509EncodedKeySpec(publicBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            return keyFactory.generatePublic(keySpec) as RSAPublicKey
        }
    }
}
