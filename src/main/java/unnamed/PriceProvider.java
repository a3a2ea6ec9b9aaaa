/*
 * Supplies price strings, one per hqid and one initial price, never null by annotation.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface PriceProvider {
    @NotNull
    String getHQPrice(int hqid);
    @NotNull
    String getInitPrice();
}
