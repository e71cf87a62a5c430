package com.cysavan.presentation.ui.base
