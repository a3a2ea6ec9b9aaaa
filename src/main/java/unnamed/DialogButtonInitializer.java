/*
 * Lets a dialog content view add its own buttons to the builder.
 */
package unnamed;

public interface DialogButtonInitializer {
	void initDialogBtn(AlertDialog2.Builder builder);
}
