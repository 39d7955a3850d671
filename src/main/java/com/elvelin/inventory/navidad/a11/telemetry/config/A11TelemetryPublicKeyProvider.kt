package com.elvelin.inventory.navidad.a11.telemetry.config

/**
 * The telemetry public key that config provides; handed in by the caller of the library.
 */
interface A11TelemetryPublicKeyProvider {
    /** An RSA public key in PEM, or null for none. */
    fun configuredPem(): String?

    /** The key id of [configuredPem], or null for none. */
    fun configuredKeyId(): String?
}
