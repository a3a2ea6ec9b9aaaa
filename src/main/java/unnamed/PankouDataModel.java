package unnamed;

/**
 * One cell pair of the order book: the texts shown (price, volume) and their colours.
 */
public class PankouDataModel {

    private final String[] texts;
    private final int[] colors;

    public PankouDataModel(String[] texts, int[] colors) {
        this.texts = texts;
        this.colors = colors;
    }

    public String[] getTexts() {
        return texts;
    }

    public int[] getColors() {
        return colors;
    }
}
