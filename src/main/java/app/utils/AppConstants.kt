package app.utils

object AppConstants {
    enum class ContentType(val value: Int) { VIDEO(1), DOCUMENT(2) }
}
