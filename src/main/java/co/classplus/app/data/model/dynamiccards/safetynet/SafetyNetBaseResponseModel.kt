package co.classplus.app.data.model.dynamiccards.safetynet

/** The device-integrity settings the server hands out. */
class SafetyNetBaseResponseModel {
    var data: SafetyNetModel? = null

    class SafetyNetModel {
        var apiKey: String? = null
        var nonce: String? = null
        var isPlayIntegrityOn: Boolean = false
        var projectId: String? = null
    }
}
