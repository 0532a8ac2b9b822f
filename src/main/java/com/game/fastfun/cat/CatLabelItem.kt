/*
 * One category label; CatLabelAdapter reads only its title.
 */
package com.game.fastfun.cat

data class CatLabelItem(
    val id: Int,
    val catId: Int,
    val title: String,
    val position: Int,
)
