package app.ads;

/**
 * One category of the current list's items, as read by CategoryMenuLoader: its id and title.
 */
public final class Category {
    public int id;
    public String title;
}
