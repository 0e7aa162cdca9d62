import javax.swing.table.AbstractTableModel;

/**
 * The AB Track Table object. Holds a grid of strings (Rows) x
 * various (Columns). This is used to show a list of available tracks.
 */
class TrackTable extends AbstractTableModel {
  /** Language source. */
  /*@ spec_public @*/Language l = new Language ();
  /** Headings for the columns. */
  /*@ spec_public @*/String[] headers = { l.getString ("AB.Track"),
      l.getString ("AB.Length")};
  /** Array of Objects. */
  // @ invariant data.length == 10000;
  // @ invariant data [0] != null;
  // @ invariant data [1] != null;
  // @ invariant data [2] != null;
  // @ invariant data [3] != null;
  /*@ spec_public @*/Object[][] data = new Object[10000] [4];
  /** Storage for the cols. */
  /*@ spec_public @*/Class[] ColType = new Class[] { String.class,
      String.class};
  /** Rows counter. */
  /*@ spec_public @*/int RowCount = 0;

  /**
   * Method for testing what class is required.
   * 
   * @see javax.swing.table.TableModel#getColumnClass(int)
   * @param c
   *            the selected column.
   * @return the class type.
   */
  /*@
    requires c >= 0 && c < ColType.length;
    ensures \result == ColType[c];
    ensures ColType[c] != null;  
   */
  public Class/*@ pure non_null @*/getColumnClass (final int c) {
    // Only indices 0 and 1 exist; any other column throws ArrayIndexOutOfBoundsException.
    return ColType[c];
  }

  /**
   * Method for testing if a cell is editable.
   * 
   * @see javax.swing.table.TableModel#isCellEditable(int, int)
   * @param row
   *            the selected row to check.
   * @param col
   *            the selected col to check.
   * @return false.
   */
  /*@
      normal_behavior
      requires row >= 0 && col >= 0 && col < data[0].length;
      assignable \nothing;
      ensures \result == false;  
   */
  public boolean/*@ pure @*/isCellEditable (final int row, final int col) {
    // no editing of data permitted.
    return false;
  }

  /**
   * Method for setting a cell value in the Class array type.
   * 
   * @param aValue
   *            the value to assign to cell
   * @param row
   *            the selected row to check.
   * @param col
   *            the selected col to check.
   * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
   */
  /*@
    normal_behavior
    requires row >= 0 && row < RowCount && col >= 0 && col < data [0].length && aValue != null;
    assignable data[row][col];
    ensures aValue == data[row][col];
    ensures data[row] [col] == aValue;  
  */
  public void setValueAt (/*@ non_null @*/ final Object aValue, /*@ pure @*/final int row, 
                                                         /*@ pure @*/ final int col) {
    data[row] [col] = aValue;
  }

  /**
   * Constructor for this table.
   */
  TrackTable () {
    // These repeat the values set by the field initialiser, so both columns report String.
    ColType[0] = java.lang.String.class;
    ColType[1] = java.lang.String.class;
  }

  /**
   * Method for retrieving the number of columns.
   * 
   * @return the count of columns.
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  /*@
    requires data != null;
    ensures \result >= 0 && \result < data[0].length;
  */
  public int/*@ pure @*/getColumnCount () {
    // The column count comes from headers, so only columns 0 and 1 are shown even though each row
    // holds 4 slots and addRow fills 3.
    return headers.length;
  }

  /**
   * Method for retrieving the name of the given index.
   * 
   * @param c
   *            the column number to check.
   * @return the column name.
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  //@ requires headers != null && c >= 0 && c < headers.length;
  //@ ensures \result != null;
  public String/*@ pure @*/getColumnName (/*@ pure @*/final int c) {
    return headers[c];
  }

  /**
   * Method for retrieving the number of rows.
   * 
   * @return the count of rows.
   * @see javax.swing.table.TableModel#getRowCount()
   */
  //@ requires data != null && data.length >=0;
  public int/*@ pure @*/getRowCount () {
    return RowCount;
  }

