package com.ralnono.kaizen.android.dialogs

/**
 * The same one-button bottom sheet as AlertDialogFragment, for success messages.
 */
class SuccessDialogFragment(title: String = "", msg: String = "") : AlertDialogFragment(title, msg)
