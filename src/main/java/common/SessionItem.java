package common;

import android.graphics.drawable.Drawable;

/**
 * A session of the index with the page it starts at. The no-argument item is the empty row.
 */
public class SessionItem {
    private int id;
    private String title;
    private String chapter;
    private Integer page;
    private Drawable image;

    public SessionItem() {
    }

    public SessionItem(int id, String title, String chapter, int page, Drawable image) {
        this.id = id;
        this.title = title;
        this.chapter = chapter;
        this.page = page;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getChapter() {
        return chapter;
    }

    public Integer getPage() {
        return page;
    }

    public Drawable getImage() {
        return image;
    }
}
