/*
 * A StockAction that also sets the inherited priority from its constructor.
 */
package unnamed;

public class PriorityStockAction extends StockAction {

    public PriorityStockAction(int actionType, int actionId, int priority) {
        super(actionType, actionId);
        this.priority = priority;
    }


}
