/*
 * A panel holding a path text field and a Browse button. The button opens a file chooser and, if
 * the user approves, writes the chosen path into the field. The field is the only store of the
 * path: setDirectoryPath and getDirectoryPath write and read it directly, and allowFiles decides
 * whether the chooser also accepts files.
 */
import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class GetDirWidget extends JPanel {

  static final long serialVersionUID = 0;
  
  private JTextField DirectoryPath = null;

  private JButton BrowseButton = null;
  
  /**
   * False by default, so the chooser offers directories only until allowFiles(true) is called.
   */
  private boolean bAllowFiles = false;
  
  Language l = new Language();

  public GetDirWidget(String Title) {
    super();
    initialize(Title);
  }
  
  public GetDirWidget() {
    super();
    initialize("Test");
  }

  private void initialize (String Title) {
    this.setLayout(null);
    this.add(getDirPath(), null);
    this.add(getBrowseButton(), null);
    this.setSize(469, 62);
    // The titled border carries the heading passed to the constructor; the no-argument constructor
    // uses "Test".
    this.setBorder(BorderFactory.createTitledBorder(null, Title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
  }

  private JTextField getDirPath () {
    if (DirectoryPath == null) {
      DirectoryPath = new JTextField();
      DirectoryPath.setBounds(13, 21, 344, 25);
      DirectoryPath.setPreferredSize(new Dimension(80, 20));
      DirectoryPath.setToolTipText("");
    }
    return DirectoryPath;
  }

  private JButton getBrowseButton () {
    if (BrowseButton == null) {
      BrowseButton = new JButton();
      BrowseButton.setBounds(365, 21, 90, 25);
      BrowseButton.setText(l.getString("DW.Browse"));
      BrowseButton.setPreferredSize(new Dimension(78, 30));
      BrowseButton.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed (java.awt.event.ActionEvent e) {
          ChooseDirectory();
        }
      });
    }
    return BrowseButton;
  }
  
  public void setDirectoryPath (String string) {
    DirectoryPath.setText(string);
  }
  
  public void allowFiles (boolean b) {
    bAllowFiles = b;
  }
  
  public String getDirectoryPath () {
    return DirectoryPath.getText();
  }
  
  private void ChooseDirectory (){
    JFileChooser chooser = new JFileChooser();
    if (bAllowFiles)
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    else
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    // The chooser starts at the filesystem root only when os.name is exactly "Mac OS X". Any other
    // value, including other spellings, starts it at c:\.
    if (System.getProperty("os.name").equals("Mac OS X")) {
		chooser.setCurrentDirectory(new File("/"));
	} else {
    	chooser.setCurrentDirectory(new File("c:\\"));
	}
    chooser.setApproveButtonText("Select");
    int option = chooser.showOpenDialog(this);
    // Cancelling or closing the chooser leaves the current path untouched.
    if (option == JFileChooser.APPROVE_OPTION) {
      setDirectoryPath(chooser.getSelectedFile().toString());
    }
  }
}
