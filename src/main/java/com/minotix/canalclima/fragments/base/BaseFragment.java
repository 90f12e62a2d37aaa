/*
 * Empty subclass of the platform Fragment that adds no fields or behaviour of its own.
 */
package com.minotix.canalclima.fragments.base;

import android.app.Fragment;

public class BaseFragment extends Fragment {

}
