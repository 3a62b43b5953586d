/*
 * Shows the rows of whichever Playlist it holds, treating a null playlist as empty. getItemCount
 * and getItem read that playlist, and onBindViewHolder fills each row from getItem, falling back
 * to the track's uri when it has no title. Each ViewHolder looks up its two text views once and
 * sends taps and long presses to the listeners with its current adapter position. setPlaylist
 * swaps the playlist and redraws every row.
 */
package com.ixlerel.dev532338.app719647;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A playlist's tracks as list rows, in the row layout a screen names (with R.id.row_title and
 * R.id.row_description). The row of the playlist's current track is activated. A tap goes to the
 * ItemClickListener, a long press builds the row's context menu through the ContextMenuListener;
 * both get the row's position.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void populateContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayoutId;
    /**
     * May be null; then the list is empty, getItem returns null and no row is activated.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener itemClickListener,
                           ContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The new playlist can differ in length and in its current track, so every row is rebound
        // rather than only the changed ones.
        notifyDataSetChanged();
    }

    /** The track at position, or null when there is none. */
    public AudioItem getItem(int position) {
        // A position the playlist does not hold, such as 5 in a three-track playlist, gives null
        // instead of reaching playlist.getItem.
        return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(rowLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AudioItem item = getItem(position);
        // A track whose title is null or empty shows its uri instead; a missing item shows an
        // empty title.
        String title = item == null ? "" : item.title != null && item.title.length() > 0 ? item.title : item.uri;
        String description = item != null ? item.description : null;
        if (holder.title != null) {
            holder.title.setText(title);
        }
        if (holder.description != null) {
            holder.description.setText(description);
            // A null or empty description hides the view, so the row has no blank line under the
            // title.
            holder.description.setVisibility(description != null && description.length() > 0 ? View.VISIBLE : View.GONE);
        }
        // Set to true or false on every bind, because a recycled row still carries the activation
        // of the track it showed before.
        holder.itemView.setActivated(playlist != null && playlist.isCurrentIndex(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        final TextView title;
        final TextView description;

        ViewHolder(View row) {
            super(row);
            // Either view may be absent from the row layout, so onBindViewHolder checks both for
            // null before using them.
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The position is read at tap time, not at bind time, so it follows rows that have
                // moved since they were bound. While the data is changing it can be
                // RecyclerView.NO_POSITION (-1), and the listener gets that value unchanged.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            if (contextMenuListener != null) {
                // The position is read the same way as for a tap, and can likewise be NO_POSITION.
                contextMenuListener.populateContextMenu(menu, getAdapterPosition());
            }
        }
    }
}
