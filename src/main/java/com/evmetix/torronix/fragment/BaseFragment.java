/*
 * Fragment base type with an initView hook that does nothing by default.
 */
package com.evmetix.torronix.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public void initView() {}
}
