/*
 * Unticks the owner CreateJob's print box on every key typed into its component.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PrintFileKeyListener extends KeyAdapter {
private final CreateJob owner;

PrintFileKeyListener(CreateJob o) {
  owner = o;
	}

public void keyTyped(KeyEvent e){
    owner.PrintCheckBox.setSelected(false);
    return;
	}
}
