/*
 * Supplies a position's available volume, with or without closing, and its minimum price step.
 */
package unnamed;

/**
 * 持仓信息
 */

public interface PositionInfo {

    int getPositionAvailableVolume(boolean forClosing);

    double getMinPriceChangeUnit();


}
