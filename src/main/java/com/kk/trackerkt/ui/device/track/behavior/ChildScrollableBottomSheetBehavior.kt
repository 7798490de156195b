/*
 * Bottom sheet behavior that refuses to start nested scrolling when the target is a RecyclerView
 * and uses the standard handling for every other target. The two constructors let it be created in
 * code or from layout attributes.
 */
package com.kk.trackerkt.ui.device.track.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ChildScrollableBottomSheetBehavior : BottomSheetBehavior<View> {

    constructor() : super()

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // nested scrolls started by a RecyclerView stay with the list instead of dragging the sheet
        if (target is RecyclerView)
            return false
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }
}
