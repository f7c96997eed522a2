/*
 * Abstract fragment whose subclasses must initialize views from their root view.
 */
package com.vellerex.calculatorvault.ui.main;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment
{
	protected abstract void initViews(View rootView);
	
	


}
