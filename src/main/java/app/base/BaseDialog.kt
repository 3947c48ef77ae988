package app.base

import android.app.Dialog
import android.content.Context

/**
 * Base of the app's dialogs, shown with the given theme.
 */
open class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