  /**
   * Method for retrieving a given cell.
   * 
   * @param row
   *            the row value to retrieve.
   * @param column
   *            the column value to retrieve.
   * @return the cell data.
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  //@ requires data != null && row >= 0 && column >=0 && row < data.length && column < data[row].length;
  //@ ensures \result == data[row] [column];
  public Object getValueAt (final int row, 
                                           final int column) {
    // Rows at or beyond RowCount can still be read and hold whatever was last stored there, or
    // null.
    return data[row] [column];
  }

  /**
   * Method for adding a row to the table.
   * 
   * @param sTitle
   *            the title of track.
   * @param sLength
   *            the length of track.
   * @param fileName
   *            the filename.
   * @return 0 if added, -1 if the table is full.
   */
  /*@
    requires data != null;
    assignable data[RowCount][0], data[RowCount][1], data[RowCount][2];      
    ensures \result == 0 || \result == -1; 
   */
  public int addRow (/*@ non_null @*/final String sTitle, 
                         /*@ non_null @*/final String sLength, 
                         /*@ non_null @*/final String fileName) {
    // A negative count is reset to 0 before it is used as an index.
    if (RowCount < 0) {
      RowCount = 0;
    }
    // At most 100 rows are accepted (indices 0 to 99), although data has room for 10000.
    if (RowCount > 99) {
      return -1; // fail
    }
    // Strings are copied, so the table keeps its own instances of the caller's values.
    data[RowCount] [0] = new String (sTitle);
    data[RowCount] [1] = new String (sLength);
    data[RowCount] [2] = new String (fileName);
    RowCount++;

    fireTableRowsInserted (RowCount - 1, RowCount - 1);
    return 0;
  }

  /**
   * Method for deleting a row from the table.
   * 
   * @param iRow
   *            the row number to delete.
   * @return 0 if deleted, -1 if fail.
   * @requires data != null;
   */
  /*@
    normal_behavior
    requires RowCount >= 0 && RowCount < data.length;
    requires iRow >= 0;
    ensures \result == 0 || \result == -1;
    
    also
    
    normal_behavior
    requires RowCount < iRow;
    assignable \nothing;
    ensures \result == -1; 
  */
  public int DeleteRow (final int iRow) {
    // When iRow is the last row only the count shrinks, and no row data is moved.
    if (iRow >= 0 && RowCount - 1 == iRow) {
      RowCount--;
      fireTableRowsDeleted (RowCount, RowCount);
      return 0;
    }
    
    // No such row, e.g. -1 when AddAudioDlg has no selection.
    if (RowCount <= iRow || iRow < 0) {
      return -1;
    }
    /*@ 
     * assignable data[iCount][0], data[iCount][1], data[iCount][2];      
     */
    for (int iCount = iRow; iCount < RowCount; iCount++) {
      data[iCount] [0] = data[iCount + 1] [0];
      data[iCount] [1] = data[iCount + 1] [1];
      data[iCount] [2] = data[iCount + 1] [2];
    }
    RowCount--;

    fireTableRowsDeleted (iRow, iRow);
    return 0;
  }

  /**
   * Method for setting table value at given column row location.
   * 
   * @param row
   *            the row to set at.
   * @param column
   *            the col to set at.
   * @param Data
   *            the data to set.
   * @return 0.
   */
  /*@
    requires row >= 0 && row < RowCount && column >= 0 && column < data [0].length;
    assignable data[row][column];    
    ensures RowCount > row;
    ensures data[row] [column] == Data;
    ensures data[row] [column] != null;
    ensures \result == 0;
  */
  public int setTableData (final int row, final int column, 
                                                     /*@ non_null @*/final String Data) {
    // Only a row past the last one raises the count; setting a cell of a counted row does not.
    if (row >= RowCount) {
      RowCount = row + 1;
    }
    data[row] [column] = Data;
    fireTableRowsInserted (RowCount, RowCount);
    return 0;
  }
}// end class TrackTable
