/*
 * Holds two fixed tables of {key code, id} pairs; lookupPrimaryAction searches only the first one,
 * and MarketDataAction uses its result to pick a row of its own table.
 */
package unnamed;

public class KeyCodeMapping {

    public static int[][] primaryKeyMap = {{65026, 7130}, {65025, 7030}, {65028, 7131}, {65052, 7132}, {65053, 7133},
            {65027, 7031}, {65054, 7032}, {65030, 100}, {65029, 101}, {65055, 102}, {6616, 100}, {6617, 101},
            {65021, 7134}, {65056, 7135}, {65057, 7136}, {65058, 7137}, {65059, 7138}, {65060, 7139}};

    public static int[][] secondaryKeyMap = {{65019, 1284}, {65020, 1291}, {65024, 1288}, {65022, 1287}, {65023, 1286},
            {65037, 1258}, {65038, 1258}, {65039, 1258}, {65040, 1258}, {65041, 1258}};

    // Returns the id mapped to the key code in primaryKeyMap, or 0 if there is none
    public static int lookupPrimaryAction(int keyCode) {
        int length = primaryKeyMap.length;
        int action = 0;
        for (int i = 0; i < length; i++) {
            // The scan stops at the first matching key code. Two key codes may share an id; for
            // example, 65030 and 6616 both give 100.
            if (primaryKeyMap[i][0] == keyCode) {
                action = primaryKeyMap[i][1];
                break;
            }
        }
        return action;
    }
}
