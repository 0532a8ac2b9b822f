/*
 * Hosts one fragment chosen by the intent's "fragment" extra and adds it to fragment_container,
 * but only on first creation.
 */
package com.game.fastfun.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.binding.ContainerActivityBinding
import com.game.fastfun.R
import com.game.fastfun.cat.CatFragment
import com.game.fastfun.detail.DetailFragment

class ContainerActivity : BaseActivity() {

    private lateinit var binding: ContainerActivityBinding

    /**
     * An unknown or missing "fragment" value returns null, and showFragment then adds nothing;
     * missing category extras default to id 31 and name Hot, and a missing detailId to an empty
     * string.
     */
    fun createFragmentFromIntent(): Fragment? = intent?.let { f ->
        when (f.getStringExtra("fragment")) {
            "FragmentCat" -> {
                CatFragment.newInstance(
                    f.getIntExtra("catId", 31),
                    f.getStringExtra("catName") ?: "Hot",
                    true
                )
            }

            "FragmentDetail" -> {
                DetailFragment.newInstance(
                    f.getStringExtra("detailId") ?: ""
                )
            }

            else -> null
        }
    }

    /**
     * 设置当前显示的Fragment
     */
    private fun showFragment(fragment: Fragment?) {
        fragment?.also {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, it)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContainerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(createFragmentFromIntent())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }
}
