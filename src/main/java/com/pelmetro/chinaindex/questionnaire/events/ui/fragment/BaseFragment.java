package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类（support 库的 Fragment，放在 BaseActivity 的页面里）
 */
public abstract class BaseFragment extends Fragment {
}
