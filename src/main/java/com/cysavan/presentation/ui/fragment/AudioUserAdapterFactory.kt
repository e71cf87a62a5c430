/*
 * A function object that returns a new AudioUserAdapter on each invoke call.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.presentation.ui.adapter.AudioUserAdapter

internal object AudioUserAdapterFactory : () -> AudioUserAdapter{
    override fun invoke(): AudioUserAdapter {
        return AudioUserAdapter()
    }

}
