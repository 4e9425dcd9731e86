package zalvario;

/**
* This class stores information about the current build. 
*/
public interface Build
{
    /**
    * The build version.
    */
    public static final String VERSION = "0.11.4";
    
    /**
    * The date the engine was compiled.
    */
    public static final String BUILD_DATE = "2009/11/21 13:34:56";

    /**
    * The target platform the engine was built for.
    */
    public static final String PLATFORM = "applet";

    /**
    * Whether to log debugging info.
    */
    public static final boolean DEBUG = false;

}
