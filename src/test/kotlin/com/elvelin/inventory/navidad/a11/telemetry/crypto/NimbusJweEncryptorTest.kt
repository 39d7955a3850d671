/*
 * Checks the JWE encryptor against a test key provider whose PEM and key id can change between
 * calls. A payload comes back as a five-part compact JWE using RSA-OAEP-256 and A256GCM, and the
 * matching private key decrypts it. With no PEM, or one that won't parse, the encryptor uses its
 * bundled key with key id "default" and logs one error, and a changed key takes effect on the next
 * call.
 */
package com.elvelin.inventory.navidad.a11.telemetry.crypto

import android.util.Log
import com.elvelin.felis.base.logger.RecordingTree
import com.elvelin.inventory.navidad.a11.telemetry.config.A11TelemetryPublicKeyProvider
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.crypto.RSADecrypter
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test

class NimbusJweEncryptorTest {
    /**
     * Mutable fields let a test swap the key between encrypt calls.
     */
    private class ConfiguredKey(var pem: String?, var keyId: String?) : A11TelemetryPublicKeyProvider {
        override fun configuredPem() = pem

        override fun configuredKeyId() = keyId
    }

    private val tree = RecordingTree()

    @get:Rule
    val planted = tree.planted

    @Test
    fun payloadIsEncryptedUnderTheConfiguredKeyAndKeyId() {
        val keyPair = newKeyPair()
        val json = """{"event":"impression","value":1}"""

        val jwe = NimbusJweEncryptor(ConfiguredKey(pemOf(keyPair), "kid-1")).encrypt(json)

        // Compact JWE joins header, encrypted key, IV, ciphertext and tag with dots, giving five
        // parts.
        assertEquals(5, jwe.split('.').size)
        val parsed = JWEObject.parse(jwe)
        assertEquals(JWEAlgorithm.RSA_OAEP_256, parsed.header.algorithm)
        assertEquals(EncryptionMethod.A256GCM, parsed.header.encryptionMethod)
        assertEquals("kid-1", parsed.header.keyID)
        // Decrypting with the generated private key proves the configured public key was used.
        parsed.decrypt(RSADecrypter(keyPair.private))
        assertEquals(json, parsed.payload.toString())
    }

    @Test
    fun withoutConfiguredKeyTheBundledKeyAndDefaultKidAreUsed() {
        assertEquals("default", keyIdOf(NimbusJweEncryptor(ConfiguredKey(null, null)).encrypt("{}")))
        // A key id without a PEM is ignored, and the bundled key's id is used instead.
        assertEquals("default", keyIdOf(NimbusJweEncryptor(ConfiguredKey(null, "kid-1")).encrypt("{}")))
    }

    @Test
    fun invalidConfiguredKeyFallsBackToTheBundledKeyAndIsLoggedOnce() {
        // The PEM markers are valid but the body is not a parsable key.
        val encryptor = NimbusJweEncryptor(ConfiguredKey("-----BEGIN PUBLIC KEY-----\nAAAA\n-----END PUBLIC KEY-----", "kid-1"))

        assertEquals("default", keyIdOf(encryptor.encrypt("{}")))
        assertEquals("default", keyIdOf(encryptor.encrypt("{}")))

        // single() shows that two encrypts with the same bad PEM log one error, not one per call.
        val entry = tree.entries.single()
        assertEquals(Log.ERROR, entry.priority)
        assertNotNull(entry.throwable)
    }

    @Test
    fun aChangedConfiguredKeyAppliesOnTheNextCall() {
        val first = newKeyPair()
        val second = newKeyPair()
        val provider = ConfiguredKey(pemOf(first), "kid-1")
        val encryptor = NimbusJweEncryptor(provider)
        encryptor.encrypt("{}")

        // Changing the provider after a first encrypt must not keep the earlier key or id.
        provider.pem = pemOf(second)
        provider.keyId = "kid-2"
        val parsed = JWEObject.parse(encryptor.encrypt("{\"n\":2}"))

        assertEquals("kid-2", parsed.header.keyID)
        parsed.decrypt(RSADecrypter(second.private))
        assertEquals("{\"n\":2}", parsed.payload.toString())
    }

    private fun keyIdOf(jwe: String) = JWEObject.parse(jwe).header.keyID

    /**
     * A fresh 2048-bit RSA pair per call gives each test its own key.
     */
    private fun newKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * Builds a public key PEM from the key's X.509 encoding, Base64 wrapped at 64 columns between
     * the PUBLIC KEY markers.
     */
    private fun pemOf(keyPair: KeyPair) =
        "-----BEGIN PUBLIC KEY-----\n" +
            Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keyPair.public.encoded) +
            "\n-----END PUBLIC KEY-----"
}
