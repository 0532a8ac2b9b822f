package com.game.fastfun

import com.bumptech.glide.module.AppGlideModule

/**
 * 自定义AppGlideModule
 */
class MyAppGlideModule : AppGlideModule()
