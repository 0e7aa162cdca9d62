/**
 * A class with no fields or methods beyond the default constructor.
 */
public class SetImageDirs
{
}
