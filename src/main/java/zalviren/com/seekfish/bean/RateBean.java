/*
 * Plain data holder for one call-rate level: each getter returns its field exactly as set, and no
 * setter checks ranges or how the fields relate.
 */
package zalviren.com.seekfish.bean;

/**
 * A call-rate level (api/user/voiceInfo, api/public/userGroup). voice_customize "1" lets the level pick its own rate between min_voice_fee and max_voice_fee.
 */
public class RateBean {

    private String group_name;
    private int voice_fee;
    /**
     * Held as text, so the "1" in the class note has to be matched as a String, not as a number.
     */
    private String voice_customize;
    /**
     * Nothing here keeps min_voice_fee <= voice_fee <= max_voice_fee; the bounds hold only if
     * whoever sets them keeps them so.
     */
    private int min_voice_fee;
    private int max_voice_fee;

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getVoice_fee() {
        return voice_fee;
    }

    public void setVoice_fee(int voice_fee) {
        this.voice_fee = voice_fee;
    }

    public String getVoice_customize() {
        return voice_customize;
    }

    public void setVoice_customize(String voice_customize) {
        this.voice_customize = voice_customize;
    }

    public int getMin_voice_fee() {
        return min_voice_fee;
    }

    public void setMin_voice_fee(int min_voice_fee) {
        this.min_voice_fee = min_voice_fee;
    }

    public int getMax_voice_fee() {
        return max_voice_fee;
    }

    public void setMax_voice_fee(int max_voice_fee) {
        this.max_voice_fee = max_voice_fee;
    }
}
