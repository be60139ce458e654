/*
 * Shows a non-cancelable dialog asking the user to accept a third party's agreement. The third
 * party's name reaches the dialog through the fragment arguments that newInstance sets. Callers
 * assign the positive and negative listeners and then call show, which replaces any dialog already
 * added under the same tag. The view is inflated once and reused. A click on either button
 * dismisses the dialog before forwarding to the matching listener.
 */
package com.dratetia.support.privacy

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class CLPrivacyThirdPartAgreementDialog : DialogFragment(), View.OnClickListener {

    private lateinit var confirmTextView: TextView
    private lateinit var cancelTextView: TextView
    private lateinit var contentView: View
    private lateinit var contentTextView: TextView
    /**
     * Assign before the user clicks; while a listener is null, its button only dismisses the
     * dialog.
     */
    var positiveButtonOnClickListener: DialogInterface.OnClickListener? = null
    var negativeButtonOnClickListener: DialogInterface.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.clp_captcha_dialog)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Skips inflation when the view already exists, so a repeated onCreateView returns the
        // same views and click listeners.
        if (!isInit()) {
            contentView = inflater.inflate(R.layout.clp_third_part_grant_dialog, container, false)
            contentTextView = contentView.findViewById(R.id.textview_content)
            confirmTextView = contentView.findViewById(R.id.button_confirm)
            cancelTextView = contentView.findViewById(R.id.button_cancel)
            confirmTextView.setOnClickListener(this)
            cancelTextView.setOnClickListener(this)
        }
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Falls back to "第三方" when no serverName argument is present, as when the dialog is built
        // without newInstance.
        contentTextView.text = getString(R.string.clp_third_part_dialog_content, arguments?.getString("serverName", "第三方"))
    }

    override fun onClick(v: View?) {
        dismissAllowingStateLoss()
        if (v == confirmTextView) {
            positiveButtonOnClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        } else if (v == cancelTextView) {
            negativeButtonOnClickListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }
    }

    fun show(fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        // Removing an earlier fragment with this tag in the same transaction keeps a second show
        // from stacking two dialogs.
        var prev = fragmentManager.findFragmentByTag("CLPrivacyThirdPartAgreementDialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        transaction.add(this, "CLPrivacyThirdPartAgreementDialog").commitAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val displayMetrics = resources.displayMetrics
            val layoutParams = attributes
            // Width is the screen width minus 100 dp, e.g. 1080 px at density 3 gives 1080 - 300 =
            // 780 px.
            layoutParams.width = (displayMetrics.widthPixels - displayMetrics.density * 100).toInt()
            layoutParams.gravity = Gravity.CENTER
            attributes = layoutParams
        }
        dialog?.setCanceledOnTouchOutside(false)
    }

    companion object {

        fun newInstance(serverName: String): CLPrivacyThirdPartAgreementDialog {
            val dialog = CLPrivacyThirdPartAgreementDialog()
            val args = Bundle()
            args.putString("serverName", serverName)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Tells whether onCreateView has already built the view.
     */
    private fun isInit() = ::contentView.isInitialized

}
