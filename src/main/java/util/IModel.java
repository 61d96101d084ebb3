package util;

/**
 * A model that tells its registered views of its changes.
 */
public interface IModel {

    void addView(IView view);

    void removeView(IView view);

    void removeAllViews();

    void notifyViews();
}
