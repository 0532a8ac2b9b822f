package com.game.fastfun

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FastFunAppTest {

    @Test
    fun appKeyIsEmptyWhileTheNativeKeyLibraryIsAbsent() {
        // the first call fails loading the library, the next finds the helper class unusable: both give ""
        assertEquals("", FastFunApp.getAppKey())
        assertEquals("", FastFunApp.getAppKey())
    }
}
