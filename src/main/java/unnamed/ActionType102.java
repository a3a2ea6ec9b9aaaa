package unnamed;

/**
 * The action ActionFactory binds to a page node of action kind 9 with type description 102: it keeps the node and its
 * offset (ActionBase).
 */
public class ActionType102 extends ActionBase {
}
