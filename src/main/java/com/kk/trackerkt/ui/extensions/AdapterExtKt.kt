/*
 * Adds one check, for two adapter kinds, that a position is the adapter's final item.
 */
package com.kk.trackerkt.ui.extensions

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter

fun RecyclerView.Adapter<*>.isLastPosition(position: Int) = position == itemCount - 1
fun BaseQuickAdapter<*, *>.isLastPosition(position: Int) = position == itemCount - 1
