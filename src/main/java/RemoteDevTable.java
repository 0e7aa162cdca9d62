/*
 * Read-only table model listing remote files as name, type and size strings, with an Integer
 * handle in a fourth column that getHandle reads. Rows live in a fixed 2000-row array and RowCount
 * counts the live leading rows; addRow appends with no upper bound check. SortArray reorders rows
 * by name, ignoring case, and moves all four columns together so each handle stays with its name.
 */
import javax.swing.table.AbstractTableModel;

class RemoteDevTable extends AbstractTableModel {

	Language l = new Language();

	String[] headers = {l.getString("RDTName"),
										l.getString("RDTType"),
														l.getString("RDTSize")
	};


	/**
	 * Column 3 is the handle; it lies past headers.length, so the table never shows it.
	 */
	Object[][] data = new Object[2000][4];

	Class ColType[] = {String.class, String.class, String.class};

	int RowCount;

	RemoteDevTable()
	{
		RowCount = 0;
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public int getRowCount() {

		return RowCount;
	}

	public Object getValueAt(int row, int column)
	{
		return data[row][column];
	}

	public int getColumnCount() {

		return headers.length;
	}

	public String getColumnName(int c) {
		return headers[c];	
	}

	public int addRow(String Col1, String Col2, String Col3, int Col4)
	{

		if(RowCount<0)
			RowCount = 0;

		data[RowCount][0] = new String(Col1);
		data[RowCount][1] = new String(Col2);
		data[RowCount][2] = new String(Col3);
		data[RowCount][3] = new Integer(Col4);

		RowCount++;
		// Reports the index of the row just written, which is RowCount - 1 after the increment.
		fireTableRowsInserted(RowCount - 1, RowCount - 1);
		return 0;
	}

	/**
	 * An iRow equal to RowCount only decrements the count, and an iRow above it returns -1.
	 */
	public int DeleteRow(int iRow)
	{
		if(RowCount==iRow)
		{
			RowCount--;
			fireTableRowsDeleted(RowCount, RowCount);
			return 0;
		}

		if(RowCount<iRow)
			return -1;

		// Shifts rows up over the deleted one, handles in column 3 with them.
		for(int iCount = iRow;iCount<RowCount;iCount++)
		{
			data[iCount][0]=data[iCount+1][0];
			data[iCount][1]=data[iCount+1][1];
			data[iCount][2]=data[iCount+1][2];
			data[iCount][3]=data[iCount+1][3];
		}

		RowCount--;
		fireTableRowsDeleted(iRow, iRow);
		return 0;		

	}

	public Class getColumnClass(int c)
	{
		return ColType[c];
	}

	public void setValueAt(Object aValue, int row, int col)
	{
		data[row][col] = aValue;
	}

	public Object getHandle(int iRow)
	{
		return data[iRow][3];
	}

	public Object getFileType(int iRow)
	{
		return data[iRow][1];
	}

	public Object getFileName(int iRow)
	{
		return data[iRow][0];
	}

	/**
	 * Adds one to RowCount on every call, whichever cell it writes.
	 */
	public int setTableData(int row, int column,String Data){
		RowCount++;
		data[row][column] = Data;
		fireTableRowsInserted(RowCount, RowCount);
   return 0;
	}

  /**
   * Exchange sort: for each outer position, any later row whose name compares lower is swapped
   * into it, so that position ends up holding the smallest remaining name. For names "b", "A",
   * "c", outer 0 meets "A" < "b" and swaps, giving "A", "b", "c". The casts expect the String and
   * Integer types addRow stores, and no table event is fired.
   */
  void SortArray(){
  							  
    for(int iOuter = 0;iOuter<RowCount;iOuter++){
      for(int iInner = iOuter;iInner<RowCount;iInner++){
        String InnerString = (String)data[iInner][0];
        String OuterString = (String)data[iOuter][0];
        int iTempInt = InnerString.compareToIgnoreCase(OuterString);
        if(iTempInt<0){
           // Item at Inner should be before Item at Outer   
           String TempName = (String)data[iInner][0];
           String TempType = (String)data[iInner][1];
           String TempSize = (String)data[iInner][2];
           Integer iTempInteger = (Integer)data[iInner][3];
           
           // move Outer to Inner position
           data[iInner][0] = data[iOuter][0];
           data[iInner][1] = data[iOuter][1];
           data[iInner][2] = data[iOuter][2]; 
           data[iInner][3] = data[iOuter][3];          
           
           // update Outer from TempVariables
           data[iOuter][0] = TempName;
           data[iOuter][1] = TempType;
           data[iOuter][2] = TempSize;
           data[iOuter][3] = iTempInteger;
        }                    
      }        
    }
  } 
}
