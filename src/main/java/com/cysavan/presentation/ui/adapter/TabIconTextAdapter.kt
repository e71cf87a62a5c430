/*
 * Builds the tab cells of a RecyclerTabLayout bound to a ViewPager. Each cell is a horizontal
 * LinearLayout holding a 20dp icon and a 12sp title, both taken by position from the pager's
 * TabPagerAdapter. The tab at currentIndicatorPosition gets a white title when bound and the
 * others a gray one. Tapping a cell sets the pager's current page.
 */
package com.cysavan.presentation.ui.adapter

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cysavan.presentation.ui.widget.tablayout.RecyclerTabLayout

/**
 * The tabs of the icon pager: each tab shows the page's icon and title from [TabPagerAdapter]; a
 * tap turns the pager to it.
 */
class TabIconTextAdapter(viewPager: ViewPager) :
    RecyclerTabLayout.Adapter<TabIconTextAdapter.ViewHolder>(viewPager) {

    /**
     * The cast throws at construction if the pager has no adapter or another type, so the
     * TabPagerAdapter must be set first.
     */
    private val pagerAdapter = viewPager.adapter as TabPagerAdapter

    class ViewHolder(val layout: LinearLayout, val icon: ImageView, val title: TextView) :
        RecyclerView.ViewHolder(layout)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            // dp values become pixels through density: on a density-3 screen, 8dp padding is 24px
            // and the 20dp icon below is 60px.
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        val icon = ImageView(context)
        val size = (20 * context.resources.displayMetrics.density).toInt()
        layout.addView(icon, LinearLayout.LayoutParams(size, size))
        val title = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f) }
        layout.addView(title)
        return ViewHolder(layout, icon, title)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = pagerAdapter.getImageItem(position)
        holder.icon.setImageResource(item.imageResId)
        holder.title.text = item.name
        // The colour is fixed when the cell binds, so a cell shows the indicator position as it
        // was at its last bind.
        holder.title.setTextColor(if (position == currentIndicatorPosition) Color.WHITE else Color.GRAY)
        holder.layout.setOnClickListener {
            // Reads the holder's position at tap time, so a moved cell turns to its present page.
            // NO_POSITION during a layout change is ignored.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) viewPager.currentItem = pos
        }
    }

    /**
     * The tab count follows the pager adapter's page count.
     */
    override fun getItemCount(): Int = pagerAdapter.count
}
