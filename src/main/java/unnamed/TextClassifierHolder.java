package unnamed;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

/**
 * Holds the TextClassifier of a TextView and falls back to the system one.
 */
public final class TextClassifierHolder {
    private TextClassifier classifier;
    private TextView view;


    public TextClassifierHolder(TextView textView) {
        this.view = androidx.core.util.Preconditions.checkNotNull(textView);
    }

    /**
     * Overrides the default classification behavior.
     */
    public void setClassifier(TextClassifier classifier) {
        this.classifier = classifier;
    }

    /**
     * @return the active {@link android.view.textclassifier.TextClassifier}
     */
    public TextClassifier getClassifier() {
        // An explicit classifier wins. Otherwise the system classifier is looked up on every call
        // and not cached. NO_OP is used only when the service is unavailable. Passing null to
        // setClassifier restores this fallback.
        TextClassifier classifier = this.classifier;
        if (classifier == null) {
            final TextClassificationManager tcm = view.getContext().getSystemService(TextClassificationManager.class);
            if (tcm != null) {
                return tcm.getTextClassifier();
            }
            classifier = TextClassifier.NO_OP;
        }
        return classifier;
    }
}
