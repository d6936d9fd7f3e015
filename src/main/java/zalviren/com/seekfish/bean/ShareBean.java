/*
 * Plain holder for the four parts of a share: every field is a String that stays null until set,
 * and nothing checks that url or pic is a well-formed link.
 */
package zalviren.com.seekfish.bean;

/**
 * What a share carries: title, text, link and picture URL.
 */
public class ShareBean {

    private String title;
    private String text;
    private String url;
    private String pic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
