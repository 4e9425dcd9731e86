/*
 * Holds a shared file size limit, 1 << 14, which equals 16384.
 */
package callera.sw.util;

public class Constants
{
    public static final int MAX_FILE_SIZE = 1 << 14;
}
