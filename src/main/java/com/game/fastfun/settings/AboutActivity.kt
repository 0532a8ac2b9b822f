/*
 * Hosts an AboutFragment, tagged "AboutActivity", inside the shared container layout.
 */
package com.game.fastfun.settings

import android.os.Bundle
import app.binding.ContainerActivityBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseActivity

class AboutActivity : BaseActivity() {
    private lateinit var binding: ContainerActivityBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContainerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val tag = "AboutActivity"
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, AboutFragment.newInstance(tag))
                .commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
