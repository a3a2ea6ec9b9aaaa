package unnamed;

/**
 * The action ActionFactory binds to a page node of action kind 6: it keeps the node and its
 * offset (ActionBase).
 */
public class ActionTypeSix extends ActionBase {
}
