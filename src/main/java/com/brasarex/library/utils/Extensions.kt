/*
 * Parses HTML markup into a Spanned, calling the flags overload on API 24 and above and the older
 * deprecated one below.
 */
package com.brasarex.library.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

@Suppress("DEPRECATION")
fun String.toHtml(): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
