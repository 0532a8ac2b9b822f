/*
 * Represents the outcome of a refresh or load-more request as one of five fixed variants.
 * Successes carry data, while errors and refusals carry an integer error code.
 */
package com.game.fastfun.base

sealed class LoadResult(val data: Any? = null, val errorCode: Int? = null) {
    class RefreshSuccess(data: Any?) : LoadResult(data)

    class RefreshError(errorCode: Int): LoadResult(errorCode = errorCode)

    class LoadMoreSuccess(data: Any?) : LoadResult(data)

    class LoadMoreError(errorCode: Int): LoadResult(errorCode = errorCode)

    class NotAllow(errorCode: Int) : LoadResult(errorCode = errorCode)

    /**
     * The when needs no else branch because the sealed class allows only these five subclasses.
     */
    override fun toString(): String {
        return when (this) {
            is RefreshSuccess -> "refreshSuccess[data=$data]"
            is RefreshError -> "RefreshError[errorCode=$errorCode]"
            is LoadMoreSuccess -> "LoadMoreSuccess[data=$data]"
            is LoadMoreError -> "LoadMoreError[errorCode=$errorCode]"
            is NotAllow -> "NotAllow[errorCode=$errorCode]"
        }
    }
}
