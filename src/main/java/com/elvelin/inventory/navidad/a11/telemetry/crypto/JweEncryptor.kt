package com.elvelin.inventory.navidad.a11.telemetry.crypto

interface JweEncryptor {
    /**
     * Encrypts [json] into a compact JWE.
     */
    fun encrypt(json: String): String
}
