/*
 * Unticks the owner CreateJob's copy and compare boxes on every key typed into its component.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ImageFileKeyListener extends KeyAdapter {
private final CreateJob owner;

ImageFileKeyListener(CreateJob o) {
  owner = o;
	}

public void keyTyped(KeyEvent e){
    owner.CopyCheckBox.setSelected(false);
    owner.CompareCheckBox.setSelected(false);
    return;
	}
}
