package unnamed;

/**
 * Told by a building when its construction (1) or its production (0) ends.
 */
public interface ActionHandler {
    void onAction(Building building, int action);
}
