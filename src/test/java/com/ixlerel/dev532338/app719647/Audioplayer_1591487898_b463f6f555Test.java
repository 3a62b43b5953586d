/*
 * Runs the shared screen checks on screen 1591487898 with three clip titles, and replaces the
 * track-info check. Before reading the first row's info, it registers artist, album and year tags
 * for the data source "asset" with Robolectric's metadata retriever shadow. That info must list
 * those tags together with the tagged title. A stream's info must read "Local radio", a blank
 * line, then "Live song".
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

public class Audioplayer_1591487898_b463f6f555Test extends AudioplayerScreenTest<Audioplayer_1591487898_b463f6f555> {

    public Audioplayer_1591487898_b463f6f555Test() {
        super(Audioplayer_1591487898_b463f6f555.class, "Clip one", "Clip two", "Clip three");
    }

    /** Unlike the first screen, this one shows an asset's own title, artist, album and year tags. */
    @Override
    @Test
    public void trackInfoShowsWhatTheLookupFound() throws Exception {
        // The tags are added before trackInfo runs, because the shadow returns only the metadata
        // registered for that data source.
        DataSource asset = DataSource.toDataSource("asset");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "A voice");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Clips");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        assertTrue(trackInfo(0).containsAll(Arrays.asList("Tagged song", "A voice", "Clips", "2020")));
        assertTrue(trackInfo(addStream("5,1,9,100,4,128,Live song")).contains("Local radio\n\nLive song"));
    }
}
