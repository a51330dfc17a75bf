/*
 * Shows a full-screen, transparent progress dialog that the user cannot cancel. It can show a
 * card-scheme logo and uses either a decorated or a simple progress layout. Both choices are read
 * from fragment arguments written by newInstance, so they are restored when the fragment is
 * recreated. onCreateDialog sizes the window and makes it draw edge to edge. It then pads the root
 * view by the system bar insets. Last, it calls setupLogo and applyDecoratedVisibility on the new
 * dialog.
 */
package com.talrono.judo3ds2.ui.views

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import com.talrono.judo3ds2.R
import com.talrono.judo3ds2.security.DirectoryServer

class ProgressDialogFragment : DialogFragment() {

    private val directoryServerId: String?
        get() = arguments?.getString(ARG_DIRECTORY_SERVER_ID)

    /**
     * Falls back to true when there are no arguments or the key is absent.
     */
    private val decoratedStyle: Boolean
        get() = arguments?.getBoolean(ARG_BRANDED_STYLE, true) ?: true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.JudoThreeDSTheme_TransparentDialog)
        dialog.setContentView(R.layout.progress_dialog)
        // Back presses and outside taps cannot close it, so the owner must dismiss it.
        dialog.setCancelable(false)

        dialog.window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            // Content now draws behind the system bars, and the insets listener below offsets that
            // with padding.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            // Pads the root by the system bar sizes, so a 24px status bar gives 24px of top
            // padding. Returns the insets unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(dialog.findViewById(R.id.dialog_root)) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom,
                )
                insets
            }
        }

        setupLogo(dialog)
        applyDecoratedVisibility(dialog)
        return dialog
    }

    private fun setupLogo(dialog: Dialog) {
        // If the layout has no logo view, nothing is changed.
        val logo = dialog.findViewById<ImageView>(R.id.progressLogo) ?: return
        // The logo is shown only when the id maps to a known drawable; a null result hides it with
        // GONE.
        logoDrawableRes(directoryServerId)
            ?.let {
                logo.setImageResource(it)
                logo.visibility = View.VISIBLE
            } ?: run {
            logo.visibility = View.GONE
        }
    }

    private fun applyDecoratedVisibility(dialog: Dialog) {
        // If either container is missing, the method returns before changing any visibility.
        val decorated = dialog.findViewById<View>(R.id.decoratedProgressContainer) ?: return
        val simple = dialog.findViewById<View>(R.id.simpleProgressContainer) ?: return
        if (decoratedStyle) {
            decorated.visibility = View.VISIBLE
            simple.visibility = View.GONE
        } else {
            decorated.visibility = View.GONE
            simple.visibility = View.VISIBLE
        }
    }

    /**
     * Null or empty ids skip the lookup. Only VISA, MASTERCARD and AMEX have drawables; any other
     * lookup result gives null.
     */
    private fun logoDrawableRes(directoryServerId: String?): Int? = when {
        directoryServerId.isNullOrEmpty() -> null
        else ->
            when (DirectoryServer.lookupById(directoryServerId)) {
                DirectoryServer.VISA -> R.drawable.ic_card_visa
                DirectoryServer.MASTERCARD -> R.drawable.ic_card_mastercard
                DirectoryServer.AMEX -> R.drawable.ic_card_amex
                else -> null
            }
    }

    companion object {
        const val TAG = "ProgressDialogFragment"

        private const val ARG_DIRECTORY_SERVER_ID = "directory_server_id"
        private const val ARG_BRANDED_STYLE = "branded_style"

        /**
         * branded defaults to true. Both values go into the arguments bundle that the getters
         * above read.
         */
        fun newInstance(directoryServerId: String?, branded: Boolean = true): ProgressDialogFragment =
            ProgressDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_DIRECTORY_SERVER_ID, directoryServerId)
                    putBoolean(ARG_BRANDED_STYLE, branded)
                }
            }
    }
}
