/*
 * Receives the text model, time text, state and curve data whenever the cursor changes.
 */
package unnamed;

public interface CursorChangeListener {
    void cursorChange(CurveColorTextModel model, String time, int state, CurveData data);
}
