/*
 * Pluggable rule for AdManager: a yes/no answer plus its rejection reason.
 */
package com.game.fastfun.ad

/**
 * 广告自定义广告条件接口
 */
interface AdCondition {
    fun canShowAd(): Boolean
    fun getRejectReason(): String?
}
