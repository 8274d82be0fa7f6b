package app.utils

object AppConstants {
    enum class ContentType(val value: Int) { VIDEO(1), DOCUMENT(2) }
    enum class LiveClassType(val liveClassType: Int) { AGORA(1) }
    enum class YesNo(val value: Int) { NO(0), YES(1) }
}
