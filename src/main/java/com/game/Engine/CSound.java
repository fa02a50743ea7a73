/*
 * Plays one sound at a time from the app's assets through a fresh MediaPlayer, under a folder
 * named after the original screen size. A loop count of -1 loops forever, and a positive count
 * replays the sound that many extra times from the completion listener. The last file or numeric
 * id and loop count are kept so rePlay can start the sound again. Muting stops playback and makes
 * play skip it.
 */
package com.game.Engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class CSound {

    private MediaPlayer mediaPlayer;
    /**
     * Decremented by each replay in the completion listener, so it ends at 0 after a counted run.
     */
    private int loop_count = 1;
    private boolean bMute = false;
    private String cur_filename;
    private int save_index = -1;
    private int save_loop;

    public CSound() {
        loop_count = 1;
        cur_filename = "";
        save_index = -1;
    }

    public int getLoop() {
        return loop_count;
    }

    public int getSoundId() {
        return save_index;
    }

    /**
     * Numeric ids map to "/music/<id>.mid", for example 7 to "/music/7.mid".
     */
    public void play(int iid, int loop_count) {

        save_index = iid;
        save_loop = loop_count;
        play("/music/" + iid + ".mid", loop_count);
    }

    public void play(String filename, int loop_count) {
        try {
            this.loop_count = loop_count;
            // Kept for rePlay, which plays the sound again as many times as it was asked for.
            save_loop = loop_count;
            if (!bMute) {
                stopSound();
                mediaPlayer = new MediaPlayer();
                // Strips a leading slash, then prefixes the width and height digits run together
                // plus a slash. With width 480 and height 800, "/music/7.mid" becomes
                // "480800/music/7.mid", and that path is opened from the assets.
                if (filename.charAt(0) == '/') {
                    filename = filename.substring(1, filename.length());
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(filename);

                if (buffer.charAt(0) == '/') {
                    buffer.delete(0, 1);
                }
                buffer.insert(0, "/");
                buffer.insert(0, String.valueOf(Manager.SCREEN_ORGHEIGHT));
                buffer.insert(0, String.valueOf(Manager.SCREEN_ORGWIDTH));
                Debug.write_log(Debug._ENGINE_LEVEL_0, "sound path=" + buffer.toString());
                AssetFileDescriptor afd = Manager.manager.getContext().getAssets()
                        .openFd(buffer.toString());
                this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                afd.close();

                mediaPlayer.setLooping(this.loop_count == -1 ? true : false);

                // With loop_count 2 the sound plays three times: each completion while the count
                // is positive decrements it and restarts from the start. At 0 the player is
                // stopped but kept until stopSound releases it.
                this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        if (CSound.this.loop_count > 0) {
                            CSound.this.loop_count--;
                            // Rewind the prepared player to play the sound again
                            mediaPlayer.seekTo(0);
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.stop();
                        }
                    }
                });
                // Keeps the name without the size prefix, so rePlay passing it back to play yields
                // the same asset path.
                cur_filename = filename;
                mediaPlayer.prepare();
                mediaPlayer.start();
            }

        } catch (Exception e) {


        }
    }


    /**
     * After this, rePlay does nothing, since both the id and the name are cleared.
     */
    public void stopSoundAndReset() {
        stopSound();
        loop_count = 0;
        save_index = -1;
        cur_filename = "";
    }

    public void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * While muted, play records the loop count but creates no player.
     */
    public void setMute(boolean bMute) {
        this.bMute = bMute;
        if (this.bMute)
            stopSound();
    }

    public boolean getMute() {
        return bMute;
    }

    public boolean isPlay() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        return false;
    }

    public int GetVolume() {
        return 100;
    }

    /**
     * Only 0 has an effect, stopping playback; other volumes are ignored, and GetVolume always
     * reports 100.
     */
    public void SetVolume(int volume) {
        if (volume == 0) {
            stopSound();
        }
    }

    public void rePlay() {

        if (save_index != -1 || cur_filename != "") {


            if (cur_filename == "" && save_index != -1) {
                play(save_index, save_loop);
            } else {
                play(cur_filename, save_loop);
            }
        }
    }
}
