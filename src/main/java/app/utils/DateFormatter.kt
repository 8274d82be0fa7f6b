package app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    /** An epoch in milliseconds as "05 Jan 2026, 10:30 AM" in the device's zone */
    @JvmStatic
    fun formatDate(epochMillis: Long): String =
        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(Date(epochMillis))
}
