package app.ui.utils

object ValidationUtils {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** A server flag set to 1. */
    @JvmStatic
    fun isEnabled(flag: Int?): Boolean = flag == 1

    /** An id that is set (above 0). */
    @JvmStatic
    fun isValid(id: Int?): Boolean = id != null && id > 0
}
