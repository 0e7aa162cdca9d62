import java.io.Serializable;

/**
 * Template Save Strings (TSS). <br>
 * A convenience class for storing int, double and String values,
 * and arrays of them, as Strings.<br>
 * Is a type-safe substitute for the Vector object save.
 * E.g. Vector entries.addElement (new Integer (test)) 
 * >> Template.Add_int (3, test) and 
 * Integer test = (Integer) entries.elementAt (5) >> 
 * int test = Template.Get_int (5).
 */
public class TemplateSaveStrings implements Serializable {
  /** Serialisation id. */
  static final long serialVersionUID = 0L;
  
  /**
   * The template version.
   */
  private /*@ spec_public @*/ int tversion;
  /**
   * The data entries in the template.
   */
  private /*@ spec_public @*/ int dataEntries;
  
  /**
   * The number of entries in each array of the template.
   */
  private /*@ spec_public @*/ int ObjectEntries;
  
  /**
   * The entries of arrays supported.
   */
  private /*@ spec_public @*/ int dataArrays;

  /**
   * Object arrays.
   */
  /*@ invariant \nonnullelements (varArrays)*/
  private /*@ spec_public @*/ String[][] varArrays;
    
    /** Object entries. */
    private /*@ spec_public @*/ String[] varData;
    
    /**
     * Constructor of an empty Template Save Strings. The dataEntries field sets
     * the number of single values held in varData. The dataArrays field sets
     * the number of arrays held in varArrays, each of which has
     * ObjectEntries entries.
     * 
     * @param dataEntries
     *                    The dataEntries in the template.
     * @param dataArrays
     *                    The data arrays supported.
     * @param ObjectEntries
     *                    The ObjectEntries in the template.
     */
    /*@
        ensures tversion == 100 && this.dataEntries == dataEntries && 
                this.dataArrays == dataArrays && 
                this.ObjectEntries == ObjectEntries;  
    */
    public TemplateSaveStrings(final int dataEntries, final int dataArrays, 
                                                      final int ObjectEntries) {
        // Sizes are stored as given and never checked, so a negative value makes the array
        // allocation below throw NegativeArraySizeException.
        this.dataEntries = dataEntries;
        this.dataArrays = dataArrays;
        this.ObjectEntries = ObjectEntries;
        tversion = 100;
        varData = new String[dataEntries];
        // Every row of varArrays gets exactly ObjectEntries slots, so all stored arrays share one
        // length, and getEntries reports it.
        varArrays = new String[dataArrays] [ObjectEntries]; 
    }
  
  /**
   * Method for checking the TSS version number.
   * @return the version number.
   */
    public int getVersion () {
    //@ ensures \result == tversion;
    return tversion;
  }

  /**
   * Method for retrieving the number of columns in the template.
   * @return the number of columns.
   */
  public int getEntries () {
    //@ ensures \result == ObjectEntries;
    return ObjectEntries;  
  }

  /**
   * Add a given integer to the template.
   * @param ndx the position to add.
   * @param i the integer to add.
   * @return true iff added.
   */
  public boolean Add_int (final int ndx, final int i) {
    // An out-of-range index is refused with false rather than an exception, so callers must check
    // the result.
    if ((ndx < 0) || (ndx >= dataEntries)) {
      return false;
    }
    // The value is kept as text, so 42 is stored as "42" and read back by Get_int through
    // Integer.parseInt.
    varData[ndx] = Integer.toString (i);
    return true;
  }

  /**
   * Add a given double to the template.
   * @param ndx the position to add.
   * @param d the double value to add.
   * @return true iff added.
   */
  public boolean Add_double (final int ndx, final double d) {
    if ((ndx < 0) || (ndx >= dataEntries)) {
      return false;
    }
    // Double.toString keeps enough digits for parseDouble to return the same double, e.g. 0.1
    // gives "0.1".
    varData[ndx] = Double.toString (d);
    return true;
  }
  
  /**
    * Add a given string to the template.
    * @param ndx the position to add.
    * @param s the string value to add.
    * @return true iff added.
    */
  public boolean Add_String (final int ndx, final String s) {
    if ((ndx < 0) || (ndx >= dataEntries)) {
      return false;
    }
    // A null string is stored as null, so Get_String returns null and Get_int or Get_double on
    // that slot will throw.
    if (s == null) {
      varData[ndx] = null;
    } else {
      varData[ndx] = new String (s);
    }
    return true;
  }
  
