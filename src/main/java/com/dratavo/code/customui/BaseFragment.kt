package com.dratavo.code.customui

import androidx.fragment.app.Fragment
import com.dratavo.code.dialog.MessageDialog

/**
 * Base of the fragments that show a message dialog the way BaseActivity does.
 */
abstract class BaseFragment : Fragment() {

    protected fun showMessageDialog(message: String) {
        // Skipped when the fragment is detached (activity null) or the activity is finishing.
        if (activity?.isFinishing == false) {
            MessageDialog(requireContext(), message).show()
        }
    }
}
