package ng.jiji.audio.player;

/**
 * Where the playback of an audio message stands.
 */
public enum AudioPlayingState {
    STOPPED,
    LOADING,
    PLAYING,
    PAUSED
}
