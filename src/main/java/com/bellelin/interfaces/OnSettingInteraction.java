/*
 * Callback asking the host to open a fragment, with a flag choosing whether to add it.
 */
package com.bellelin.interfaces;

import com.bellelin.fragments.BaseFragment;

public interface OnSettingInteraction {
    void openFragment(BaseFragment fragment, boolean addFragment);
}
