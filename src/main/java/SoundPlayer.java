/*
 * Keeps a table of sound resources and plays one at a time through the Mobile Media API. allocate
 * sizes three parallel arrays, and add appends an entry at index count with a file extension
 * chosen by its type. play(index) closes any current Player, builds a new one from that entry and
 * starts it; stop releases it. Only one Player is held at a time, in player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {

    public static String[] sources;
    public static int[] types;
    public static int[] loopCounts;
    public static boolean soundEnabled = true;
    public static Player player;
    public static int currentIndex = 0;
    public static int count = 0;

    /**
     * Must run before add; the arrays hold at most the given number of entries, and one more add
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void allocate(int count) {
        sources = new String[count];
        types = new int[count];
        loopCounts = new int[count];
    }

    /**
     * The name gets the type's extension, so add("music", TYPE_MIDI, -1) stores music.mid; an
     * unknown type keeps the name unchanged.
     */
    public static void add(String str, int soundType, int loopCount) {
        if (soundType == SoundPlayer.TYPE_MIDI) {
            str += ".mid";
        } else if (soundType == SoundPlayer.TYPE_MIDI_0) {
            str += ".0mid";
        } else if (soundType == SoundPlayer.TYPE_SPMIDI) {
            str += ".spmid";
        } else if (soundType == SoundPlayer.TYPE_WAV) {
            str += ".wav";
        } else if (soundType == SoundPlayer.TYPE_MP3) {
            str += ".mp3";
        } else if (soundType == SoundPlayer.TYPE_AMR) {
            str += ".amr";
        } else if (soundType == SoundPlayer.TYPE_OTT) {
            str += ".ott";
        } else if (soundType == SoundPlayer.TYPE_MMF1) {
            str += ".mmf1";
        } else if (soundType == SoundPlayer.TYPE_MMF2) {
            str += ".mmf2";
        } else if (soundType == SoundPlayer.TYPE_MMF3) {
            str += ".mmf3";
        } else if (soundType == SoundPlayer.TYPE_SPF) {
            str += ".spf";
        }
        sources[SoundPlayer.count] = str;
        types[SoundPlayer.count] = soundType;
        loopCounts[SoundPlayer.count] = loopCount;
        SoundPlayer.count++;
    }

    public static final int TYPE_MIDI = 0;
    public static final int TYPE_MIDI_0 = 1;
    public static final int TYPE_SPMIDI = 2;
    public static final int TYPE_WAV = 3;
    public static final int TYPE_AMR = 4;
    public static final int TYPE_OTT = 5;
    public static final int TYPE_MMF1 = 6;
    public static final int TYPE_MMF2 = 7;
    public static final int TYPE_MMF3 = 8;
    public static final int TYPE_SPF = 9;
    public static final int TYPE_MP3 = 10;

    /**
     * Only MIDI, MIDI_0, SP-MIDI, WAV, MP3 and AMR entries get a Player. OTT, MMF and SPF types, a
     * missing resource, or a failure during realize or prefetch all return null. Once the resource
     * has opened, its stream is closed in every case.
     */
    private static Player createPlayer(String str, int soundType, int loopCount) {
        Player player1 = null;
        final InputStream inputStream;
        if ((inputStream = Resources.openResource(str)) != null) {
            try {
                if (soundType == SoundPlayer.TYPE_MIDI) {
                    player1 = Manager.createPlayer(inputStream, "audio/midi");
                } else if (soundType == SoundPlayer.TYPE_MIDI_0) {
                    player1 = Manager.createPlayer(inputStream, "audio/midi");
                } else if (soundType == SoundPlayer.TYPE_SPMIDI) {
                    player1 = Manager.createPlayer(inputStream, "audio/sp-midi");
                } else if (soundType == SoundPlayer.TYPE_WAV) {
                    player1 = Manager.createPlayer(inputStream, "audio/x-wav");
                } else if (soundType == SoundPlayer.TYPE_MP3) {
                    player1 = Manager.createPlayer(inputStream, "audio/mp3");
                } else if (soundType == SoundPlayer.TYPE_AMR) {
                    player1 = Manager.createPlayer(inputStream, "audio/amr");
                }
                if (player1 != null) {
                    // The loop count is set between realize and prefetch, while the player has not
                    // started, which the API requires.
                    player1.realize();
                    player1.setLoopCount(loopCount);
                    player1.prefetch();
                }
            } catch (Exception _ex) {
                if (player1 != null) {
                    player1.close();
                }
                player1 = null;
            }
            try {
                inputStream.close();
            } catch (Exception _ex) {
            }
        }
        return player1;
    }

    public static void play(int index) {
        // When sound is disabled nothing happens, and the index is not even recorded.
        if (soundEnabled) {
            try {
                currentIndex = index;
                // The previous player is stopped, deallocated and closed first, so only one stays
                // allocated.
                if (player != null) {
                    if (player.getState() != Player.CLOSED) {
                        player.stop();
                        player.deallocate();
                        player.close();
                    }
                    player = null;
                }
                // If createPlayer returns null, the start call below throws, the outer catch
                // absorbs it, and player stays null.
                player = createPlayer(sources[currentIndex], types[currentIndex], loopCounts[currentIndex]);
                try {
                    player.start();
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                } catch (MediaException _ex) {
                }
            } catch (Exception _ex) {
            }
            // The caller is held 100 ms after every play, on top of the 100 ms after a successful
            // start.
            try {
                Thread.sleep(100L);
                return;
            } catch (Exception _ex) {
                return;
            }
        }

    }

    /**
     * If any release step throws, the trace is printed and player keeps its old value.
     */
    public static void stop() {
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
}
