/**
 * Holds a remote file's name, type, size and handle as given; the no-argument constructor uses an
 * empty name, -1 for type and handle, and size 0.
 */
public class RemoteFile
{
	String Name;
	int Type;
	int Size;
	int Handle;

	public RemoteFile()
	{
		Name = "";
		Type = -1;
		Size = 0;
		Handle = -1;
	}

	public RemoteFile(String sName, int iType, int iSize, int iHandle)
	{
		Name = sName;
		Type = iType;
		Size = iSize;
		Handle = iHandle;
	}

	public String GetFileName()
	{
		return Name;
	}

	public int GetFileType()
	{
		return Type;
	}

	public int GetFileSize()
	{
		return Size;
	}

	public int GetFileHandle()
	{
		return Handle;
	}
}
