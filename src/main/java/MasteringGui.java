/*
 * A Swing dialog with two trees: an empty source tree to drag from, and a target tree filled by
 * scanning one fixed directory into nested DirStruct models whose tree nodes hold FileHolder
 * records. Dragging a selected source row sends its TreePath text as a string. Drops on the target
 * tree are accepted as copies and their file lists are printed. A right-click popup on the target
 * tree is placed from the dialog, panel, tree and mouse offsets. All DirStruct levels update
 * shared counters on the owning dialog (deepest level, files found, directories found), and they
 * must be built before the tree is shown.
 */
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MasteringGui extends JDialog implements DragSourceListener, DragGestureListener {

	static final long serialVersionUID = 0;

	private JPanel jContentPane = null;

	private JButton OKButton = null;

	private JButton CancelButton = null;

	private JPanel SourcePanel = null;

	/**
	 * Last popup-trigger mouse position, in target-tree coordinates, written by
	 * MousePopupListener.
	 */
	int x, y;

	DefaultTreeModel tm;

	DropTarget dt;

	DragSource ds;

	StringSelection transferable;

	/**
	 * Dialog location captured when the popup opens; used only to work out the popup's position.
	 */
	Point p = new Point();

	JPopupMenu popup;

	JMenuItem CloneMenu;

	/**
	 * Deepest level reached by any findFiles call; it only grows.
	 */
	int iMaxLevel;

	/**
	 * Counted up once for each plain file added by findFiles or findPath, across every DirStruct
	 * level.
	 */
	int iFoundFiles;

	/**
	 * Set to true by findPath once a merge has added entries; nothing in this class resets it.
	 */
	boolean bWasMerged;

	/**
	 * Counted up together with iFoundDirs, once for each subdirectory added.
	 */
	int iDirCount;

	int iFoundDirs;

	/**
	 * Top-level DirStruct for the target tree, created in getTargetTree.
	 */
	DirStruct treeModel;

	Vector Files;

	public MasteringGui() {
		super();
		// Sets up window
		initialize();
	}

	/**
	 * The content pane must be built first, because its getters create TargetTree and SourceTree,
	 * which the drop target and the drag recognizer below need to be non-null.
	 */
	private void initialize() {
		this.setSize(655, 467);
		this.setContentPane(getJContentPane());
		this.setTitle("ISO Mastering");
		dt = new DropTarget(TargetTree, new IsoDropListener());
		ds = new DragSource();
		ds.createDefaultDragGestureRecognizer(SourceTree, java.awt.dnd.DnDConstants.ACTION_COPY, this);
	}

	/**
	 * Starts a copy drag only when a source row is selected; with no selection the gesture is
	 * ignored. The payload is TreePath.toString(), the bracketed list of node names along the
	 * path.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		System.out.println("Drag Gesture Recognised!");
		TreePath path = SourceTree.getSelectionPath();
		System.out.println(path);
		if (path == null) {
			return;
		}
		transferable = new StringSelection(path.toString());
		ds.startDrag(dge, DragSource.DefaultCopyDrop, transferable, this);
	}

	public void dragEnter(DragSourceDragEvent dsde) {
		System.out.println("Drag Enter");
	}

	public void dragExit(DragSourceEvent dse) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	/**
	 * getDropSuccess reflects the flag the drop target passed to dropComplete.
	 */
	public void dragDropEnd(DragSourceDropEvent dsde) {
		System.out.print("Drag Drop End: ");
		if (dsde.getDropSuccess()) {
			System.out.println("Succeeded");
		} else {
			System.out.println("Failed!");
		}
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
		System.out.println("Drop Action Changed");
	}

	/**
	 * Lazily builds the pane once; the null layout means every child is placed by the absolute
	 * setBounds calls in its getter.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getOKButton(), null);
			jContentPane.add(getCancelButton(), null);
			jContentPane.add(getSourcePanel(), null);
			jContentPane.add(getTargetPanel(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes OKButton
	 * @return JButton
	 */
	private JButton getOKButton() {
		if (OKButton == null) {
			OKButton = new JButton();
			OKButton.setBounds(146, 394, 116, 28);
			OKButton.setText("OK");
			OKButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					OKButton_actionPerformed();
				}
			});
		}
		return OKButton;
	}

	/**
	 * This method handles the OK Button's action
	 */
	void OKButton_actionPerformed() {
		// Closes the dialog and releases its window resources; nothing is saved.
		dispose();
	}

	/**
	 * This method initializes CancelButton
	 * 
	 * @return JButton
	 */
	private JButton getCancelButton() {
		if (CancelButton == null) {
			CancelButton = new JButton();
			CancelButton.setBounds(401, 393, 116, 28);
			CancelButton.setText("Cancel");
			CancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel only logs; it leaves the dialog open.
					System.out.println("actionPerformed()");
				}
			});
		}
		return CancelButton;
	}

	private JPanel TargetPanel = null;

	private JScrollPane SourceScrollPane = null;

	private JPanel jPanel = null;

	private JTree TargetTree = null;

	private JTree SourceTree = null;

	/**
	 * This method initializes SourcePanel
	 * 
	 * @return JPanel
	 */
	private JPanel getSourcePanel() {
		if (SourcePanel == null) {
			SourcePanel = new JPanel();
			SourcePanel.setLayout(null);
			SourcePanel.add(getSourceScrollPane(), null);
			SourcePanel.setBounds(19, 23, 610, 156);
			javax.swing.border.TitledBorder b = javax.swing.BorderFactory.createTitledBorder(null, "Source Files", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null);
			SourcePanel.setBorder(b);
		}
		return SourcePanel;
	}

	/**
	 * This methods initializes TargetPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getTargetPanel() {
		if (TargetPanel == null) {
			TargetPanel = new JPanel();
			TargetPanel.setLayout(null);
			TargetPanel.add(getJPanel(), null);
			TargetPanel.setBounds(20, 189, 609, 184);
			javax.swing.border.TitledBorder b = javax.swing.BorderFactory.createTitledBorder(null, "Target Files", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null);
			TargetPanel.setBorder(b);
		}
		return TargetPanel;
	}

	/**
	 * This methods initializes SourceScrollPane
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getSourceScrollPane() {
		if (SourceScrollPane == null) {
			SourceScrollPane = new JScrollPane();
			SourceScrollPane.setViewportView(getSourceTree());
			SourceScrollPane.setBounds(11, 16, 584, 128);
			SourceScrollPane.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
		}
		return SourceScrollPane;
	}

	/**
	 * Static, so it reaches the dialog's fields through the owner passed in rather than an outer
	 * instance.
	 */
	static class MousePopupListener extends MouseAdapter {
		final MasteringGui owner;

		MousePopupListener(MasteringGui owner) {
			this.owner = owner;
		}

		public void mousePressed(MouseEvent e) {
			// Press, click and release are all checked because platforms differ in which mouse
			// event counts as the popup trigger.
			checkPopup(e);
		}

		public void mouseClicked(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			checkPopup(e);
		}

		private void checkPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				// show first places the popup relative to the dialog; the setLocation below then
				// moves it to a position computed in screen terms.
				owner.popup.show(owner, e.getX(), e.getY());
				owner.x = e.getX();
				owner.y = e.getY();
				System.out.println("Mouse X=" + owner.x + " Mouse Y=" + owner.y);
				owner.p = owner.getLocation();
				System.out.println("TX=" + owner.p.x + " TY=" + owner.p.y);
				Point tp = new Point(owner.TargetPanel.getLocation());
				System.out.println("TX=" + tp.x + " TY=" + tp.y);
				Point tt = new Point(owner.TargetTree.getLocation());
				System.out.println("TTX=" + tt.x + " TTY=" + tt.y);
				// Adds the dialog's screen position, the panel and tree offsets, the mouse
				// position and a fixed 20/40 nudge. For example, with the dialog at (100,50),
				// TargetPanel at (20,189), tree at (8,6) and mouse at (30,10), the popup lands at
				// (178,295).
				owner.popup.setLocation(owner.p.x + tp.x + tt.x + owner.x + 20, owner.p.y + tp.y + tt.y + owner.y + 40);
				// Clone is disabled every time the popup opens.
				owner.CloneMenu.setEnabled(false);
			}
		}
	}

	class PopupPrintListener implements PopupMenuListener {
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			System.out.println("Popup will become visible!");
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			System.out.println("Popup will become Invisible!");
		}

		public void popupMenuCanceled(PopupMenuEvent e) {
			System.out.println("Popup Cancelled!");
		}
	}

	/**
	 * Inner rather than static because drop reads the dialog's TargetTree.
	 */
	public class IsoDropListener implements DropTargetListener {
		public void dragEnter(DropTargetDragEvent dtde) {
			System.out.println("Drop Enter");
		}

		public void dragExit(DropTargetEvent dtde) {
		}

		public void dragOver(DropTargetDragEvent dtde) {
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
			System.out.println("Drag Action Changed");
		}

		public void drop(DropTargetDropEvent dtde) {
			Point pt = dtde.getLocation();
			// Finds the row nearest the drop point; for a tree with no rows this path is null and
			// the drop goes to the hidden root.
			TreePath parentpath = TargetTree.getClosestPathForLocation(pt.x, pt.y);
			System.out.println(parentpath);
			// The parent node is used only to log whether the drop hit a node with children;
			// nothing is inserted under it.
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) (parentpath == null ? TargetTree.getModel().getRoot() : parentpath.getLastPathComponent());
			if (parent.isLeaf()) {
				System.out.println("Dropped on Leaf");
			} else {
				System.out.println("Dropped on Folder");
			}
			try {
				Transferable tr = dtde.getTransferable();
				DataFlavor flavors[] = tr.getTransferDataFlavors();
				// Every offered flavor is logged, and each Java file-list flavor found accepts the
				// drop as a copy and prints the dropped files.
				for (int i = 0; i < flavors.length; i++) {
					System.out.println("Possible Flavor: " + flavors[i].getMimeType());
					// Check for file lists.
					if (flavors[i].isFlavorJavaFileListType()) {
						Object p = tr.getTransferData(flavors[i]);
						System.out.println(p);

						// Accept the drop as a copy
						dtde.acceptDrop(java.awt.dnd.DnDConstants.ACTION_COPY);

						System.out.println("Successful File Drop" + "\n");

						List list = (List) tr.getTransferData(flavors[i]);
						for (int j = 0; j < list.size(); j++) {
							System.out.println(list.get(j) + "\n");
						}

					}
				}
				dtde.dropComplete(true);
				return;
			} catch (UnsupportedFlavorException e) {
				dtde.rejectDrop();
			} catch (InvalidDnDOperationException e) {
				dtde.rejectDrop();
			} catch (IOException e) {
				dtde.rejectDrop();
			}
		}
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanel() {
		// Lazily created once, so its single getTargetTree call happens only on the first call.
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.add(getTargetTree(), null);
			jPanel.setBounds(13, 21, 582, 151);
			jPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
		}
		return jPanel;
	}

	/**
	 * This method initializes TargetTree
	 * 
	 * @return JTree
	 */
	private JTree getTargetTree() {
		if (TargetTree == null) {
			// The root FileHolder starts without a DirStruct because DirStruct needs the root node
			// first; setDirStruct links them once the scan has finished.
			FileHolder fh = new FileHolder(new java.io.File("d:\\Edinburgh"), null, 0, false);
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(fh);
			// This constructor scans the whole directory tree at once, recursively, before the
			// JTree exists.
			treeModel = new DirStruct(this, "d:\\Edinburgh", 0, root);
			fh.setDirStruct(treeModel);
			treeModel.setAsksAllowsChildren(true);
			TargetTree = new JTree(root);
			// The root is hidden, and the handles let the top-level entries still be expanded.
			TargetTree.setRootVisible(false);
			TargetTree.setShowsRootHandles(true);
			TargetTree.setBounds(8, 6, 567, 139);

			// The icons are looked up as resources through the system class loader.
			ImageIcon LeafIcon = new ImageIcon(ClassLoader.getSystemResource("Curve16.gif"));
			ImageIcon OpenIcon = new ImageIcon(ClassLoader.getSystemResource("Open16.gif"));
			ImageIcon ClosedIcon = new ImageIcon(ClassLoader.getSystemResource("Remote.gif"));
			DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
			renderer.setLeafIcon(LeafIcon);
			renderer.setClosedIcon(ClosedIcon);
			renderer.setOpenIcon(OpenIcon);
			TargetTree.setCellRenderer(renderer);
			TargetTree.setRowHeight(18);
		}
		// This runs on every call, not only the first: each call replaces popup and CloneMenu and
		// adds another MousePopupListener to the tree.
		popup = new JPopupMenu();
		// One shared listener for all items; it only logs the action command, which is the item's
		// text.
		ActionListener menuListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.out.println("Pop Menu Item [" + event.getActionCommand() + "] was pressed.");
			}
		};
		JMenuItem item;
		popup.add(item = new JMenuItem("Pause"));
		item.setHorizontalTextPosition(JMenuItem.RIGHT);
		item.addActionListener(menuListener);
		popup.add(item = new JMenuItem("Restart"));
		item.setHorizontalTextPosition(JMenuItem.RIGHT);
		item.addActionListener(menuListener);
		popup.add(item = new JMenuItem("Stop"));
		item.setHorizontalTextPosition(JMenuItem.RIGHT);
		item.addActionListener(menuListener);
		popup.add(item = new JMenuItem("Delete"));
		item.setHorizontalTextPosition(JMenuItem.RIGHT);
		item.addActionListener(menuListener);
		popup.addSeparator();
		popup.add(CloneMenu = new JMenuItem("Clone"));
		CloneMenu.setHorizontalTextPosition(JMenuItem.RIGHT);
		CloneMenu.addActionListener(menuListener);
		popup.setLabel("Popup Menu");
		popup.setBorder(new BevelBorder(BevelBorder.RAISED));
		popup.addPopupMenuListener(new PopupPrintListener());
		TargetTree.addMouseListener(new MousePopupListener(this));
		return TargetTree;
	}

	/**
	 * This method initializes SourceTree
	 * 
	 * @return JTree
	 */
	private JTree getSourceTree() {
		if (SourceTree == null) {
			SourceTree = new JTree();
		}
		return SourceTree;
	}

	/**
	 * Static nested, so it keeps an explicit owner to update the dialog's counters and to create
	 * FileHolder instances, which are inner objects.
	 */
	public static class DirStruct extends DefaultTreeModel {
		/**
		 * These match the Direction values sortFiles tests, where 0 means ascending.
		 */
		public final int ASCENDING = 0;

		public final int DECENDING = 1;

		String Dir;

		/**
		 * Holds both files and subdirectories; entries for subdirectories carry their own
		 * DirStruct, which makes this a tree of lists.
		 */
		Vector Files; // A vector of FileHolders

		int iBlockCount;

		int iFileCount;

		boolean iIgnoreHiddenFiles;

		boolean iIgnoreHiddenDirs;

		boolean bSuccess;

		int iNextFreeBlock;

		final MasteringGui owner;

		/**
		 * The hidden-entry flags are set before scanning. bSuccess records whether this level's
		 * listing succeeded; subdirectory results are kept in their own DirStructs.
		 */
		public DirStruct(MasteringGui owner, String root, int iLevel, DefaultMutableTreeNode TreeRoot) {
			super(TreeRoot);
			this.owner = owner;
			Files = new Vector();
			iIgnoreHiddenFiles = true;
			iIgnoreHiddenDirs = true;
			// Fills the tree below TreeRoot with the contents of root
			bSuccess = findFiles(root, iLevel, TreeRoot);

		}

		public boolean getFileSuccess() {
			return bSuccess;
		}

		/**
		 * Decides branch or leaf by asking the file system at call time whether the held file is a
		 * directory.
		 */
		public boolean isLeaf(Object node) {
			System.out.print(node + "=");
			FileHolder f = (FileHolder) node;
			if (f.getFile().isDirectory()) {
				System.out.println("Node");
				return false;
			} else {
				System.out.println("Leaf");
				return true;
			}
		}

		/**
		 * Walks sFindPath one element at a time. sFound is the part matched so far, starting
		 * empty, and each matching subdirectory's DirStruct continues the walk. When no element is
		 * left, Source is merged in here, and this level is returned, or null on an exception.
		 */
		public DirStruct findPath(String sFound, String sFindPath, String Source, int iLevel, DefaultMutableTreeNode TreeRoot) {
			DirStruct d = null;
			DirStruct ds;
			int i;
			// Logs the names at this level for debugging only.
			for (i = 0; i < Files.size(); i++) {
				FileHolder file = ((FileHolder) Files.get(i));
				File f = file.getFile();
				System.out.println(f.getName());
			}
			String sNewPath = getNextPathElement(sFound, sFindPath);
			if (sNewPath.equals("")) {
				try {
					File f = new File(Source);
					if (f.isDirectory()) {
						// A directory Source adds each child under TreeRoot, and each subdirectory
						// child is scanned completely through a new DirStruct.
						File s[] = f.listFiles();
						for (i = 0; i < s.length; i++) {
							if (s[i].isDirectory()) {
								FileHolder dir = owner.new FileHolder(s[i], null, iLevel + 1, s[i].isHidden());
								DefaultMutableTreeNode MyRoot = new DefaultMutableTreeNode(dir);
								TreeRoot.add(MyRoot);
								ds = new DirStruct(owner, Source + System.getProperty("file.separator") + s[i].getName(), iLevel + 1, MyRoot);
								dir.setDirStruct(ds);
								Files.add(dir);
								owner.iDirCount++;
								owner.iFoundDirs++;
							} else {
								FileHolder file = owner.new FileHolder(s[i], null, iLevel, s[i].isHidden());
								TreeRoot.add(new DefaultMutableTreeNode(file));
								Files.add(file);
								iFileCount++;
								owner.iFoundFiles++;
							}
						}
					} else {
						// A single-file Source is added to Files but gets no tree node.
						FileHolder file = owner.new FileHolder(f, null, iLevel, f.isHidden());
						Files.add(file);
						iFileCount++;
						owner.iFoundFiles++;
					}
					owner.bWasMerged = true;
					return this;
				} catch (Exception e) {
					System.out.println("H:" + e);
					return null;
				}
			} else { // We are not at the end of the path, so go through each
						// element
				for (i = 0; i < Files.size(); i++) {
					FileHolder file = ((FileHolder) Files.get(i));
					d = file.getDir();
					File f = file.getFile();
					System.out.println(f.getName());
					if (f.getName().equals(sNewPath)) {
						// Only entries that carry a DirStruct (directories) can continue the walk,
						// below that directory's tree node; a matching plain file is passed over.
						if (d != null) { // Then we've found a match somewhere
											// in the tree
							return d.findPath(sFound + System.getProperty("file.separator") + sNewPath, sFindPath, Source, iLevel + 1, (DefaultMutableTreeNode) d.getRoot());
						}
					}
				}
			}
			// No entry matches the next element.
			return null;
		}

		/**
		 * Starts the path walk from an empty prefix at level 0, beginning with this model's given
		 * root node.
		 */
		public void mergeFiles(String Source, String Dest, DefaultMutableTreeNode TreeRoot) {
			DirStruct ds = findPath("", Dest, Source, 0, TreeRoot);
			// ds is null when the path is not found or the merge fails, and is printed as such.
			System.out.println("Results = " + ds);
		}

		/**
		 * Returns the element of Full that follows the prefix First. First is expected to be empty
		 * or to begin with the separator, so the start index works out to First.length()+1. With
		 * the separator "/" and Full "/a/b", First "" gives "a", First "/a" gives "b", and First
		 * "/a/b" gives "", which marks the end.
		 */
		String getNextPathElement(String First, String Full) {
			StringBuffer sb = new StringBuffer("");
			char cSep = System.getProperty("file.separator").charAt(0);
			int iCount;
			for (iCount = 0; iCount < First.length(); iCount++) {
				if (First.charAt(iCount) == cSep) {
					break;
				}
			}
			// If First is empty or starts with the separator, iCount was 0 here, so this yields
			// First.length(). If Full does not begin with the separator, as with "a/b", the first
			// read starts on a separator and the result is empty.
			iCount = (First.length() - iCount);
			iCount++;
			while (iCount < Full.length() && Full.charAt(iCount) != cSep) {
				sb.append(Full.charAt(iCount++));
			}
			return sb.toString();
		}

		/**
		 * Prints this level's entry count, then each entry's absolute path and byte size,
		 * descending into each subdirectory right after its own line.
		 */
		public void showFiles() {
			System.out.println(Files.size());
			for (int i = 0; i < Files.size(); i++) {
				FileHolder file = ((FileHolder) (Files.get(i)));
				File f = file.getFile();
				System.out.println(f.getAbsolutePath() + " " + file.getBytesUsed());
				DirStruct d = file.getDir();
				if (d != null) {
					d.showFiles();
				}
			}
		}

		/**
		 * Lists startPath once. Files get a node at iLevel; subdirectories get a node at iLevel+1
		 * and a new DirStruct that scans them recursively. If listFiles returns null (not a
		 * directory, or an I/O error), reading its length throws, the catch logs it, and the
		 * method returns false.
		 */
		boolean findFiles(String startPath, int iLevel, DefaultMutableTreeNode TreeRoot) {
			String FileSep = System.getProperty("file.separator");
			if (iLevel > owner.iMaxLevel) {
				owner.iMaxLevel = iLevel;
			}
			try {
				File f = new File(startPath);
				File s[] = f.listFiles();
				for (int i = 0; i < s.length; i++) {
					if (s[i].isDirectory()) {
						// Under this one fixed path, subdirectories are left out entirely, while
						// its plain files are still added.
						if (!startPath.equals("/Applications/eclipse")) {
							FileHolder dir = owner.new FileHolder(s[i], null, iLevel + 1, s[i].isHidden());
							DefaultMutableTreeNode MyRoot = new DefaultMutableTreeNode(dir);
							TreeRoot.add(MyRoot);
							DirStruct ds = new DirStruct(owner, startPath + FileSep + s[i].getName(), iLevel + 1, MyRoot);
							dir.setDirStruct(ds);
							Files.add(dir);
							owner.iDirCount++;
							owner.iFoundDirs++;
						}
					} else {
						FileHolder file = owner.new FileHolder(s[i], null, iLevel, s[i].isHidden());
						TreeRoot.add(new DefaultMutableTreeNode(file));
						Files.add(file);
						iFileCount++;
						owner.iFoundFiles++;
					}
				}
				return true;
			} catch (Exception e) {
				System.out.println("H:" + e);
				return false;
			}
		}

		// Sorts the files by name; Direction 0 is ascending, anything else descending
		void sortFiles(int Direction) {
			// Reorders only the Files vector, not the tree nodes. The entry that sorts first among
			// the later ones is moved to Outer, and removing then inserting leaves later indices
			// unchanged. Ascending, ["c","a","b"] becomes ["a","c","b"] and then ["a","b","c"].
			// String.compareTo compares UTF-16 code units, so it is case-sensitive.
			if (Files.size() > 1) {
				for (int Outer = 0; Outer < Files.size(); Outer++) {
					FileHolder fhTemp = (FileHolder) Files.get(Outer);
					String Name1 = fhTemp.getFile().getName();
					for (int Inner = Outer + 1; Inner < Files.size(); Inner++) {
						fhTemp = (FileHolder) Files.get(Inner);
						String Name2 = fhTemp.getFile().getName();
						if (Direction == 0) {
							if (Name2.compareTo(Name1) < 0) {
								Files.remove(Inner);
								Files.insertElementAt(fhTemp, Outer);
								fhTemp = (FileHolder) Files.get(Outer);
								Name1 = fhTemp.getFile().getName();
							}
						} else {
							if (Name2.compareTo(Name1) > 0) {
								Files.remove(Inner);
								Files.insertElementAt(fhTemp, Outer);
								fhTemp = (FileHolder) Files.get(Outer);
								Name1 = fhTemp.getFile().getName();
							}
						}
					}
				}
			}
		}

		/**
		 * Moves each later directory in turn to the first plain-file slot. For example [f1,d1,d2]
		 * becomes [d1,f1,d2] and then [d2,d1,f1], so the moved directories end up reversed.
		 */
		void sortDirsToTop() {
			for (int Outer = 0; Outer < Files.size(); Outer++) {
				FileHolder fhTemp = (FileHolder) Files.get(Outer);
				if (!fhTemp.getFile().isDirectory()) {
					for (int Inner = Outer + 1; Inner < Files.size(); Inner++) {
						fhTemp = (FileHolder) Files.get(Inner);
						if (fhTemp.getFile().isDirectory()) {
							Files.remove(Inner);
							System.out.println("Inserting Dir " + fhTemp.getFile().getName() + " at " + Outer);
							Files.insertElementAt(fhTemp, Outer);
							fhTemp = (FileHolder) Files.get(Outer);
						}
					}
				}
			}
		}

		// Ignore hidden dirs
		public boolean getIgnoreHiddenDirs() {
			return iIgnoreHiddenDirs;
		}

		// Ignore hidden files
		public boolean getIgnoreHiddenFiles() {
			return iIgnoreHiddenFiles;
		}

		public void setIgnoreHiddenDirs(boolean b) {
			iIgnoreHiddenDirs = b;
		}

		public void setIgnoreHiddenFiles(boolean b) {
			iIgnoreHiddenFiles = b;
		}

	}

	// Holds data about each individual file
	class FileHolder {

		/**
		 * FileHolder is an inner class, so DirStruct creates it with owner.new FileHolder.
		 */
		File file;

		DirStruct dir;

		/**
		 * Size in 2048-byte blocks, rounded up: 5000 bytes is 2 whole blocks with 904 left over,
		 * so 3 blocks, and an empty file is 0 blocks.
		 */
		int iCDBlocks;

		String ShortName;

		// Fields used when building the iso for real
		int iMyLevel;

		int iMyDirNum;

		int iParentDir;

		int iBytesUsed = 0;

		int iMyStartBlock = 0;

		int iParentStartBlock;

		int iJolietStartBlock = 0;

		int iJolietBlocksUsed = 0;

		/**
		 * 1 if the file was hidden when it was scanned, otherwise 0, as getHidden returns it.
		 */
		int iHidden = 0;

		public FileHolder(File f, DirStruct d, int iLevel, boolean bHidden) {
			file = f;
			dir = d;
			// The int casts below keep only the low 32 bits of lengths of 2 GiB or more.
			long iTemp = f.length();
			iCDBlocks = (int) (iTemp / 2048);
			if (iTemp % 2048 != 0) {
				iCDBlocks++;
			}
			iBytesUsed = (int) iTemp;
			iMyLevel = iLevel;
			if (bHidden) {
				iHidden = 1;
			} else {
				iHidden = 0;
			}
		}

		void setDirStruct(DirStruct d) {
			this.dir = d;
		}

		/**
		 * Returns the hidden flag as the single byte 1 or 0.
		 */
		byte getHidden() {
			return (byte) iHidden;
		}

		int getBlocksUsed() {
			return iCDBlocks;
		}

		void setBlocksUsed(int i) {
			iCDBlocks = i;
		}

		void setBytesUsed(int i) {
			iBytesUsed = i;
		}

		int getBytesUsed() {
			return iBytesUsed;
		}

		File getFile() {
			return file;
		}

		DirStruct getDir() {
			return dir;
		}

		String getShortName() {
			return ShortName;
		}

		void setShortName(String s) {
			ShortName = s;
		}

		public void setDirNum(int i) {
			iMyDirNum = i;
		}

		public int getDirNum() {
			return iMyDirNum;
		}

		public int getStartBlock() {
			return iMyStartBlock;
		}

		void setStartBlock(int i) {
			iMyStartBlock = i;
		}

		public void setParentDir(int i) {
			iParentDir = i;
		}

		public int getParentDir() {
			return iParentDir;
		}

		public int getParentBlock() {
			return iParentStartBlock;
		}

		public void setParentBlock(int i) {
			iParentStartBlock = i;
		}
	}

}
