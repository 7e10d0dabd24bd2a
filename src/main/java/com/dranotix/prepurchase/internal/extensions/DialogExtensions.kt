package com.dranotix.prepurchase.internal.extensions

import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * An error dialog headed by the label, with the message and the error's own text; null when the
 * fragment has no context. The caller shows it.
 */
fun showErrorDialog(
    fragment: Fragment,
    title: String,
    @StringRes label: Int,
    @StringRes dialogMessage: Int,
    @StringRes buttonText: Int,
    spannableMessage: String?,
    listener: DialogInterface.OnClickListener
): AlertDialog? {
    val context = fragment.context ?: return null
    return AlertDialog.Builder(context)
        .setTitle(context.getString(label))
        .setMessage(listOfNotNull(context.getString(dialogMessage), spannableMessage, title).joinToString("\n"))
        .setPositiveButton(buttonText, listener)
        .create()
}
