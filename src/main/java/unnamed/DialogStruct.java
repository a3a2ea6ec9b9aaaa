package unnamed;

/** A reply the page shows as a dialog (code 6): a text reply with the two button texts. */
public class DialogStruct extends MessageStruct {

    public String confirmText;
    public String cancelText;

    public DialogStruct() {
        super(0);
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getCancelText() {
        return cancelText;
    }
}
