/*
 * Table model for a two-column list of names and IP strings, backed by a fixed Object array in
 * which RowCount counts the live leading rows. addRow writes the name to column 0, its third
 * argument to column 1 and an Integer to column 2, and returns -1 once 100 rows exist.
 */
import javax.swing.table.AbstractTableModel;

class RQDevTable extends AbstractTableModel {

	Language l = new Language();

	String[] headers = {l.getString("AD.Name"),
			 				l.getString("AD.IP")
	};


	/**
	 * Column 2 holds the Integer from addRow, although getColumnCount reports only the two header
	 * columns.
	 */
	Object[][] data = new Object[10000][4];

	Class ColType[] = {String.class, String.class};

	int RowCount;

	RQDevTable()
	{
		RowCount = 0;
	}

	public boolean isCellEditable(int row, int col) {
		return true;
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

	public int addRow(String Col1, boolean Col2, String Col3, int Col4)
	{

		if(RowCount<0)
			RowCount = 0;

		if(RowCount>99)
			return -1;

		data[RowCount][0] = new String(Col1);
		data[RowCount][1] = new String(Col3);
		data[RowCount][2] = new Integer(Col4);

		RowCount++;
		fireTableRowsInserted(RowCount, RowCount);
		return 0;
	}

	public int DeleteRow(int iRow)
	{
		if(RowCount==iRow)
		{
			RowCount--;
			fireTableRowsInserted(RowCount, RowCount);
			return 0;
		}

		if(RowCount<iRow)
			return -1;

		// Shifts each later row up one slot; an iRow equal to RowCount only shrinks the count.
		for(int iCount = iRow;iCount<RowCount;iCount++)
		{
			data[iCount][0]=data[iCount+1][0];
			data[iCount][1]=data[iCount+1][1];
			data[iCount][2]=data[iCount+1][2];
		}

		RowCount--;
		fireTableRowsInserted(RowCount, RowCount);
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

	/**
	 * Every call adds one to RowCount, whichever cell it writes.
	 */
	public int setTableData(int row, int column,String Data){
		RowCount++;
		data[row][column] = Data;
		fireTableRowsInserted(RowCount, RowCount);
   return 0;
	}
}
