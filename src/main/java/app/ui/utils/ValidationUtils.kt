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
    /** A server flag set to 1. */
    @JvmStatic
    fun isEnabled(flag: Int?): Boolean = flag == 1

    /** An id that is set (above 0). */
    @JvmStatic
    fun isValid(id: Int?): Boolean = id != null && id > 0
    /** A 1/0 flag that is not 1. */
    @JvmStatic
    fun isDisabled(flag: Int?): Boolean = flag != 1
}
