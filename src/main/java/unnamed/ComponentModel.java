/*
 * Base for component request models that holds a MenuAttribute; setting a model copies its mode
 * into offset.
 */
package unnamed;

public abstract class ComponentModel extends RequestConfig {
    protected final byte[] emptyBytes = new byte[0];
    protected MenuAttribute model;

    protected String modelName = "EQComponentModel";

    public void setModel(MenuAttribute model) {
        // A null model is ignored, which keeps the previous model and offset.
        if (model != null) {
            offset = model.getMode();
            this.model = model;
        }
    }

    public String getModelName() {
        // Gives the model's text, not the modelName field.
        if (null != model) {
            return model.getText();
        } else {
            return null;
        }
    }

    @Override
    public int getType() {
        return 0x03e8;
    }
}
