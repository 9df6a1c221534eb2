/* Stand-in for ijkplayer's ITrackInfo: the native player build that the app calls is not served. */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}
