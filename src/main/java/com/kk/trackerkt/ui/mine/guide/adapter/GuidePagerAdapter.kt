/*
 * Builds the pages of a swipeable guide from a table of image, title and description resource IDs.
 * When AppConfig.isLiteVersion() is true the table has three pages, with no community page;
 * otherwise it has four. The init block turns every row into an inflated page view and hands the
 * finished list to setViews once, during construction. The confirm button is shown only on the
 * last page, and only when showEnterButton is true; clicking it opens TrackerActivity.
 */
package com.kk.trackerkt.ui.mine.guide.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.view.setDebounceClickListener
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.adapter.SimplePagerAdapter
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.ui.TrackerActivity

/**
 * 引导页适配器
 */
class GuidePagerAdapter(
   context: Context,
   private val showEnterButton: Boolean
) : SimplePagerAdapter() {

   /**
    * Each row holds exactly three IDs, read by position in createPages: index 0 is the drawable, 1
    * is the title string and 2 is the description string.
    */
   private val pageResources = if (AppConfig.isLiteVersion()) {
      arrayOf(
         intArrayOf(R.drawable.guide_start_icon, R.string.guide_start_title, R.string.guide_start_desc),
         intArrayOf(R.drawable.guide_features_icon, R.string.guide_features_title, R.string.guide_features_desc),
         intArrayOf(R.drawable.guide_offline_icon, R.string.guide_offline_title, R.string.guide_offline_desc)
      )
   } else {
      arrayOf(
         intArrayOf(R.drawable.guide_start_icon, R.string.guide_start_title, R.string.guide_start_desc),
         intArrayOf(R.drawable.guide_features_icon, R.string.guide_features_title, R.string.guide_features_desc),
         intArrayOf(R.drawable.guide_community_icon, R.string.guide_community_title, R.string.guide_community_desc),
         intArrayOf(R.drawable.guide_offline_icon, R.string.guide_offline_title, R.string.guide_offline_desc)
      )
   }

   /**
    * This block must stay below pageResources. Kotlin runs property initializers and init blocks
    * in source order, so moving it above would read the table before it is assigned.
    */
   init {
      setViews(createPages(context))
   }

   private fun createPages(context: Context): List<View> {
      val views = mutableListOf<View>()
      // isLast is true only for the final row. In the non-lite table, size 4 makes only i == 3 the
      // last page.
      for (i in pageResources.indices) {
         views.add(
            createPageView(
               context = context,
               imageId = pageResources[i][0],
               titleId = pageResources[i][1],
               descId = pageResources[i][2],
               isLast = i == pageResources.size - 1
            )
         )
      }
      return views
   }

   private fun createPageView(
      context: Context,
      @DrawableRes imageId: Int,
      @StringRes titleId: Int,
      @StringRes descId: Int,
      isLast: Boolean
   ): View {
      val view = View.inflate(context, R.layout.fragment_mine_guide_item, null)
      view.findViewById<ImageView>(R.id.image_iv).setImageResource(imageId)
      view.findViewById<TextView>(R.id.title_tv).setText(titleId)
      view.findViewById<TextView>(R.id.desc_tv).setText(descId)
      val confirmButton = view.findViewById<Button>(R.id.confirm_btn)
      // INVISIBLE rather than GONE keeps the button's space, so pages without the button keep the
      // same layout as the last page.
      if (showEnterButton) {
         if (isLast) {
            confirmButton.visibility = View.VISIBLE
            confirmButton.setDebounceClickListener {
               // TrackerActivity.start needs an Activity; with any other context the click does
               // nothing.
               if (context is Activity) {
                  TrackerActivity.start(context)

               }
            }
         } else {
            confirmButton.visibility = View.INVISIBLE
         }
      } else {
         confirmButton.visibility = View.INVISIBLE
      }
      return view
   }


}
