/*
 * Supplies a new GridVideoAdapter, built with the context from LeiaBoxUtils.getContext(), each
 * time it is invoked.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.presentation.ui.adapter.GridVideoAdapter
import com.cysavan.publiclib.utils.LeiaBoxUtils

internal object GridVideoAdapterFactory : () -> GridVideoAdapter {


    override fun invoke(): GridVideoAdapter {
        return GridVideoAdapter(LeiaBoxUtils.getContext())
    }
}
