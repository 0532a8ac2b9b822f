package com.game.fastfun.views

// temporary, for ResourcesCheckTest only
class ToggleSwitch(c: android.content.Context, a: android.util.AttributeSet?) : android.widget.LinearLayout(c, a)
