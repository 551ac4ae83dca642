// Stand-in for the outside library tv.danmaku.ijk.media.player (not served by any registry): only what this app calls.
package tv.danmaku.ijk.media.player;

/**
 * The app only declares a field of this type and never uses it, so the class is empty.
 */
public class IjkMediaPlayer {
}