  /**
    * Retrieve a Template data entry of type int. 
    * @param ndx the position in the template.
    * @return the int value.
    */
  public int Get_int (final int ndx) {
    // Out-of-range reads give 0, which cannot be told apart from a stored zero.
    if ((ndx < 0) || (ndx >= dataEntries)) {
      return 0;
    }
    // A slot that was never set, or holds non-numeric text, makes parseInt throw rather than
    // return a default.
    return Integer.parseInt (varData [ndx]);  
  }
  
  /**
    * Retrieve a Template data entry of type double. 
    * @param ndx the position in the template.
    * @return the double value.
    */
  public double Get_double (final int ndx) {
    if ((ndx < 0) || (ndx >= dataEntries)) {
      return 0.0;
    }
    return Double.parseDouble (varData [ndx]);  
  }
  
  /**
    * Retrieve a Template data entry of type String. 
    * @param ndx the position in the template.
    * @return the String value.
    */
    public String Get_String (final int ndx) {
    if ((ndx < 0) || (ndx >= dataEntries)) {
      return null;
    }
    return varData [ndx];  
  }
  
  /**
  * Add a given integer array to the Template Save String Array.
  * @param ndx the position to add.
  * @param iarray the integer array to add in the template.
  * @return true iff added.
  */
  public boolean Add_intArray (final int ndx, final int[] iarray) {
    if ((ndx < 0) || (ndx >= dataArrays)) {
      return false;
    }
    // A shorter input is refused; a longer one is accepted and only its first ObjectEntries values
    // are kept, e.g. 5 values into 3 slots keeps the first 3.
    if (iarray.length < ObjectEntries) {
      return false;
    }
    for (int i = 0; i < ObjectEntries; i++) {
      varArrays [ndx] [i] = Integer.toString (iarray [i]);
    }
    return true;
  }
  
  /**
    * Add a given double array to the Template Save String Array.
    * @param ndx the position to add.
    * @param darray the double array to add in the template.
    * @return true iff added.
    */
    public boolean Add_doubleArray (final int ndx, final double[] darray) {
    if ((ndx < 0) || (ndx >= dataArrays)) {
      return false;
    }
    if (darray.length < ObjectEntries) {
      return false;
    }
    for (int i = 0; i < ObjectEntries; i++) {
      varArrays [ndx] [i] = Double.toString (darray [i]);
    }
    return true;
  }
  
  /**
    * Add a given String array to the Template Save String Array.
    * @param ndx the position to add.
    * @param sarray the string array to add in the template.
    * @return true iff added.
    */
    public boolean Add_StringArray (final int ndx, final String[] sarray) {
    if ((ndx < 0) || (ndx >= dataArrays)) {
      return false;
    }
    if (sarray.length < ObjectEntries) {
      return false;
    }
    for (int i = 0; i < ObjectEntries; i++) {
      // Each element is copied with new String, so a null element throws NullPointerException
      // after earlier slots were already written.
      varArrays [ndx] [i] = new String (sarray [i]);
    }
    return true;
  }
  
  /**
    * Get an integer array from a Template. 
    * @param ndx the position in the Template Save Strings Arrays.
    * @return an integer array that came from the Template Save String Array.
    */
    //@ requires ndx >= 0;
    //@ ensures \result.length == ObjectEntries;  
    public int[] Get_intArray (final int ndx) {
    // There is no range check here, so an index outside 0..dataArrays-1 throws
    // ArrayIndexOutOfBoundsException, and unset slots make parseInt throw.
    final int[] iarray = new int [ObjectEntries]; 
    for (int i = 0; i  <  ObjectEntries; i++) {
      iarray [i] = Integer.parseInt (varArrays [ndx] [i]);  
    }
    return iarray;
  }
  
  /**
    * Get a double array from a Template. 
    * @param ndx the position in the Template Save Strings Arrays.
    * @return a double array that came from the Template Save String Array.
    */
    //@ requires ndx >= 0;
    //@ ensures \result.length == ObjectEntries;  
    public double[] Get_doubleArray (final int ndx) {
    final double[] darray = new double [ObjectEntries]; 
    for (int i = 0; i  <  ObjectEntries; i++) {
      darray [i] = Double.parseDouble (varArrays [ndx] [i]);  
    }
    return darray;
  }
  /**
    * Get an String array from a Template. 
    * @param ndx the position in the Template Save Strings Arrays.
    * @return a String array that came from the Template Save String Array.
    */
    //@ requires ndx >= 0;
    //@ ensures \result.length == ObjectEntries;  
    public String[] Get_StringArray (final int ndx) {
    // The stored row itself is returned, so changes the caller makes to it change the template.
    return varArrays[ndx];
  }
}//end class TemplateSaveStrings
