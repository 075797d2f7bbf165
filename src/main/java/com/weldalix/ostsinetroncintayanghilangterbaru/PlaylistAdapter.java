/*
 * Binds a Playlist to RecyclerView rows: getItemCount and getItem read the playlist, which
 * setPlaylist swaps and follows with a full refresh. Each TrackViewHolder wires its row's click
 * and context-menu events and forwards them, with getAdapterPosition, to the two listeners given
 * at construction. The bold title and the activated state both mark the row at the playlist's
 * current index.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row per track in the row layout the screen passes: the title, and the description where
 * there is one. The current track's title is bold. A tap plays the row; a long press opens its
 * context menu, whose choices reach the screen's onContextItemSelected.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackViewHolder> {
    public interface OnTrackClickListener {
        void onTrackClick(int position);
    }

    public interface OnTrackContextMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final OnTrackClickListener clickListener;
    private final OnTrackContextMenuListener contextMenuListener;
    private final int rowLayoutId;
    /**
     * May be null, in which case the list shows no rows and getItem returns null.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, OnTrackClickListener clickListener,
                           OnTrackContextMenuListener contextMenuListener, Playlist playlist,
                           int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // A full refresh, since every row may now show a different track.
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: parent only supplies layout params, and the RecyclerView adds the
        // row itself.
        return new TrackViewHolder(inflater.inflate(rowLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        // Only called for positions below getItemCount, which is 0 without a playlist.
        AudioItem item = playlist.getItem(position);
        holder.titleView.setText(item.title);
        holder.titleView.setTypeface(null,
                playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        // Activated lets the row's background mark the current track as well.
        holder.itemView.setActivated(playlist.isCurrentIndex(position));
        boolean described = item.description != null && item.description.length() > 0;
        holder.descriptionView.setText(described ? item.description : "");
        // GONE rather than INVISIBLE, so a row without a description takes no space for it.
        holder.descriptionView.setVisibility(described ? View.VISIBLE : View.GONE);
    }

    class TrackViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView titleView;
        final TextView descriptionView;

        TrackViewHolder(View row) {
            super(row);
            // The row layout must contain views with the ids row_title and row_description.
            titleView = (TextView) row.findViewById(R.id.row_title);
            descriptionView = (TextView) row.findViewById(R.id.row_description);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time and can be RecyclerView.NO_POSITION (-1) for a row
            // whose position is not yet known, e.g. during a refresh.
            clickListener.onTrackClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // The listener fills the menu on each long press, for the row's position at that
            // moment.
            contextMenuListener.onCreateTrackContextMenu(menu, getAdapterPosition());
        }
    }
}
