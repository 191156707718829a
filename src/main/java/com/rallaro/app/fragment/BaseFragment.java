/*
 * Abstract fragment base that obliges every subclass to implement a boolean back-press hook.
 */
package com.rallaro.app.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    
    public abstract boolean onBackPressed();
    
}
