/*
 * Turns a Playlist into list rows, one per track, and reuses row views that the list hands back.
 * getView reads each track and also reads the playlist's playback state, so the play or pause
 * image on a row updates only when that row is built again. setPlaylist swaps the source and asks
 * the list to rebuild every row.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the tracks of a playlist, one row each, in list order. The current track's row shows
 * whether it is playing or paused. A null playlist shows no rows.
 */
final class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
	}

	final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// This asks the attached list to rebuild its rows, so the new playlist's tracks and state
		// appear at once.
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return playlist != null ? playlist.getTrack(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		// The position serves as the id, so an id names a row slot rather than a particular track.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever it showed last, which is why the state image is set on
		// both branches below.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.audio_list_item, parent, false);
		AudioItem item = (AudioItem) getItem(position);

		TextView title = (TextView) row.findViewById(R.id.track_row_title);
		TextView subtitle = (TextView) row.findViewById(R.id.track_row_subtitle);
		ImageView state = (ImageView) row.findViewById(R.id.track_row_state);

		if (item != null) {
			// An untitled track shows its URI instead. A track without a subtitle collapses that
			// line with GONE, so the title stands alone in the row.
			title.setText(item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
			subtitle.setText(item.getSubtitle());
			subtitle.setVisibility(item.getSubtitle().length() > 0 ? View.VISIBLE : View.GONE);
		}

		// The current track shows the play image while it plays and the pause image while paused.
		PlaybackState playbackState = playlist.getState();
		if (playlist.isCurrentTrack(position) && playbackState != PlaybackState.Stopped) {
			state.setImageResource(playbackState == PlaybackState.Paused ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
			state.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the image's space in the row.
			state.setVisibility(View.INVISIBLE);
		}
		return row;
	}
}
