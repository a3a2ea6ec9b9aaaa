/*
 * Callback interface with two methods, each handed a string array of updated values.
 */
package unnamed;

public interface PriceChangeListener {

    void notifyZuiXinJiaChanged(String[] data);

    void notifyZhangDieChanged(String[] data);
}
