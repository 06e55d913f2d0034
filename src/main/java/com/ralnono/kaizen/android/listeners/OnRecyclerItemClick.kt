/*
 * Reports the view and position of a tapped list item, plus an optional type that defaults to
 * empty.
 */
package com.ralnono.kaizen.android.listeners

import android.view.View

interface OnRecyclerItemClick {

    fun onRecyclerItemClick(view: View, position: Int, type: String="")
}
