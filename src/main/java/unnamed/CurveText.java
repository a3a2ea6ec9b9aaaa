package unnamed;

/**
 * One entry of curvetextcolor.txt ("key=text1&text2,colorName"): the texts a curve draws at a
 * point whose value is the key, and the name of their colour in the curve colour table.
 */
public class CurveText {

    private String[] texts;
    private String colorName;

    public void setKeys(String[] texts) {
        this.texts = texts;
    }

    public String[] getTexts() {
        return texts;
    }

    public void setValue(String colorName) {
        this.colorName = colorName;
    }

    public String getColorName() {
        return colorName;
    }
}
