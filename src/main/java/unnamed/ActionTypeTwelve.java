package unnamed;

/**
 * The action ActionFactory binds to a page node of action kind 12: it keeps the node and its
 * offset (ActionBase).
 */
public class ActionTypeTwelve extends ActionBase {
}
