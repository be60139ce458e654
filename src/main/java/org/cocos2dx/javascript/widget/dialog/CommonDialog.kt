/*
 * Shows an AlertDialog whose texts and click actions come from a Builder: show hands the builder
 * to a new fragment, and onCreateDialog reads it when the dialog is made.
 */
package org.cocos2dx.javascript.widget.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A confirm dialog: title, text, and two buttons with their actions. */
class CommonDialog : DialogFragment() {
    private var builder: Builder? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only show sets builder; without it a fresh Builder is used, whose texts and actions are
        // all null.
        val b = builder ?: Builder()
        // A null action leaves a button that only closes the dialog, since AlertDialog dismisses
        // itself after a button click.
        return AlertDialog.Builder(requireContext())
            .setTitle(b.title)
            .setMessage(b.content)
            .setPositiveButton(b.positiveText) { _, _ -> b.positiveAction?.invoke() }
            .setNegativeButton(b.negativeText) { _, _ -> b.negativeAction?.invoke() }
            .create()
    }

    class Builder {
        internal var title: String? = null
        internal var content: String? = null
        internal var positiveText: String? = null
        internal var negativeText: String? = null
        internal var positiveAction: (() -> Unit)? = null
        internal var negativeAction: (() -> Unit)? = null

        fun title(title: String) = apply { this.title = title }
        fun content(content: String) = apply { this.content = content }
        fun positiveButtonText(text: String) = apply { positiveText = text }
        fun negativeButtonText(text: String) = apply { negativeText = text }
        fun positiveAction(action: () -> Unit) = apply { positiveAction = action }
        fun negativeAction(action: () -> Unit) = apply { negativeAction = action }

        fun show(manager: FragmentManager): CommonDialog {
            val dialog = CommonDialog()
            dialog.builder = this
            // Shown under the tag common_dialog; the returned fragment can be kept to dismiss it.
            dialog.show(manager, "common_dialog")
            return dialog
        }
    }
}
