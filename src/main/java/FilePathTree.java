/*
 * Builds a Swing tree of the folders below every file system root, under a hidden empty root node,
 * and copies the path of the selected folder into the text field. Node gives each folder one
 * placeholder child whose user object is null, so the folder shows an expand handle before it has
 * been read. The will-expand listener swaps that placeholder for the folder's real subfolders and
 * tells the model that the structure changed.
 */
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree of the folders on this machine for SourcePath; the folder chosen in it goes into the
 * text field. Each folder's subfolders are read when it is first opened.
 */
public class FilePathTree
{
	JTextField tf;
	JTree Tree;

	public FilePathTree(JDialog d, JTextField t)
	{
		tf = t;
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("");
		File roots[] = File.listRoots();
		for (int i = 0; roots != null && i < roots.length; i++) top.add(Node(roots[i]));
		Tree = new JTree(new DefaultTreeModel(top));
		Tree.setRootVisible(false);
		Tree.setShowsRootHandles(true);
		Tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
				File f = (File)n.getUserObject();
				// The placeholder test makes each folder get listed only once. Later expansions
				// reuse the nodes already built, so folders created afterwards do not show.
				if (n.getChildCount() == 1 && ((DefaultMutableTreeNode)n.getFirstChild()).getUserObject() == null) {
					n.removeAllChildren();
					// listFiles returns null for a folder that cannot be read, and the loop guard
					// then leaves that folder with no children.
					File list[] = f.listFiles();
					for (int i = 0; list != null && i < list.length; i++) {
						if (list[i].isDirectory()) n.add(Node(list[i]));
					}
					((DefaultTreeModel)Tree.getModel()).nodeStructureChanged(n);
				}
			}
			public void treeWillCollapse(TreeExpansionEvent e) {}
		});
		Tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				Object o = ((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getUserObject();
				// Only folder nodes hold a File; the hidden root holds a String and the
				// placeholders hold null, so neither of them changes the text.
				if (o instanceof File) tf.setText(((File)o).getPath());
			}
		});
	}

	// A folder node with an empty placeholder child until it is opened
	DefaultMutableTreeNode Node(File f)
	{
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(f) {
			public String toString() {
				File f = (File)getUserObject();
				// A root such as a drive has an empty name, so its full path is shown instead.
				return f.getName().length() > 0 ? f.getName() : f.getPath();
			}
		};
		n.add(new DefaultMutableTreeNode(null));
		return n;
	}

	public JTree getTreeTable()
	{
		return Tree;
	}
}
