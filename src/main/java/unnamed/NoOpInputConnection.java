/*
 * Base InputConnection whose editing callbacks all report failure or no data: each boolean method
 * returns false, getCursorCapsMode returns 0 and getExtractedText returns null. Because the class
 * is abstract, interface methods not overridden here, such as commitText and the text reads, are
 * left to subclasses, which override only the calls they handle.
 */
package unnamed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

public abstract class NoOpInputConnection implements InputConnection {
	 
	@Override
	public boolean clearMetaKeyStates(int states) {
		return false;
	}
 
	@Override
	public boolean commitCompletion(CompletionInfo text) {
		return false;
	}
 
	@Override
	public boolean commitCorrection(CorrectionInfo correctionInfo) {
		return false;
	}
 
 
	@Override
	public boolean finishComposingText() {
		return false;
	}
 
	@Override
	public int getCursorCapsMode(int reqModes) {
		return 0;
	}
 
	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		return null;
	}
 
	@Override
	public boolean performContextMenuAction(int id) {
		return false;
	}
 
	@Override
	public boolean performEditorAction(int editorAction) {
		return false;
	}
 
	@Override
	public boolean performPrivateCommand(String action, Bundle data) {
		return false;
	}
 
	@Override
	public boolean reportFullscreenMode(boolean enabled) {
		return false;
	}
 
	@Override
	public boolean requestCursorUpdates(int cursorUpdateMode) {
		return false;
	}
 
	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		return false;
	}
 
	@Override
	public boolean setComposingRegion(int start, int end) {
		return false;
	}
 
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		return false;
	}
	
}
