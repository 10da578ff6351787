/*
 * Callback interface for item clicks and long clicks, each passing the view and its position.
 */
package com.talvefen.p_10bf_0.callback;

import android.view.View;

public interface SceneListCallback {
	
	public void OnItemClickListener(View view, int postion);
	public void OnLongClickListener(View view, int postion);

}
