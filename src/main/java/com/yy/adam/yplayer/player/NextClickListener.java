/*
 * Stateless click handler, shared through one instance, that calls playNext(true).
 */
package com.yy.adam.yplayer.player;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
	public final void onClick(View v) {
		MusicPlayerManager.playNext(true);
	}

	static final NextClickListener instance = new NextClickListener();
}
