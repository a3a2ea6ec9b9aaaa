package unnamed;

/**
 * Button descriptions for DialogFactory.createListButtonDialog: up to three buttons, each with
 * its text and text colour.
 */
public class DialogButtons {

    public static class ButtonConfig {
        public String text;
        private final int color;

        public ButtonConfig(String text, int color) {
            this.text = text;
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
