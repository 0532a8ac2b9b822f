package com.game.fastfun.history

/**
 * 历史记录项数据类
 */
data class HistoryItem(
    val id: String,
    val title: String,
    val timestamp: Long
)
