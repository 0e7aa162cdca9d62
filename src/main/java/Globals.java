public class Globals {
static int iOperatingSystem;
static String sOperatingSystem;
static String sSettingsFile;
static String sJavaVersion;
static String sOSArch;
static String sOSVersion;
static String sFileSeparator;
static String sUserDirectory;
static boolean bEnableTrueLabel;
static boolean bEnableISO;
static int iLanguage;
static boolean bOEM = false;
static boolean bTeac = false;
static boolean bLabelOnly = false;
static int iPrintMutex;
static boolean bNOGUI = false;
static int MAX_JOB_COUNT = 12;
static boolean bLogPrnGenerator  = false;
static String sPrnGenLogFile = "";
static int iPrintError;

void Init(){
	sOperatingSystem = System.getProperty("os.name");
	sOSArch = System.getProperty("os.arch");
	sOSVersion = System.getProperty("os.version");
	sFileSeparator = System.getProperty("file.separator");
	sUserDirectory = System.getProperty("user.dir");
	// This path is built from the working directory, so the settings file moves if the program
	// starts from somewhere else.
	sSettingsFile =  sUserDirectory + sFileSeparator + "Settings";
	bEnableTrueLabel = true;
	bEnableISO = true;
}
boolean getLabelOnly()
{
	return bLabelOnly;
}
String getUserDirectory(){
	return sUserDirectory;
}
String getVersionNumber(){
	// Both branches give the same version string.
	String sVersion;
	if(bOEM) 
		sVersion = "2.5.9";
	else
		sVersion = "2.5.9";
	return sVersion;
}
void setOperatingSystem(String os){
	sOperatingSystem = os;
}
void setOEM(boolean b){
	bOEM = b;
}
boolean isOEM(){
	return bOEM;
}
boolean isTeac(){
	return bTeac;
}
void setSettingsFile(String s){
	sSettingsFile = s;
}
String getSettingsFile(){
	return sSettingsFile;
}
/**
 * This is a try-lock and does not block: the first caller gets true, and every later caller gets
 * false until releasePrintMutex runs.
 */
public static synchronized boolean getPrintMutex() {
	if (iPrintMutex == 0) {
		iPrintMutex++;
		System.out.println("Mutex Gained");
		return true;
	} else {
		System.out.println("Mutex Refused");
		return false;
	}
}
/**
 * Synchronized like getPrintMutex, so the reset is seen there; it resets the count whoever calls
 * it, so only the caller that got true should release.
 */
public static synchronized void releasePrintMutex() {
	System.out.println("Mutex Released");
	iPrintMutex = 0;
}

/**
 * @return Returns the sJavaVersion.
 */
public static String getSJavaVersion() {
	return sJavaVersion;
}
/**
 * @return Returns the sOSArch.
 */
public static String getSOSArch() {
	return sOSArch;
}
/**
 * @return Returns the sOSVersion.
 */
public static String getSOSVersion() {
	return sOSVersion;
}
/**
 * @return Returns the sSettingsFile.
 */
public static String getSSettingsFile() {
	return sSettingsFile;
}
/**
 * @return Returns the sFileSeparator.
 */
public String getSFileSeparator() {
	return sFileSeparator;
}
/**
 * @param string The sJavaVersion to set.
 */
public static void setSJavaVersion(String string) {
	sJavaVersion = string;
}
/**
 * @param string The sOSArch to set.
 */
public static void setSOSArch(String string) {
	sOSArch = string;
}
/**
 * @param string The sOSVersion to set.
 */
public static void setSOSVersion(String string) {
	sOSVersion = string;
}
/**
 * This throws StringIndexOutOfBoundsException if i is not a valid index into the OS name, and it
 * needs Init or setOperatingSystem to have set that name first.
 */
boolean checkOSChar(char c, int i){
	StringBuffer s = new StringBuffer(sOperatingSystem);
	if(s.charAt(i) == c)
		return true;
	else
		return false;
}
/**
 * @param string The sSettingsFile to set.
 */
public static void setSSettingsFile(String string) {
	sSettingsFile = string;
}
/**
 * @param string The sFileSeparator to set.
 */
public void setSFileSeparator(String string) {
	sFileSeparator = string;
}
public boolean isEnableTrueLabel() {
	return bEnableTrueLabel;
}

public void setEnableTrueLabel(boolean b) {
	bEnableTrueLabel = b;
}
public boolean isEnableISO() {
	return bEnableISO;
}

public void setEnableISO(boolean b) {
	bEnableISO = b;
}
public void setLanguage(int i) {
	iLanguage = i;
}
public int getLanguage() {
	return iLanguage;
}
public void setPrintError(int Error) {
	iPrintError = Error;
	
}
public int getPrintError() {
	return iPrintError;
}
/**
 * Each call reads the settings file again and updates the logging flag. An empty PRN_GEN_LOG value
 * turns logging off.
 */
public boolean getDebugLogging()
{
	Settings s = new Settings(getSettingsFile());
	sPrnGenLogFile = s.getProperty("PRN_GEN_LOG", "");
	if(!sPrnGenLogFile.equals(""))
	{
		bLogPrnGenerator = true;
		return true;
	}
	else//don't even bother to try if no file has been entered
	{
		bLogPrnGenerator = false;
		return false;
	}
}
}
