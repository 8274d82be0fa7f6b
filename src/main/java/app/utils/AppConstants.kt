package app.utils

object AppConstants {
    enum class ContentType(val value: Int) { VIDEO(1), DOCUMENT(2) }

    /** The list orders the server knows: newest first, or by name */
    enum class SortOrder(val value: String) { CREATED_AT("createdAt"), NAME("name") }
}
