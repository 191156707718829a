package com.rallaro.app;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallaro.app.activity.HomeActivity;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.generic.helper.Tagger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Downloaded songs (the server replacement's real m4a files, tagged by the app) and lookups on screen. */
public final class Downloads {

    private Downloads() {
    }

    /** "Song 1".."Song n" from s01..s0n.m4a in the download folder; a higher number is newer. */
    public static List<SongModel> add(Context context, int n) throws Exception {
        // Ids are "s0" followed by the number, so they match the s01..s09 files for n up to 9.
        List<SongModel> songs = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            SongModel song = new SongModel("s0" + i, "Song " + i, "Channel", null, null, "0:03");
            Files.copy(new File("stubs/server/media/s0" + i + ".m4a").toPath(), song.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Tagging writes the song's id, title and channel into the copied file, as a real
            // download would.
            Tagger.GetInstance().Write(context, song);
            // Each song is a minute newer than the one before: song 1 gets 1_500_000_060_000 ms
            // and song 3 gets 1_500_000_180_000 ms.
            song.getFile().setLastModified(1_500_000_000_000L + i * 60_000L);
            songs.add(song);
        }
        return songs;
    }

    /** The home screen's list at a tab, once the service is bound and the tab's fragment has its view. */
    public static RecyclerView tab(int page, Class<?> fragment) {
        // Starts a new home screen on every call.
        HomeActivity home = Screens.home();
        ((ViewPager) home.findViewById(R.id._pager)).setCurrentItem(page);
        // Switching pages creates fragments on the looper, so this waits until the tab's fragment
        // exists and has a view.
        Host.idleUntil(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> fragment.isInstance(f) && f.getView() != null));
        return (RecyclerView) home.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance)
                .findFirst().get().getView().findViewById(R.id._recycler);
    }

    public static View row(RecyclerView recycler, int position) {
        // A row is only laid out once the adapter has data, which may still be on its way from the
        // server.
        Host.idleUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(RecyclerView recycler, int position, int id) {
        return ((TextView) row(recycler, position).findViewById(id)).getText().toString();
    }
}
