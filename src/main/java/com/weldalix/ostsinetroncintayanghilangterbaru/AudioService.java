/*
 * Bound and started service that owns one MediaPlayer at a time. Started intents carry the actions
 * and the player type. Play, previous, next and track end all go through prepareCurrentTrack,
 * which releases the old player, sets the data source and calls prepareAsync; onPrepared then
 * starts or pauses according to playWhenReady. Every state change is copied into the playlist and
 * broadcast to this app, and an error stops playback and broadcasts a message.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist a screen hands it with MediaPlayer. The screens bind to it for its state and
 * send it the play, pause, stop, previous and next actions as started intents; it answers with
 * broadcasts. At the end of a track the playlist's repeat and shuffle modes choose the next one.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public enum State {
        Preparing,
        Playing,
        Paused,
        Stopped
    }

    private static final String PACKAGE = "com.weldalix.ostsinetroncintayanghilangterbaru";
    static final String ACTION_PLAY = PACKAGE + ".audio.action.PLAY";
    static final String ACTION_PAUSE = PACKAGE + ".audio.action.PAUSE";
    static final String ACTION_STOP = PACKAGE + ".audio.action.STOP";
    static final String ACTION_PREVIOUS = PACKAGE + ".audio.action.PREVIOUS";
    static final String ACTION_NEXT = PACKAGE + ".audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = PACKAGE + ".extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PACKAGE + ".extra.PLAYER_TYPE";

    /**
     * Where the next prepared track starts, in ms.
     */
    public int resumePosition;
    /**
     * Set true by every action that picks a track and by automatic advance; onPrepared reads it
     * once per track.
     */
    private boolean playWhenReady;
    /**
     * The last player type sent in a started intent; it goes out on every STATE_CHANGED broadcast.
     */
    private int playerType;
    private Playlist playlist;
    private MediaPlayer player;
    private State state = State.Stopped;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, leaves the player type at its last value.
        String action = intent != null ? intent.getAction() : null;
        if (intent != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        }
        if (ACTION_PLAY.equals(action)) {
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, 0));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            // previous and next return -1 when there is no track to move to, and then nothing
            // changes.
            if (playlist != null && playlist.previous() != -1) {
                playWhenReady = true;
                prepareCurrentTrack();
            }
        } else if (ACTION_NEXT.equals(action)) {
            // The playlist is told this is a MANUAL advance; track end in onCompletion asks for
            // AUTOMATIC.
            if (playlist != null && playlist.next(Playlist.AdvanceMode.MANUAL) != -1) {
                playWhenReady = true;
                prepareCurrentTrack();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Whether a track starts as soon as it is prepared; otherwise it waits, paused.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public State getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == State.Playing;
    }

    public boolean isPaused() {
        return state == State.Paused;
    }

    public boolean isStopped() {
        return state == State.Stopped;
    }

    /**
     * A track is loaded and can report its duration and position.
     */
    public boolean isPrepared() {
        return state == State.Playing || state == State.Paused;
    }

    /**
     * The current track comes over the network.
     */
    public boolean isStreaming() {
        AudioItem item = getCurrentItem();
        // Every non-asset track counts, so both URL files and live streams are streaming.
        return item != null && !item.isAsset();
    }

    public int getCurrentPosition() {
        // -1 means no loaded track; the player is never asked while Preparing.
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    public AudioItem getCurrentItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    public String getNowPlayingText() {
        AudioItem item = getCurrentItem();
        return item != null ? item.title : getString(R.string.no_track);
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public void seekTo(int millis) {
        // Seeks only on a loaded track, and announces the requested position, not the one reached.
        if (isPrepared()) {
            player.seekTo(millis);
            Intent intent = newBroadcast("POSITION_CHANGED");
            intent.putExtra(PACKAGE + ".extra.SEEK_POSITION", millis);
            sendBroadcast(intent);
        }
    }

    /**
     * Plays the given track; a negative index means the first. The paused current track resumes
     * where it stopped. While shuffling, a chosen track starts a new play order with it first.
     */
    private void play(int index) {
        // With no playlist or an empty one, play is ignored.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        }
        playWhenReady = true;
        // A paused player keeps its position, so this resumes without preparing again. For
        // example, Play with the paused index 2 resumes, while Play with index 3 prepares track 3.
        if (state == State.Paused && playlist.isCurrentIndex(index)) {
            player.start();
            setState(State.Playing);
        } else if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
            if (playlist.shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            prepareCurrentTrack();
        }
    }

    private void pause() {
        // Only a playing track pauses; while Preparing this does nothing, so the track still
        // starts once prepared.
        if (state == State.Playing) {
            player.pause();
            setState(State.Paused);
        }
    }

    private void stop() {
        // The player is released, so a later play prepares the track again instead of resuming.
        releasePlayer();
        setState(State.Stopped);
    }

    /**
     * Asset tracks are opened from the playlist's folder, any other track by its URI.
     */
    private void prepareCurrentTrack() {
        AudioItem item = getCurrentItem();
        // The old player is released first so two never play at once; with no current item the
        // service goes to Stopped.
        releasePlayer();
        if (item == null) {
            setState(State.Stopped);
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // The playlist's folder and the item's uri are joined with a slash: folder music
                // and uri a.mp3 give music/a.mp3.
                AssetFileDescriptor fd = getAssets().openFd(playlist.folder + "/" + item.uri);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // MediaPlayer lets the caller close the descriptor once setDataSource has
                    // returned.
                    fd.close();
                }
            } else {
                player.setDataSource(item.uri);
            }
            // Preparing, TRACK_CHANGED and the new title go out before prepareAsync, so screens
            // update while the track loads; the outcome arrives later in onPrepared or onError.
            setState(State.Preparing);
            sendBroadcast(newBroadcast("TRACK_CHANGED"));
            Intent text = newBroadcast("NOW_PLAYING_TEXT_CHANGED");
            text.putExtra(PACKAGE + ".extra.NOW_PLAYING_TEXT", item.title);
            sendBroadcast(text);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            fail(item);
        }
    }

    private void fail(AudioItem item) {
        releasePlayer();
        setState(State.Stopped);
        Intent intent = newBroadcast("ERROR");
        intent.putExtra(PACKAGE + ".extra.ERROR_MESSAGE",
                getString(R.string.unable_to_play_track, item.title));
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The resume position is used once and then cleared, so the next track starts at 0.
        if (resumePosition > 0) {
            mediaPlayer.seekTo(resumePosition);
            resumePosition = 0;
        }
        if (playWhenReady) {
            mediaPlayer.start();
            setState(State.Playing);
        } else {
            setState(State.Paused);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // At the end of the playlist next returns -1, so playback stops and the player is
        // released.
        if (playlist != null && playlist.next(Playlist.AdvanceMode.AUTOMATIC) != -1) {
            playWhenReady = true;
            prepareCurrentTrack();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AudioItem item = getCurrentItem();
        // With no current item the empty item is passed, so the message carries an empty title.
        fail(item != null ? item : AudioItem.empty());
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and advance.
        return true;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(State newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        Intent intent = newBroadcast("STATE_CHANGED");
        intent.putExtra(PACKAGE + ".extra.STATE", newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String name) {
        // setPackage keeps the broadcast inside this app; the name STATE_CHANGED, for example,
        // gives the action PACKAGE + .broadcast.STATE_CHANGED.
        Intent intent = new Intent(PACKAGE + ".broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        return intent;
    }
}
