/*
 * Generic ListView adapter base that keeps its items in datas and notifies the whole list after
 * every change. Count and ids follow the list index. A subclass overrides getView to build rows,
 * using the inflater made from the constructor's context.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

open class BaseListAdapter<T>(ctx: Context?) : BaseAdapter() {
    protected var inflater: LayoutInflater? = null
    var datas = arrayListOf<T>()
    private var ctx: Context? = null

    /**
     * Keeps the caller's list itself, so later changes made through either reference are shared.
     */
    constructor(ctx: Context?, datas: ArrayList<T>) : this(ctx) {
        this.datas = datas
    }

    init {
        initWithContext(ctx)
    }

    private fun initWithContext(ctx: Context?) {
        this.ctx = ctx
        inflater = LayoutInflater.from(ctx)
    }

    fun addAll(subDatas: List<T>?) {
        // A null argument throws NullPointerException.
        datas.addAll(subDatas!!)
        notifyDataSetChanged()
    }

    fun add(item: T) {
        datas.add(item)
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        datas.removeAt(position)
        notifyDataSetChanged()
    }

    fun removeAll() {
        datas.removeAll(datas)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return datas.size
    }

    override fun getItem(position: Int): Any {
        // A null element also throws NullPointerException.
        return datas[position] ?: throw NullPointerException()
    }

    fun clear() {
        datas.clear()
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // Returns no view here; a subclass that overrides this supplies the rows.
        return null
    }

}
