/*
 * Builds and shows AlertDialogs for a plain notice and for a yes/cancel choice, and prepares a
 * bare Dialog with a custom layout that the caller must show itself. All helpers sit in a
 * companion object, so they are called without an instance and keep no state between calls.
 */
package com.dalravik.englishwords.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.appcompat.app.AlertDialog
import com.dalravik.englishwords.R

class DialogHelper {
    companion object {
        //PopUp alert dialog
        fun showDialogOk(context: Context, title: String?, message:String){
            val builder = AlertDialog.Builder(context)
            if (title!=null) builder.setTitle(title)
            builder.setMessage(message)
            builder.setCancelable(true)
            // The only button just dismisses the dialog; because the dialog is cancelable, the
            // back key or an outside tap closes it the same way.
            builder.setPositiveButton(
                context.getString(R.string.ok)
            ) { dialog, _ ->
                dialog.dismiss()
            }
            builder.create().show()
        }

        fun showDialogOkCancel(
            context: Context,
            title: String?,
            message: String,
            callbackYes: () -> Unit,
            callbackNo: (() -> Unit)?
        ) {
            val builder = AlertDialog.Builder(context)
            if (title!=null) builder.setTitle(title)
            builder.setMessage(message)
            // Back or an outside tap also closes this dialog, but through cancel rather than a
            // button, so neither callback runs in that case.
            builder.setCancelable(true)
            builder.setPositiveButton(
                context.getString(R.string.yes)
            ) { dialog, _ ->
                dialog.dismiss()
                callbackYes()
            }
            builder.setNegativeButton(
                context.getString(R.string.cancel)
            ) { dialog, _ ->
                dialog.dismiss()
                // callbackNo may be null, in which case Cancel only dismisses.
                callbackNo?.invoke()
            }

            builder.create().show()
        }

        /**
         * Returns the dialog unshown, so the caller must call show() and can look up views from
         * the layout through it. width and height go straight to the window, so they are pixels or
         * LayoutParams constants such as MATCH_PARENT.
         */
        fun customDialog(context: Context, layout: Int, width: Int, height: Int): Dialog {
            val dialog = Dialog(context)
            // Window features must be requested before setContentView, so this order must stay.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(layout)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //set transparent background
            dialog.window?.setLayout(width, height)
            dialog.setCanceledOnTouchOutside(false) //Do not close dialog while out the edges
            return dialog
        }
    }
}
