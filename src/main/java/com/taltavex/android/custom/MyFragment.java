/*
 * Empty abstract base extending the framework Fragment, adding nothing.
 */
package com.taltavex.android.custom;

import android.app.Fragment;

public abstract class MyFragment extends Fragment {
}
