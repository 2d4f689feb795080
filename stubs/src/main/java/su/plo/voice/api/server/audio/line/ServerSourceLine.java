// Stand-in for Plasmo Voice's su.plo.voice.api.server.audio.line.ServerSourceLine: makes broadcast sources on the line.
package su.plo.voice.api.server.audio.line;

import su.plo.voice.api.server.audio.source.ServerBroadcastSource;

public interface ServerSourceLine {
    ServerBroadcastSource createBroadcastSource(boolean stereo);
}
