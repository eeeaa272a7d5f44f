// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkTimedText (a subtitle cue; the stand-in
// player has no subtitles and never sends one).
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
}
