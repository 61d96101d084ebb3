package util;

/**
 * A view of an IModel, told of each change.
 */
public interface IView {

    /**
     * Called by the model with what changed; the meaning of both values is the model's.
     */
    void updateView(Object what, Object value);
}
