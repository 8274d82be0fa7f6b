package app.ui.utils

object ValidationUtils {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** A plan's isPromoted flag: 1 is promoted. */
    @JvmStatic
    fun isPromoted(isPromoted: Int?): Boolean = isPromoted == 1
    @JvmStatic
    fun isValidString(text: String?): Boolean = !text.isNullOrBlank()

    @JvmStatic
    fun booleanToInt(value: Boolean?): Int = if (value == true) 1 else 0
}
