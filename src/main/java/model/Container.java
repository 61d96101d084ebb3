package model;

/**
 * A region of the screen that plays one playlist.
 */
public class Container {

    private final int id;

    public Container(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Container(" + id + ")";
    }
}
