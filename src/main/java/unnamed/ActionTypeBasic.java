package unnamed;

/**
 * The action ActionFactory binds to a page node of action kinds 2 to 5 and 11: it keeps the node and its
 * offset (ActionBase).
 */
public class ActionTypeBasic extends ActionBase {
}
