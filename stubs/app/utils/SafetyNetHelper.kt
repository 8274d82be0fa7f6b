/*
 * Stands in for the device-integrity check (SafetyNet attestation / Play Integrity), which can't be
 * had here: instead of asking the integrity service for a verdict on the server's nonce, it only keeps
 * the request it was started with. No verdict is produced or sent.
 */
package app.utils

import app.data.DataManager

object SafetyNetHelper {
    class Request(val apiKey: String, val nonce: String, val isPlayIntegrityOn: Boolean, val projectId: String)

    /** The last check started; null before any. */
    var lastRequest: Request? = null
        private set

    fun initSafetyNet(dataManager: DataManager, apiKey: String, nonce: String, isPlayIntegrityOn: Boolean, projectId: String) {
        lastRequest = Request(apiKey, nonce, isPlayIntegrityOn, projectId)
    }
}
