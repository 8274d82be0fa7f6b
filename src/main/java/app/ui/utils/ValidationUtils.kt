package app.ui.utils

object ValidationUtils {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isValidString(text: String?): Boolean = !text.isNullOrBlank()

    @JvmStatic
    fun booleanToInt(value: Boolean?): Int = if (value == true) 1 else 0
}
