import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// toggles the text cursor blink state and redraws it when shown
final class CursorBlinkListener implements ActionListener{
	final PrintFrame.AddKey addKey;

	CursorBlinkListener(PrintFrame.AddKey key) {
		addKey = key;
	}
	
	public void actionPerformed(ActionEvent e) {
		addKey.printFrame.CurrentCursorPaint1_On = (addKey.printFrame.CurrentCursorPaint1_On) ? false : true;
		if (addKey.printFrame.TextCursorOnScreen == true)
			addKey.ReDrawTextCursor();
	}

}
