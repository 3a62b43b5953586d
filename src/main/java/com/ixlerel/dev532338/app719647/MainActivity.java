/*
 * Shows a one-column list of the titles in R.array.main_titles. A tap opens the screen in SCREENS
 * at the same position. A position past the end of SCREENS runs the
 * Googleplay_1589583894_2a64c361db action instead. The adapter reads titles and SCREENS only by
 * position, so the two must stay in step: the title at index i opens SCREENS[i].
 */
package com.ixlerel.dev532338.app719647;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's home: the screens by their titles, and the Google Play action. A tap opens the
 * screen or runs the action.
 */
public class MainActivity extends AppCompatActivity {

    /** The screens, in the order of their titles in R.array.main_titles; the last entry is the action. */
    static final Class<?>[] SCREENS = {Audioplayer_1589065912_41633676d2.class,
            Audioplayer_1589116798_bd2ad3c738.class,
            Audioplayer_1589238230_6c6cba5584.class,
            Audioplayer_1589155868_3d748b8efe.class,
            Audioplayer_1589384392_cf68f8e1ea.class,
            Audioplayer_1589472919_50dadcf5cf.class,
            Audioplayer_1591487898_b463f6f555.class,
            Audioplayer_1591533901_ee9684c989.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        final String[] titles = getResources().getStringArray(R.array.main_titles);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        // One column makes the grid behave as a plain vertical list.
        list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
                // The row is used as it is, so the anonymous holder adds nothing to the base
                // ViewHolder.
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(titles[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not bind time, so a recycled holder
                        // opens the row it shows now.
                        open(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Row count follows the titles array, not SCREENS, so any title beyond SCREENS
                // becomes a row that runs the action.
                return titles.length;
            }
        });
    }

    void open(int position) {
        // With eight SCREENS, positions 0 to 7 start a screen and position 8 runs the action.
        if (position < SCREENS.length) {
            startActivity(new Intent(this, SCREENS[position]));
        } else {
            new Googleplay_1589583894_2a64c361db().runIntent(this);
        }
    }
}
