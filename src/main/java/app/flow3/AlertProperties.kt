/*
 * Holds one alert dialog's labels, each as a string resource id defaulting to 0 or as plain text,
 * plus dismissal flags and click callbacks; the callbacks also take part in the generated
 * equality.
 */
package app.flow3

import androidx.annotation.StringRes

data class AlertProperties(
    @StringRes val titleRes: Int = 0,
    @StringRes val textRes: Int = 0,
    @StringRes val dismissRes: Int = 0,
    @StringRes val confirmRes: Int = 0,
    val title: String = "",
    val text: String = "",
    val dismiss: String? = null,
    val confirm: String = "",
    val dismissOnBackPress: Boolean = false,
    val dismissOnClickOutside: Boolean = false,
    val onDismissClick: () -> Unit = {},
    val onConfirmClick: () -> Unit = {},
)
