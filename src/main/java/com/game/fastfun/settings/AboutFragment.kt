/*
 * Shows the about screen: a fixed app name in the title and body, plus a version line filled in
 * once SettingsViewModel posts the version name. initViews sets up the bar and a back button that
 * finishes the host activity. onViewContextReady creates the view model, starts the load and
 * observes its event.
 */
package com.game.fastfun.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.binding.AboutFragmentBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseFragment

class AboutFragment : BaseFragment<AboutFragmentBinding>() {
    private lateinit var viewModel: SettingsViewModel

    override fun initViews(view: View) {
        // about_app is used as a format pattern, with the app name as its only argument.
        binding.actionBar.title.text = String.format(getString(R.string.about_app), "OKGame Center")
        binding.actionBar.title.paint.isFakeBoldText = true
        binding.actionBar.settingsBtnBack.visibility = View.VISIBLE
        binding.actionBar.settingsBtnBack.setOnClickListener(::onCloseClicked)
        binding.aboutMainText.text = "OKGame Center"
    }

    override fun onViewContextReady(context: Context) {
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        viewModel.loadVersion(context)
        viewModel.event.observe(this) { setVersionText(it) }
    }

    override fun onViewReleased() {}

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = AboutFragmentBinding.inflate(inflater, container, false)

    private fun setVersionText(version: String) {
        // The version is appended straight after the app_version label, so any spacing has to come
        // from the label resource.
        binding.aboutAppVersion.text = getString(R.string.app_version) + version
    }

    private fun onCloseClicked(view: View) {
        activity?.finish()
    }

    companion object {
        @JvmStatic
        fun newInstance(tag: String): AboutFragment {
            return AboutFragment().apply {
                arguments = Bundle().apply {
                    // The tag is stored under the fragment's simple class name as its key.
                    putString(AboutFragment::class.java.simpleName, tag)
                }
            }
        }
    }
}
