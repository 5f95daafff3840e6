/*
 * Base for the app's fragments: it loads the default SharedPreferences once the activity exists
 * and reads font settings from them, falling back to fixed defaults while preferences is still
 * null; subclasses must supply listViewReset.
 */
package com.dranonex.yeosubus.fragment;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
	/**
	 * Stays null until onActivityCreated, so the getters below return their defaults if called
	 * earlier.
	 */
	protected SharedPreferences preferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	/**
	 * Prefernece 에서 폰트타입 불러오기
	 */
	protected Typeface getTypeFont() {
		Typeface font = Typeface.DEFAULT;

		if(preferences != null) {
			// Any stored font value other than "default" selects the bundled asset font.
			if(!getConfigFont().equals("default")) {
				font = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/daum.ttf");
			}
		}

		return font;
	}

	/**
	 * Preference 에서 폰트크기 불러오기
	 */
	protected String getConfigFontSize() {
		if(preferences != null) {
			return preferences.getString("font_size", "big");
		}else{
			return "big";
		}
	}

	/**
	 * Preference 에서 폰트 불러오기
	 */
	protected String getConfigFont() {
		if(preferences != null) {
			return preferences.getString("font", "default");
		}else{
			return "default";
		}
	}

	protected abstract void listViewReset();
}
