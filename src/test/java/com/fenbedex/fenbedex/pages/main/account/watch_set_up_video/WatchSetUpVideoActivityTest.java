/*
 * Opens the set-up video screen from the account tab and checks that its card's button starts a
 * view intent on a YouTube playlist URL.
 */
package com.fenbedex.fenbedex.pages.main.account.watch_set_up_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.pages.main.MainFlow;

import org.junit.Test;

public class WatchSetUpVideoActivityTest extends MainFlow {

    @Test
    public void cardOpensItsVideoPlaylist() throws Exception {
        WatchSetUpVideoActivity videos = fromAccount(main(ALICE), R.id.btnVideo);
        // Idling first lets the screen build its card before the button is clicked.
        idle();
        click(videos, R.id.button);
        Intent video = next(videos);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("https://www.youtube.com/playlist?list="));
    }
}
