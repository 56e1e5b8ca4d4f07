/*
 * Builds an alert dialog for BaseActivity messages from the message and flags arguments set by the
 * activity's show methods. Button presses go to PermissionDialogListener with DIALOG_YES or
 * DIALOG_SETTINGS. A cancel reports the fragment's tag to the activity's onDialogCancel.
 */
package com.pridatix.camera

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

class MessageDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = getActivity() as BaseActivity
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(arguments!!.getString("message"))
                .setPositiveButton(R.string.dialog_yes, PermissionDialogListener(activity, this, DIALOG_YES))
        // flags is tested as a bit mask, and only the FLAG_SETTINGS bit adds the neutral settings
        // button.
        if (arguments!!.getInt("flags") and FLAG_SETTINGS != 0) {
            builder.setNeutralButton(R.string.dialog_settings, PermissionDialogListener(activity, this, DIALOG_SETTINGS))
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        val activity = getActivity() as BaseActivity?
        activity!!.onDialogCancel(tag!!)
    }

    override fun onStart() {
        super.onStart()
        val context = getContext()!!
        // The colors are set after super.onStart, which shows the dialog, so its buttons already
        // exist.
        val color = ContextCompat.getColor(context, R.color.cyan500)
        val d = getDialog() as AlertDialog?
        d!!.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color)
        d.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color)
        d.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color)
    }

    companion object {
        const val DIALOG_YES = 0
        const val DIALOG_SETTINGS = 1
        const val FLAG_SETTINGS = 1
    }
}
