/*
 * These Robolectric tests run the movie helper on a started activity. Setup makes every player
 * source resolve to one movie with a 400x300 first frame and captures each player that is created.
 * Tests start an asset movie, create the video surface by hand and wait until the player is
 * playing. They then inspect the layout added as the last child of the content view, and the
 * recorded finish callbacks.
 */
package com.evrivel.ue4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareenix.lis.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.MoviePlayer.class)
public class NativeMoviePlayerPlatformHelperTest
{
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private NativeMoviePlayerPlatformHelper movies;
    private MediaPlayer player;

    @Before
    public void launch()
    {
        Engine.calls.clear();
        // The device's player and a 4:3 first frame for every movie source
        DataSource.setFileDescriptorTransform((fd, offset) -> "movie");
        // Every source reports a duration of 5000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("movie"), 0, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // Keeps the most recent player the helper creates; play() and the tests use it to check
        // and drive its listeners.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        movies = new NativeMoviePlayerPlatformHelper();
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startAsset(boolean loop) throws Exception
    {
        AssetFileDescriptor movie = game.getAssets().openFd("movies/intro.mp4");
        // Id 5 is the value that NativeCallbackMovieFinished reports; the offset and length locate
        // the movie inside the packaged assets.
        movies.StartVideo(game.getAssets(), "movies/intro.mp4", 5, movie.getStartOffset(), movie.getLength(), loop, true, "Skip", 1.0f);
        play();
    }

    private RelativeLayout layout()
    {
        ViewGroup content = game.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // The helper's layout is taken to be the last child of the content view; null means it has
        // been removed.
        return last instanceof RelativeLayout ? (RelativeLayout) last : null;
    }

    private <T extends View> T child(Class<T> type)
    {
        RelativeLayout layout = layout();
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            if (type.isInstance(layout.getChildAt(i)))
            {
                return type.cast(layout.getChildAt(i));
            }
        }
        return null;
    }

    /** Creates the video surface, as the device does once the view is shown, and waits for playback. */
    private void play() throws Exception
    {
        idle();
        // Cleared so that the wait below sees a player created after the surface exists, not one
        // from an earlier start.
        player = null;
        SurfaceView view = child(SurfaceView.class);
        // Iterates over a copy, since a callback may change the list while it is being walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks()))
        {
            callback.surfaceCreated(view.getHolder());
        }
        // Polls up to 500 times at 10 ms each, about five seconds, idling every round so that
        // queued preparation and start steps run.
        for (int i = 0; i < 500 && (player == null || !player.isPlaying()); i++)
        {
            Thread.sleep(10);
            idle();
        }
        assertTrue(player.isPlaying());
    }

    @Test
    public void startShowsTheMovieLetterboxed() throws Exception
    {
        startAsset(false);
        assertTrue(movies.IsMoviePlaying());
        RelativeLayout layout = layout();
        TextView skip = layout.findViewById(R.id.skip_text);
        assertEquals("Skip", skip.getText().toString());
        assertEquals(View.INVISIBLE, skip.getVisibility());
        assertNotNull(child(ImageView.class));
        RelativeLayout.LayoutParams video = (RelativeLayout.LayoutParams) child(SurfaceView.class).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, video.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        int width = game.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(width, video.width);
        // Letterboxed to the display width: a 4:3 frame on a screen 480 wide gets a height of 480
        // * 3 / 4 = 360.
        assertEquals(width * 3 / 4, video.height);

        movies.StopVideo();
        idle();
        File file = new File(game.getFilesDir(), "intro.mp4");
        new FileOutputStream(file).write(game.getAssets().open("movies/intro.mp4").readAllBytes());
        // The second start comes from a plain file, with no asset manager, offset 0 and the whole
        // file length.
        movies.StartVideo(null, file.getPath(), 6, 0, file.length(), false, false, "Skip", 1.0f);
        play();
        assertTrue(movies.IsMoviePlaying());
    }

    @Test
    public void overlayTextAndSkipButton() throws Exception
    {
        startAsset(false);
        TextView overlay = layout().findViewById(R.id.overlay_text);
        TextView skip = layout().findViewById(R.id.skip_text);
        // Styles are set before the text arrives: the span checks below show bold over characters
        // 0 to 4 of the next overlay.
        movies.AddSpannableOverlayText(false, true, false, 0, 4);
        movies.VideoAddTextOverlay("Max says hi", 0.1f, 0.5f, 1.0f, 1.0f, true);
        idle();
        assertEquals("Max says hi", overlay.getText().toString());
        StyleSpan[] spans = ((Spanned) overlay.getText()).getSpans(0, 11, StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals(4, ((Spanned) overlay.getText()).getSpanEnd(spans[0]));

        movies.VideoRemoveTextOverlay();
        movies.ShowSkipButton();
        idle();
        // Removing the overlay empties its text rather than removing the view.
        assertEquals("", overlay.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        movies.HideSkipButton();
        idle();
        assertEquals(View.INVISIBLE, skip.getVisibility());
    }

    @Test
    public void completionStopAndErrorEachFinishOnce() throws Exception
    {
        startAsset(true);
        // With looping on, completion neither ends the movie nor calls back.
        shadowOf(player).invokeCompletionListener();
        idle();
        assertTrue(movies.IsMoviePlaying());
        assertTrue(Engine.calls.isEmpty());

        movies.StopVideo();
        // The second stop does nothing more: there is one finish callback, and the layout is gone.
        movies.StopVideo();
        idle();
        assertEquals("[NativeCallbackMovieFinished[5]]", Engine.calls.toString());
        assertNull(layout());

        startAsset(false);
        // Without looping, completion ends playback; its finish callback is the second entry
        // checked below.
        shadowOf(player).invokeCompletionListener();
        idle();
        assertFalse(movies.IsMoviePlaying());

        startAsset(false);
        // Strict: fails any call that a device's player refuses in its state, as stop() in its error state
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // An error also finishes exactly once, and makes no player call that the strict mode
        // rejects.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();
        assertEquals("[NativeCallbackMovieFinished[5], NativeCallbackMovieFinished[5], NativeCallbackMovieFinished[5]]", Engine.calls.toString());
        assertNull(layout());
    }

    @Test
    public void pauseHaltsSilentlyAndResumeRestartsWherePaused() throws Exception
    {
        startAsset(false);
        shadowOf(player).setCurrentPosition(1500);
        // Pausing the activity removes the layout without any finish callback.
        controller.pause();
        idle();
        assertNull(layout());
        assertTrue(Engine.calls.isEmpty());

        controller.resume();
        // Resume rebuilds the view, so the surface is created again and playback is waited for
        // anew.
        play();
        // Playback continues from the position set before the pause.
        assertEquals(1500, player.getCurrentPosition());
        assertTrue(Engine.calls.isEmpty());
    }
}
