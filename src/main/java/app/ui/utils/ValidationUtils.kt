package app.ui.utils

object ValidationUtils {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** A 1/0 flag that is not 1. */
    @JvmStatic
    fun isDisabled(flag: Int?): Boolean = flag != 1
}
