/**
 * Holds a static slot for a single adapter and a reference to a TrueNet application, but every
 * entry point throws java.lang.Error at once: the private constructor, registerMacOSXApplication
 * and enablePrefs each raise an Error with a fixed message and return nothing. No instance can
 * therefore be built, and the fields are never assigned.
 */
public class OSXAdapter
{

	private static OSXAdapter theAdapter;

	private TrueNet mainApp;

	private int has_inconsistent_hierarchy;

	private OSXAdapter(TrueNet app)
	{
                throw new Error("Unresolved compilation problems: \n"+
                                "\tThe import com.apple cannot be resolved\n"+
                                "\tApplicationAdapter cannot be resolved to a type\n"+
                                "\tcom.apple cannot be resolved to a type\n"+
                                "\tApplicationEvent cannot be resolved to a type\n"+
                                "\tApplicationEvent cannot be resolved to a type\n"+
                                "\ttheApplication cannot be resolved\n"+
                                "\ttheApplication cannot be resolved\n"+
                                "\tcom.apple cannot be resolved to a type\n"+
                                "\ttheApplication cannot be resolved\n"+
                                "\ttheApplication cannot be resolved\n"+
                                "\ttheApplication cannot be resolved\n"+
                                "\tcom.apple cannot be resolved to a type\n"+
                                "\ttheApplication cannot be resolved\n"+
                                "");
	}

	/**
	 * Error is unchecked and is not an Exception, so a caller that wraps this in catch (Exception
	 * e) will not intercept it and it propagates up the calling thread.
	 */
	public static void registerMacOSXApplication(TrueNet app)
	{
                throw new Error("Unresolved compilation problems: \n"+
                                "\ttheApplication cannot be resolved\n"+
                                "\ttheApplication cannot be resolved\n"+
                                "\tcom.apple cannot be resolved to a type\n"+
                                "\ttheApplication cannot be resolved\n"+
                                "");
	}

	/**
	 * Ends in the same kind of Error whatever the enabled argument is.
	 */
	public static void enablePrefs(boolean enabled)
	{
            throw new Error("Unresolved compilation problems: \n"+
                            "\ttheApplication cannot be resolved\n"+
                            "\ttheApplication cannot be resolved\n"+
                            "\tcom.apple cannot be resolved to a type\n"+
                            "\ttheApplication cannot be resolved\n"+
                            "");
	}

}
