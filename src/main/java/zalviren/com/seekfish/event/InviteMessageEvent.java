/*
 * Pairs an integer code and an extras string, both given at construction, with an optional
 * MediaPlayer that stays null until setPlayer is called.
 */
package zalviren.com.seekfish.event;

import android.media.MediaPlayer;

public class InviteMessageEvent {

    private int code;
    private String extras;
    /**
     * Only holds the reference; this class never starts, stops or releases the player.
     */
    private MediaPlayer player;

    public InviteMessageEvent(int code,String extras){
        this.code=code;
        this.extras=extras;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
