/*
 * Pages a list of BaseLazyFragment instances in a ViewPager, resumes only the current page, and
 * records the fragment the pager last marked primary in currentFragment. fragments and
 * fragmentsUpdateFlag are parallel lists. setFragments swaps in a new list and flags every
 * position, and instantiateItem, on meeting a flagged position, removes the fragment the
 * FragmentManager returned and adds the new one under the same tag. Because getItemPosition always
 * returns POSITION_NONE, every data-set change makes the pager instantiate each page again.
 */
package com.cysavan.presentation.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

import com.cysavan.presentation.ui.base.BaseLazyFragment

@SuppressLint("WrongConstant")
class MainViewPagerAdapter (private val fm: FragmentManager):
    FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object{
        private const val TAG="MainViewPagerAdapter"
    }

    private var fragments: ArrayList<BaseLazyFragment> = ArrayList()
    /**
     * One flag per fragment index; true means the fragment at that index must replace the one the
     * FragmentManager already holds.
     */
    private var fragmentsUpdateFlag = ArrayList<Boolean>()

    var currentFragment: BaseLazyFragment?=null
        private set
    fun addFragment(fragment: BaseLazyFragment) {
        fragments.add(fragment)
        // Pages appended here start unflagged, so the normal reuse path applies to them.
        fragmentsUpdateFlag.add(false)
    }

    //重写此方法是为了得到当前位置的fragment
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        currentFragment = `object` as BaseLazyFragment?  //保存一下 当前的Fragment
        super.setPrimaryItem(container, position, `object`)

    }
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): BaseLazyFragment {
        return fragments[position % fragments.size]
    }
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var item = super.instantiateItem(container, position)
        item = item as BaseLazyFragment
        // Reusing the old fragment's tag keeps the name under which FragmentPagerAdapter finds
        // this position's fragment.
        val tag = item.tag
        val key: Boolean = fragmentsUpdateFlag[position % fragmentsUpdateFlag.size]
        if (key) {
            val ft: FragmentTransaction = fm.beginTransaction()
            ft.remove(item)
            item = fragments[position % fragments.size]
            ft.add(container.id, item, tag)
            ft.attach(item)
            ft.commitAllowingStateLoss()
            // Clearing the flag makes the swap happen once; later calls return the managed
            // fragment unchanged.
            fragmentsUpdateFlag[position % fragmentsUpdateFlag.size] = false
        }
        return item
    }
    fun setFragments(fragments: ArrayList<BaseLazyFragment>) {
        // The caller's list is kept, not copied, so later changes to it change the pages.
        this.fragments = fragments
        fragmentsUpdateFlag.clear()
        for (frag in this.fragments) {
            // One flag per new fragment, set so that instantiateItem swaps it in.
            fragmentsUpdateFlag.add(true)
        }
    }
}
